/*
 * Shows the logged-in user's system notices as a paged, refreshable list inside a parent
 * XiaoxiFragment, loading page 0 on create and on becoming visible. Each request reports back
 * through the base fragment's callbacks. The before and after hooks toggle the progress bar or
 * dialog. A list success replaces or extends noticeList and then builds or refreshes the adapter.
 * An operate success updates the row at the stored position. EventBus "Message" events switch the
 * adapter's edit mode and the bottom edit bar.
 */
package com.prinetro.qilin.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.XitongSlideAdapter;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.view.SlideListView.SlideListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class XXiTongFragment extends BaseFragment {
	private ProgressBar progressBar;
	private XtomRefreshLoadmoreLayout layout;
	private SlideListView listView;
	private ImageView iv_delete;
	private List<NoticeInfo> noticeList = new ArrayList<>();
	/**
	 * Next page to request; reset to 0 for a refresh and incremented after every successful list
	 * reply, so load-more asks for the following page.
	 */
	private int pageIndex = 0;
	public boolean isShowing = true;
	private XitongSlideAdapter adapter;
	private BaseApplication application;
	/**
	 * Index into noticeList of the row hit by the latest single-row operate request, read back
	 * when that request succeeds.
	 */
	private int position;
	private RelativeLayout rl_edit;
	private TextView tv_select;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_x_xitong);
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life and unregistered in onDestroy, so
		// onEventMainThread can receive edit-mode events at any time.
		EventBus.getDefault().register(this);
		application = BaseApplication.getInstance();
		showList();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		isShowing = !hidden;
		if (isShowing) {
			// Reloads only when the parent's first flag is set; otherwise becoming visible keeps
			// the current list.
			if (XiaoxiFragment.isShow[0]) {
				showList();
			}
		}
	}

	/**
	 * 显示外层页面调用
	 */
	public void showList() {
		pageIndex = 0;
		((XiaoxiFragment) getParentFragment()).showPoint(0, false);
		noticeList();
	}

	/**
	 * 获取系统消息*
	 */
	private void noticeList() {
		// The page sent here is read back as the "page" param in callBackForServerSuccess to tell
		// a refresh from a load-more.
		getNetWorker().NoticeList(application.getUser_2().getToken(), "1",
				pageIndex);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case NOTICE_SAVEOPERATE:
			String operatetype = netTask.getParams().get("operatetype");
			// From the dialog texts, operatetype 1 is ignore, 3 is delete, and anything else is
			// agree; the success handler uses the same mapping.
			if (operatetype.equals("1")) {
				showProgressDialog("正在进行忽略操作");
			}else if(operatetype.equals("3")){
				showProgressDialog("正在进行删除操作");
			}else{
				showProgressDialog("正在进行同意操作");
			}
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
		case NOTICE_LIST:
			progressBar.setVisibility(View.GONE);
			break;
		case NOTICE_SAVEOPERATE:
			cancelProgressDialog();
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
		case NOTICE_LIST:
			// Incremented before the page check below, so that check reads the request's "page"
			// param rather than pageIndex.
			pageIndex++;
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<NoticeInfo> nResult = (HemaPageArrayResult<NoticeInfo>) baseResult;
			ArrayList<NoticeInfo> notices = nResult.getObjects();
			if ("0".equals(page)) {
				// 刷新
				layout.refreshSuccess();
				noticeList.clear();
				noticeList.addAll(notices);
				// 服务器返回pagesize *
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// With a server page size of 20, a refresh returning 12 notices disables
				// load-more, while one returning 20 keeps it on.
				if (notices.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (notices.size() > 0) {
					noticeList.addAll(notices);
				} else {
					// 已经到最后了
					layout.setLoadmoreable(false);
					if (isShowing) {
						XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
					}
				}
			}
			freshData(); 
			break;
		case NOTICE_SAVEOPERATE:
			String operatetype = netTask.getParams().get("operatetype");
			String keytype = netTask.getParams().get("keytype");
			String keyid = netTask.getParams().get("keyid");
			if (operatetype.equals("1")) {
				showTextDialog("忽略操作成功");
				noticeList.get(position).setDeal(2);
			}else if(operatetype.equals("3")){
				// Keytype 1 with keyid "0" is the bulk delete sent by the delete button, which may
				// remove many rows. The list is therefore reloaded from page 0, and return skips
				// notifyDataSetChanged because freshData runs after the reload.
				if(keytype.equals("1")&&keyid.equals("0")){
					pageIndex = 0;
					noticeList();
					return;
				}else{
				noticeList.remove(position);
				showTextDialog("删除操作成功");
				}
			}else{
				showTextDialog("同意操作成功");
				noticeList.get(position).setDeal(1);
			}
			adapter.notifyDataSetChanged(); 
			break;
		default:
			break;
		}
	}

	/** 刷新数据 */
	private void freshData() {
		// The adapter is created on the first list reply. It starts in edit mode with the edit bar
		// shown when application.isDelete() is set.
		if (adapter == null) {
			adapter = new XitongSlideAdapter(getActivity(), listView, noticeList, this);
			adapter.setEmptyString("不存在系统消息");
			listView.setAdapter(adapter);
			if (application.isDelete()) {
				adapter.setEdit(true);
				rl_edit.setVisibility(View.VISIBLE);
			}
		} else {
			adapter.setEmptyString("不存在系统消息");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// The failure carries no hint of whether a refresh or a load-more was running, so both
		// states are ended.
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

	@Override
	protected void findView() {
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (SlideListView) findViewById(R.id.listview);
		iv_delete = (ImageView) findViewById(R.id.iv_delete);
		tv_select = (TextView) findViewById(R.id.tv_select);
		rl_edit = (RelativeLayout) findViewById(R.id.rl_edit);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ids = getIds();
				if(isNull(ids)){
					showTextDialog("请选择删除项");
				}else{
				// A bulk delete with keytype 1, keyid "0" and operatetype 3 leaves position
				// untouched, because success reloads the whole list instead of removing one row.
				getNetWorker().NoticeSaveoperate(application.getUser_2().getToken(), ids, 1, "0", 3);
				}
			}
		});
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles select-all and pushes the new state to the adapter if it exists.
				tv_select.setSelected(!tv_select.isSelected());
				if(adapter != null)
				adapter.setSelected(tv_select.isSelected());
			}
		});
	}
	/**
	 * Joins the ids of rows marked for deletion with commas and drops the trailing comma; marked
	 * ids 4 and 9 give "4,9", and no marks give "".
	 */
	private String getIds(){
		String ids = "";
		for (NoticeInfo info : noticeList) {
			if(info.isDelete()){
				ids += info.getId()+",";
			}
		}
		if(ids.length()>0){
			ids = ids.substring(0, ids.length()-1);
		}
		return ids;
	}
	public void noticeSaveoperate(String id,int keytype,String keyid,int operatetype,int position){
		// Stored before the request is sent so the success handler updates or removes the right
		// row.
		this.position = position;
		getNetWorker().NoticeSaveoperate(application.getUser_2().getToken(), id, keytype, keyid,operatetype);
	}

	/** 刷新监听器 */
	private class StartListener implements
			XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			((XiaoxiFragment) getParentFragment()).showPoint(0, false);
			pageIndex = 0;
			noticeList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Uses the current pageIndex without resetting it, so it fetches the page after the
			// last one loaded.
			noticeList();
		}
	}
	public void onEventMainThread(MsgEvent event) {
		String msg = "onEventMainThread收到了消息：" + event.getType()+","+event.getMsg();
		log_i(msg);
		// Before the adapter exists these events do nothing; freshData later reads
		// application.isDelete() to pick the starting mode.
		if (event.getType().equals("Message")&&event.getMsg().equals("false")) {
			if(adapter != null){
				adapter.setEdit(false);
				rl_edit.setVisibility(View.GONE);
			}
		}else if (event.getType().equals("Message")&&event.getMsg().equals("true")) {
			if(adapter != null){
				adapter.setEdit(true);
				rl_edit.setVisibility(View.VISIBLE);
			}
		}
	}
	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
