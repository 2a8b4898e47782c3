/*
 * Shows a paged list of followers for either the logged-in user or their company, chosen by the
 * "user" intent extra. getExras picks the key, findView and setListener wire the views, and
 * getFollowList requests the page held in pageIndex. The success callback merges each page into
 * the shared followList, and freshData pushes that list to the adapter. Pull-to-refresh resets
 * pageIndex to 0, while load-more reuses the next page number.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.FansListAdapter;
import com.prinetro.qilin.model.FollowInfo;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class FansListActivity extends BaseActivity {
	
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;
	private FansListAdapter adapter;
	
	/**
	 * Next page to request. It is raised only on success, so after a failure the same page is
	 * requested again.
	 */
	private int pageIndex = 0;
	private ArrayList<FollowInfo> followList = new ArrayList<FollowInfo>();

	private String keyType;
	private String keyId;
	private BaseApplication application;
	private boolean user;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_fans_list);
		super.onCreate(savedInstanceState);
		// Reads keyId, application and layout, so getExras and findView must already have run.
		getFollowList();
	}
	private void getFollowList() {
		// With no keyId no request is sent, but a started refresh or load-more is ended and the
		// adapter is still built so the empty text shows.
		if (!isNull(keyId)) {
			getNetWorker().FollowList(application.getUser_2().getToken(), keyType, keyId,pageIndex);
		} else {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
			freshData();
		}
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.VISIBLE);
	}
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		progressBar.setVisibility(View.GONE);
	}
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FOLLOW_LIST:
			// Example: a refresh requests page 0, this sets pageIndex to 1, and the next load-more
			// then asks for page 1.
			pageIndex++;
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<FollowInfo> fResult = (HemaPageArrayResult<FollowInfo>) baseResult;
			ArrayList<FollowInfo> info = fResult.getObjects();
			// The page actually sent, read back from the request, decides whether the results
			// replace the list or append to it.
			if ("0".equals(page)) {
				layout.refreshSuccess();
				followList.clear();
				followList.addAll(info);
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A first page shorter than the system page size means no more pages exist. For
				// example, with a page size of 10, seven items turn load-more off.
				if (info.size() < sysPagesize)
					layout.setLoadmoreable(false);
				else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (info.size() > 0)
					followList.addAll(info);
				else {
					// An empty later page ends load-more and tells the user the end of the list
					// has been reached.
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
	private void freshData() {
		// The adapter is built once over followList, which is later changed in place, so
		// afterwards a notify is enough.
		if (adapter == null) {
			adapter = new FansListAdapter(mContext, followList, listView);
			adapter.setEmptyString("不存在粉丝");
			listView.setAdapter(adapter);
		}else{
			adapter.setEmptyString("不存在粉丝");
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// Both indicators are ended so whichever of refresh or load-more started does not stay
		// spinning.
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("获取粉丝列表失败");
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		application = BaseApplication.getInstance();
		user = mIntent.getBooleanExtra("user", false);
		if(user){
			// The user's own id is paired with type "3", and the company id with type "4".
			keyType = "3";
			keyId = application.getUser_2().getId();
		}else{
			keyType = "4";
			keyId = application.getUser_2().getCompany_id();
		}
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
		text_title.setText("粉丝");
		button_title_right.setVisibility(View.GONE);
		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
	
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Restarting at page 0 makes the success callback replace the list rather than append
			// to it.
			pageIndex = 0;
			getFollowList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			getFollowList();
		}
	}

}
