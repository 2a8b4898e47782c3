/*
 * Searches office buildings by a typed name within one city and shows the results as a paged list.
 * The city comes from the chosen city name or, failing that, the current location. The search
 * button, pull-to-refresh and load-more each send a building-list request built from buildName,
 * districtName and pageIndex. The network callbacks toggle the progress bar, replace or extend
 * buildList, and decide whether more pages may load. Tapping a row either returns the building to
 * the company-address screen or opens its detail screen, depending on the type extra.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.BaseLocation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.SearchBuildAdpater;
import com.prinetro.qilin.model.BuildingInfo;
import com.prinetro.qilin.util.ToolsUtils;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchBuildActivity extends BaseActivity {

	private EditText et_build_name;// 写字楼名称
	private Button btn_cancle; //取消
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;
	private SearchBuildAdpater adapter;
	/**
	 * The same list object is handed to the adapter, so responses change it in place and then only
	 * notify the adapter.
	 */
	private ArrayList<BuildingInfo> buildList = new ArrayList<BuildingInfo>();
	private BaseApplication application;
	/**
	 * The page number sent in the next request. It rises only after a successful response, and a
	 * new search or a refresh sets it back to 0.
	 */
	private int pageIndex = 0;
	private String buildName = "";
	private String districtName;
	private String type;//CompanyAddressActivity界面应传递的type

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_build);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		districtName = getCompanyCity();// 获得要搜索的城市
		// With no city, the search button refuses to search, and the list is not pulled.
		if (isNull(districtName)) {
			showTextDialog("定位失败，请与易查界面手动选择所查询写字楼的城市");
			layout.setRefreshable(false);
			layout.setLoadmoreable(false);
		}
	}

	// 优先使用已选择的城市名，否则使用定位得到的城市，都没有则返回null
	private String getCompanyCity() {
		// Uses the chosen city name when there is one, else the city of the last location fix,
		// else null.
		return !(isNull(getCityName())) ? getCityName() :
			(BaseLocation.getInstance().getaMapLocation() != null ? BaseLocation
			.getInstance().getaMapLocation().getCity() : null);
	}

	// 获得写字楼列表
	private void getBuildList() {
		// The name and city travel as a single comma-joined value, for example "Tower,Beijing". If
		// no text has been typed, the value begins with the comma.
		getNetWorker().buildingList(application.getUser_2().getToken(), "2",
				buildName + "," + districtName, "1", pageIndex + "");
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BUILDING_LIST:
			progressBar.setVisibility(View.VISIBLE);
			break;
		default:
			break;
		}

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BUILDING_LIST:
			progressBar.setVisibility(View.GONE);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case BUILDING_LIST:
			// After page 0 succeeds this becomes 1, so the next load-more asks for page "1". A
			// failed request leaves it unchanged, so a retry asks for the same page.
			pageIndex++;
			// The page is read back from the request parameters because pageIndex has already been
			// advanced at this point.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<BuildingInfo> nResult = (HemaPageArrayResult<BuildingInfo>) baseResult;
			ArrayList<BuildingInfo> builds = nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				buildList.clear();
				buildList.addAll(builds);
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A short first page means there is nothing more to load. For example, with a page
				// size of 20 and 12 results, load-more is turned off.
				if (builds.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {// 允许继续加载
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// Later pages end loading only when they come back empty. A short but non-empty
				// later page leaves load-more on.
				if (builds.size() > 0) {
					buildList.addAll(builds);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		default:
			break;
		}

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// Both the refresh and load-more indicators are closed, since either kind of request may
		// have failed.
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("操作失败");
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	// 界面刷新
	private void freshData() {
		// The adapter is created only when the first response arrives. After that it is only told
		// the data changed.
		if (adapter == null) {
			adapter = new SearchBuildAdpater(mContext, buildList);
			adapter.setEmptyString("抱歉,不存在写字楼");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("抱歉,不存在写字楼");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void findView() {
		et_build_name = (EditText) findViewById(R.id.et_build_name);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		type = mIntent.getStringExtra("type");
	}

	@Override
	protected void setListener() {
		btn_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The button's action follows its label, which the text watcher sets: with an
				// empty field it closes the screen, otherwise it searches.
				if (btn_cancle.getText().toString().equals("取消")) {
					finish();
				} else {
					if(isNull(districtName)){
						showTextDialog("请先选择要搜索的城市或区域");
					} else {
						// Starting again from page 0 makes the response replace the list instead
						// of adding to it.
						pageIndex = 0;
						getBuildList();
						// 收起软键盘
						ToolsUtils.hideSoftInput(mContext, et_build_name);
					}
				}
			}
		});
		et_build_name.addTextChangedListener(new OnTextChangeListener());
		layout.setOnStartListener(new StartListener());
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Rows open something only while the adapter has items, because position indexes
				// buildList.
				if(type != null && type.equals("creat_company") && !adapter.isEmpty()) {
					// In company-creation mode, the chosen building is passed to the address
					// screen and this screen closes.
					Intent it=new Intent(mContext,CompanyAddressActivity.class);
					it.putExtra("build", buildList.get(position));
					mContext.startActivity(it);
					finish();
				} else {
					if(!adapter.isEmpty()) {
						Intent it=new Intent(mContext,OfficeBuildActivity.class);
						it.putExtra("id", buildList.get(position).getId());
						it.putExtra("keyword", "无");
						mContext.startActivity(it);
					}
				}
			}
		});
	}

	// 以下非主要功能代码
	private class OnTextChangeListener implements TextWatcher{

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count,
				int after) {
		}

		@Override
		public void onTextChanged(CharSequence s, int start, int before,
				int count) {
		}

		@Override
		public void afterTextChanged(Editable s) {
			// Each edit stores the text as buildName, which the next request reads.
			buildName = et_build_name.getText().toString();
			if (buildName.length() > 0) {
				btn_cancle.setText("搜索");
			} else {
				btn_cancle.setText("取消");
			}
		}
	}
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A refresh requests page 0. A load-more sends the current pageIndex, which is the
			// page after the last one received.
			pageIndex = 0;
			getBuildList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			getBuildList();
		}
	}
}
