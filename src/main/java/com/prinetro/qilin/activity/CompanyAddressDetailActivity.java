/*
 * Lists the names of the children of a building, unit or floor record passed in the intent, and
 * hands the tapped child back to the calling screen. getExras reads the "type" and "data" extras
 * and fills infos. setListener uses type and infos, so getExras must run before it. setListener
 * sets the title, builds the adapter and wires the back and item-click handlers. Only the
 * BUILDING_PROPERTY_LIST request affects this screen, and it only shows and hides the progress
 * bar.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.CompanyAddrDetailAdapter;
import com.prinetro.qilin.model.BuildInfo;
import com.prinetro.qilin.model.FloorInfo;
import com.prinetro.qilin.model.OfficeBuildInfo;
import com.prinetro.qilin.model.UnitInfo;
import com.prinetro.qilin.view.ButtonDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.view.XtomListView;

//地址设置明细界面
public class CompanyAddressDetailActivity extends BaseActivity {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private ProgressBar progressBar;
	private XtomListView listView;
	/**
	 * Holds one display name per child, in the same order as whichever child list was filled, so a
	 * list position indexes both.
	 */
	private List<String> infos = new ArrayList<String>();

	/**
	 * Chooses both the cast applied to the "data" extra and which of the three child lists gets
	 * filled; any other value leaves infos empty.
	 */
	private int type;// 0--楼号 1--单元 2--楼层
	private CompanyAddrDetailAdapter adapter;
	private List<BuildInfo> bti_louhao;// bti---build_type_info
	private List<UnitInfo> bti_danyuan;
	private List<FloorInfo> bti_luoceng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout has to be in place before the views are looked up in findView, or
		// findViewById would find nothing.
		setContentView(R.layout.activity_company_address_detail);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BUILDING_PROPERTY_LIST:
			// The progress bar is shown just before this request's response is handled and hidden
			// again in callAfterDataBack.
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BUILDING_PROPERTY_LIST:
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {

		default:
			break;
		}
	}

	private void freshData() {
		// A new adapter is made over the shared infos list on each call, so the list always shows
		// its current contents.
		adapter = new CompanyAddrDetailAdapter(mContext, infos);
		adapter.setEmptyString("抱歉,未搜索到结果");
		listView.setAdapter(adapter);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取信息失败");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		type = mIntent.getIntExtra("type", 0);
		Serializable data = mIntent.getSerializableExtra("data");
		// Clearing first keeps repeated calls from adding the names twice.
		infos.clear();
		switch (type) {
		case 0:
			// The "data" extra must be of the class matching type, or this cast throws
			// ClassCastException.
			bti_louhao = ((OfficeBuildInfo) data).getChildren();
			for (int i = 0; i < bti_louhao.size(); i++) {
				infos.add(bti_louhao.get(i).getName());
			}
			break;
		case 1:
			bti_danyuan = ((BuildInfo) data).getChildren();
			for (int i = 0; i < bti_danyuan.size(); i++) {
				infos.add(bti_danyuan.get(i).getName());
			}
			break;
		case 2:
			bti_luoceng = ((UnitInfo) data).getChildren();
			for (int i = 0; i < bti_luoceng.size(); i++) {
				infos.add(bti_luoceng.get(i).getName());
			}
			break;

		}
	}

	@Override
	protected void setListener() {
		switch (type) {
		case 0:
			text_title.setText("楼号");
			break;
		case 1:
			text_title.setText("单元");
			break;
		case 2:
			text_title.setText("楼层");
			break;
		}

		freshData();
		button_title_right.setVisibility(View.GONE);
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonDialog dialog = new ButtonDialog(mContext);
				dialog.setText("您可能尚未修改，确定返回吗?");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("确定");
				// ARGB colour with full alpha.
				dialog.setButtonTextColor(0xff1091e2);
				dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(ButtonDialog dialog) {
						dialog.cancel();
						finish();
					}

					@Override
					public void onLeftButtonClick(ButtonDialog dialog) {
						dialog.cancel();
					}
				});
			}
		});

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// With no children the list shows only the empty-result text, so a tap on it
				// returns nothing.
				if (adapter.isEmpty()) {
					return;
				}
				Intent it = new Intent(mContext, CompanyAddressActivity.class);
				it.putExtra("type", type);
				// Only the list for the current type was assigned in getExras, so the first
				// non-empty one is it. For example, with type 1 and units [A, B], tapping position
				// 1 returns unit B.
				if (bti_louhao != null && bti_louhao.size() > 0) {
					it.putExtra("data", bti_louhao.get(position));
				} else if (bti_danyuan != null && bti_danyuan.size() > 0) {
					it.putExtra("data", bti_danyuan.get(position));
				} else if (bti_luoceng != null && bti_luoceng.size() > 0) {
					it.putExtra("data", bti_luoceng.get(position));
				} else {
					// Reached only when the chosen list is empty, which the isEmpty check above
					// should already have caught.
					it.putExtra("data", "");
				}
				// The intent only carries the type and the chosen child back to the caller through
				// onActivityResult; it does not start CompanyAddressActivity.
				setResult(RESULT_OK, it);
				finish();
			}
		});
	}

}
