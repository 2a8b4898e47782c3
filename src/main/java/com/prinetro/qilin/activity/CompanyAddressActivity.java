/*
 * Lets the user place a company in a chosen building by picking a building number, unit and floor
 * from that building's tree, then typing a room. On start it requests the tree for the building
 * passed in. Placeholder levels are auto-selected and their rows hidden. Each visible row opens
 * CompanyAddressDetailActivity for one level, and onActivityResult stores the pick and clears the
 * deeper levels. Confirming joins the names into an address, stores it on BaseApplication and
 * closes the screen.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.AddCompanyAddrInfo;
import com.prinetro.qilin.model.BuildInfo;
import com.prinetro.qilin.model.BuildingInfo;
import com.prinetro.qilin.model.FloorInfo;
import com.prinetro.qilin.model.OfficeBuildInfo;
import com.prinetro.qilin.model.UnitInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.result.OfficeBuildResult;
import com.prinetro.qilin.view.ButtonDialog;

public class CompanyAddressActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title, tv_louhao, tv_danyuan, tv_louceng;
	private LinearLayout ll_louhao, ll_danyuan, ll_louceng;
	private EditText et_fangjian;

	/**
	 * Building passed in under the "build" extra; its id keys the tree request, and its name, id,
	 * lat and lng go into the saved address.
	 */
	private BuildingInfo info;
	/**
	 * Tree returned by the server: children are BuildInfo, their children UnitInfo, and theirs
	 * FloorInfo.
	 */
	private OfficeBuildInfo officeBuildInfo;

	/**
	 * Current picks for the three levels; null means not chosen yet, and picking a level resets
	 * the levels below it.
	 */
	private BuildInfo bti_louhao;
	private UnitInfo bti_danyuan;
	private FloorInfo bti_luoceng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_company_address);
		super.onCreate(savedInstanceState);
		bulidList();
	}

	private void bulidList() {
		User user = BaseApplication.getInstance().getUser_2();
		// Uses the id of info, so info must already hold the building extra; the reply comes back
		// in callBackForServerSuccess as BUILDING_GET.
		getNetWorker().buildingGet(user.getToken(), info.getId(), "", "", "0");
	}

	protected void callBeforeDataBack(HemaNetTask netTask) {
		showProgressDialog("正在获取楼宇信息");
	}

	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		// Replaces the title set in setListener with the name the server returns.
		case BUILDING_GET:
			OfficeBuildResult uResult = (OfficeBuildResult) baseResult;
			officeBuildInfo = uResult.getOfficeBuildInfo();
			text_title.setText(officeBuildInfo.getName());
			// When the tree lacks a usable level, all three rows are hidden so no selection chain
			// can start.
			if (!getLayoutType()) {
				showTextDialog("该楼宇不符合4层结构,无法在此楼宇建立公司");
				ll_danyuan.setVisibility(View.GONE);
				ll_louceng.setVisibility(View.GONE);
				ll_louhao.setVisibility(View.GONE);
			}
			break;

		default:
			break;
		}
	}

	// A level named "无" is a placeholder: it is selected automatically and its row is hidden
	private boolean getLayoutType() {
		// Only the first child at each level is checked for the placeholder. Example: children
		// ["无" → ["无" → floors]] auto-selects both upper levels and leaves only the floor row.
		// Returns false when the building has no children, or when its placeholder child has no
		// units.
		if (officeBuildInfo.getChildren().size() == 0)
			return false;
		if (officeBuildInfo.getChildren().get(0).getName().equals("无")) {
			bti_louhao = officeBuildInfo.getChildren().get(0);
			ll_louhao.setVisibility(View.GONE);
			if (officeBuildInfo.getChildren().get(0).getChildren().size() == 0)
				return false;
			if (officeBuildInfo.getChildren().get(0).getChildren().get(0).getName().equals("无")) {
				bti_danyuan = officeBuildInfo.getChildren().get(0).getChildren().get(0);
				ll_danyuan.setVisibility(View.GONE);
			}
		}
		return true;
	}

	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		ll_louhao = (LinearLayout) findViewById(R.id.ll_louhao);
		ll_danyuan = (LinearLayout) findViewById(R.id.ll_danyuan);
		ll_louceng = (LinearLayout) findViewById(R.id.ll_louceng);
		tv_louhao = (TextView) findViewById(R.id.tv_louhao);
		tv_danyuan = (TextView) findViewById(R.id.tv_danyuan);
		tv_louceng = (TextView) findViewById(R.id.tv_louceng);
		et_fangjian = (EditText) findViewById(R.id.et_fangjian);

	}

	@Override
	protected void getExras() {
		info = (BuildingInfo) mIntent.getSerializableExtra("build");
	}

	@Override
	protected void setListener() {
		text_title.setText(info.getName());
		button_title_right.setText("确定");
		// Asks for confirmation first; only the right button closes the screen, and the left one
		// just dismisses the dialog.
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ButtonDialog dialog = new ButtonDialog(mContext);
				dialog.setText("您可能尚未修改，确定返回吗?");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("确定");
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

		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A floor pick is required; it can only be made once a unit is set, either picked
				// or auto-selected as a placeholder.
				if (bti_luoceng == null) {
					showTextDialog("请确定楼号、单元、楼层均已选择");
				} else {
					// Joins the building, number, unit and floor names, skipping those isNull
					// rejects, then appends the room text as typed. Example: "Tower", "B", "2",
					// "5F" and room "501" give "TowerB25F501".
					StringBuffer address = new StringBuffer();
					if (!isNull(info.getName()))
						address.append(info.getName());
					if (!isNull(bti_louhao.getName())) {
						address.append(bti_louhao.getName());
					}
					if (!isNull(bti_danyuan.getName())) {
						address.append(bti_danyuan.getName());
					}
					if (!isNull(bti_luoceng.getName())) {
						address.append(bti_luoceng.getName());
					}
					address.append(et_fangjian.getText().toString());
					// The floor id identifies the chosen spot; the building id and coordinates
					// come from info, not from the server tree.
					AddCompanyAddrInfo addrInfo = new AddCompanyAddrInfo(address.toString(), info.getId(), bti_luoceng.getId(),info.getLat(), info.getLng());
					// Stored on the application object so another screen can read it after this
					// one finishes.
					BaseApplication.setAddCompanyAddrInfo(addrInfo);
					finish();
				}
			}

		});
		ll_louhao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// "type" tells the detail screen which level to list, and "data" is the parent
				// node whose children it shows; all three rows share request code 100.
				Intent it = new Intent(mContext, CompanyAddressDetailActivity.class);
				it.putExtra("type", 0);
				it.putExtra("data", officeBuildInfo);
				startActivityForResult(it, 100);
			}
		});
		ll_danyuan.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Units can be listed only after a building number exists, picked or
				// auto-selected.
				if (bti_louhao == null) {
					showTextDialog("请先选择楼号");
				} else {
					Intent it = new Intent(mContext, CompanyAddressDetailActivity.class);
					it.putExtra("type", 1);
					it.putExtra("data", bti_louhao);
					startActivityForResult(it, 100);
				}
			}
		});
		ll_louceng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Likewise floors need a unit first.
				if (bti_danyuan == null) {
					showTextDialog("请先选择单元");
				} else {
					Intent it = new Intent(mContext, CompanyAddressDetailActivity.class);
					it.putExtra("type", 2);
					it.putExtra("data", bti_danyuan);
					startActivityForResult(it, 100);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only successful results for request 100 are handled; the returned "type" says which
		// level was picked.
		if (resultCode == RESULT_OK) {
			if (requestCode == 100) {
				int type = data.getIntExtra("type", 0);
				switch (type) {
				case 0:
					// A new building number clears the unit, the floor, their labels and the room
					// text.
					bti_louhao = (BuildInfo) data.getSerializableExtra("data");
					bti_danyuan = null;
					bti_luoceng = null;
					tv_louhao.setText(bti_louhao.getName());
					tv_danyuan.setText("");
					tv_louceng.setText("");
					et_fangjian.setText("");
					// If the first unit is the placeholder, it is auto-selected and its row
					// hidden, and the floor row is shown only when that unit has floors.
					if (bti_louhao != null && bti_louhao.getChildren().size() > 0) {
						if (bti_louhao.getChildren().get(0).getName().equals("无")) {
							bti_danyuan = bti_louhao.getChildren().get(0);
							ll_danyuan.setVisibility(View.GONE);
							if (bti_danyuan.getChildren().size() > 0) {
								ll_louceng.setVisibility(View.VISIBLE);
							} else {
								ll_louceng.setVisibility(View.GONE);
								showTextDialog("未设置楼层信息,无法在此楼宇建立公司");
							}
						} else{
							ll_danyuan.setVisibility(View.VISIBLE);
						}
					} else {
						// With no units under this number, both lower rows are hidden and the
						// method returns at once.
						showTextDialog("未设置单元信息,无法在此楼宇建立公司");
						ll_danyuan.setVisibility(View.GONE);
						ll_louceng.setVisibility(View.GONE);
						return;
					}
					break;
				case 1:
					// A new unit clears only the floor and room; the building number stays.
					bti_danyuan = (UnitInfo) data.getSerializableExtra("data");
					bti_luoceng = null;
					tv_danyuan.setText(bti_danyuan.getName());
					tv_louceng.setText("");
					et_fangjian.setText("");
					// The floor row is shown only if this unit has floors; otherwise the user is
					// told a company can't be placed here.
					if (bti_danyuan.getChildren() != null && bti_danyuan.getChildren().size() > 0) {
						ll_louceng.setVisibility(View.VISIBLE);
					} else {
						ll_louceng.setVisibility(View.GONE);
						showTextDialog("未设置楼层信息,无法在此楼宇建立公司");
					}
					break;
				case 2:
					// A floor pick completes the chain that the confirm button checks; it keeps
					// the upper picks but clears the room text.
					bti_luoceng = (FloorInfo) data.getSerializableExtra("data");
					tv_louceng.setText(bti_luoceng.getName());
					et_fangjian.setText("");
					break;
				default:
					break;
				}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}
}
