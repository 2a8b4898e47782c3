/*
 * Loads the people the signed-in user follows, one page at a time, and shows them in a list with
 * pull-to-refresh and load-more. onCreate and the two pull gestures send a request for page
 * pageIndex. The success callback either replaces followList on page "0" or appends to it, then
 * freshData puts that same list into the adapter. pageIndex moves forward only after a successful
 * reply, so a failed request asks for the same page again next time. The progress bar stays
 * visible while each request is in flight.
 */
package com.prinetro.qilin.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ProgressBar;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.FansListAdapter;
import com.prinetro.qilin.model.FollowInfo;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;
import xtom.frame.view.XtomRefreshLoadmoreLayout.OnStartListener;

public class FPersonFragment extends BaseFragment {

	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;
	private BaseApplication application;
	/**
	 * Number of the next page to ask for; reset to 0 by refresh and incremented after each
	 * successful reply.
	 */
	private int pageIndex = 0;
	/**
	 * The adapter holds this same list object, so it is cleared and filled in place rather than
	 * replaced.
	 */
	private ArrayList<FollowInfo> followList = new ArrayList<FollowInfo>();
	private FansListAdapter adapter;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_f_person);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		getFollowList();
	}

	private void getFollowList() {
		// Sends the user's token and id with the fixed argument "1" and the current page number.
		getNetWorker().FollowList(
				application.getUser_2().getToken(), "1",
				application.getUser_2().getId(), pageIndex);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask mNetTask) {
		progressBar.setVisibility(View.VISIBLE);
	}

	@Override
	protected void callAfterDataBack(HemaNetTask mNetTask) {
		progressBar.setVisibility(View.GONE);
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask mNetTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) mNetTask
				.getHttpInformation();
		switch (information) {
		case FOLLOW_LIST:
			// Incremented before the page check, so after a refresh of page 0 the next load-more
			// asks for page 1.
			pageIndex++;
			String page = mNetTask.getParams().get("page");
			HemaPageArrayResult<FollowInfo> fResult = (HemaPageArrayResult<FollowInfo>) baseResult;
			ArrayList<FollowInfo> info = fResult.getObjects();
			// page "0" is a refresh: replace the list instead of appending
			if ("0".equals(page)) {
				layout.refreshSuccess();
				followList.clear();
				followList.addAll(info);
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// A short first page means nothing is left: with a page size of 10, a reply of 7
				// items turns load-more off, while 10 items leaves it on.
				if (info.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			}else {
				layout.loadmoreSuccess();
				if (info.size()>0) {
					followList.addAll(info);
				}else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}
			freshData();
			break;

		default:
			break;
		}
	}
	
	private void freshData(){
		// The adapter is created on the first reply only; later replies just redraw from the
		// shared list.
		if (adapter == null) {
			adapter = new FansListAdapter(getActivity(), followList, listView);
			adapter.setEmptyString("未关注任何个人");
			listView.setAdapter(adapter);
		}else {
			adapter.setEmptyString("未关注任何个人");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask mNetTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// Both pull states are closed, because a failure can come from either a refresh or a
		// load-more.
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask mNetTask, int failedType) {
		showTextDialog("获取关注个人列表失败");
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void findView() {
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
	}

	private class StartListener implements OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Refresh starts again from page 0, which the success callback treats as a full
			// replacement.
			pageIndex = 0;
			getFollowList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			getFollowList();
		}
	}

}
