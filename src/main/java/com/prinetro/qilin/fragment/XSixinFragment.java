/*
 * Shows a paged list of notices fetched from the server with the fixed argument "3", supporting
 * pull-to-refresh, load-more, per-row ignore, agree or delete, and batch delete. showList and
 * StartListener set pageIndex and call noticeList; the base class then calls callBeforeDataBack, a
 * success or failure callback, and callAfterDataBack. The success path merges results into
 * noticeList, and freshData binds it to the adapter. The adapter calls noticeSaveoperate, which
 * saves the row position read when the reply arrives. EventBus MsgEvents switch edit mode; the
 * fragment registers in onCreate and unregisters in onDestroy.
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
import com.prinetro.qilin.adapter.SixinSlideAdapter;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.view.SlideListView.SlideListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class XSixinFragment extends BaseFragment
{
	private BaseApplication application;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private SlideListView listView;
	private ImageView iv_delete;
	private RelativeLayout rl_edit;
	private List<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
	private SixinSlideAdapter adapter;
	/**
	 * Next page number to request, where 0 is the first page; it is incremented after every
	 * successful list response.
	 */
	private int pageIndex = 0;
	private TextView tv_select;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_x_sixin);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		application = BaseApplication.getInstance();
		showList();
	}

	// 当前页面是否可见
	public boolean isShowing = true;

	@Override
	public void onHiddenChanged(boolean hidden) {
		isShowing = !hidden;
		// Reloads from page 0 only when the fragment becomes visible and the parent's flag at
		// index 1 is set.
		if (isShowing && XiaoxiFragment.isShow[1]) {
			showList();
		}
	}

	/**
	 * Resets to the first page and clears the parent's indicator at index 1 before requesting.
	 */
	public void showList() {
		pageIndex = 0;
		((XiaoxiFragment) getParentFragment()).showPoint(1, false);
		noticeList();
	}

	private void noticeList() {
		getNetWorker().NoticeList(application.getUser_2().getToken(), "3",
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
			// Picks the progress text from the request's operatetype parameter: "1" is ignore, "3"
			// is delete, and any other value is agree.
			String operatetype = netTask.getParams().get("operatetype");
			if (operatetype.equals("1")) {
				showProgressDialog("正在进行忽略操作");
			} else if (operatetype.equals("3")) {
				showProgressDialog("正在进行删除操作");
			} else {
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
			// Incremented for both first-page and load-more replies, so after the page 0 reply the
			// next load-more asks for page 1.
			pageIndex++;
			String page = netTask.getParams().get("page");
			
			HemaPageArrayResult<NoticeInfo> nResult = (HemaPageArrayResult<NoticeInfo>) baseResult;
			ArrayList<NoticeInfo> notices = nResult.getObjects();
			// Replace or append is decided by the page parameter the request was sent with, not by
			// pageIndex, which was already advanced above.
			if ("0".equals(page)) {
				layout.refreshSuccess();
				noticeList.clear();
				noticeList.addAll(notices);
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// A short first page means nothing follows; for example, with a page size of 10
				// and 7 items returned, load-more is turned off.
				if (notices.size() < sysPagesize) {// 后面没数据了
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if (notices.size() > 0) {
					noticeList.addAll(notices);
				} else {
					layout.setLoadmoreable(false);
					// 在当前页面显示
					if(isShowing){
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
				// position is the row index that noticeSaveoperate stored when the request was
				// sent; deal becomes 2 for ignore and 1 for agree.
				noticeList.get(position).setDeal(2);
			} else if (operatetype.equals("3")) {
				//删除操作
				if(keytype.equals("1") && keyid.equals("0")){
					pageIndex = 0;
					noticeList();
					break;
				}else{
					noticeList.remove(position);
					showTextDialog("删除操作成功");
				}
			} else {
				showTextDialog("同意操作成功");
				noticeList.get(position).setDeal(1);
			}
			adapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	private void freshData() {
		// The adapter is created lazily on the first list reply, and it starts in edit mode with
		// the delete bar shown when the application's delete flag is set.
		if (adapter == null) {
			adapter = new SixinSlideAdapter(getActivity(), listView, noticeList,this);
			adapter.setEmptyString("不存在私信消息");
			listView.setAdapter(adapter);
			if(application.isDelete()){
				adapter.setEdit(true);
				rl_edit.setVisibility(View.VISIBLE);
			}
		} else {
			adapter.setEmptyString("不存在私信消息");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// Ends both the refresh and load-more states, so whichever spinner was running stops.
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
		iv_delete = (ImageView)findViewById(R.id.iv_delete);
		tv_select = (TextView)findViewById(R.id.tv_select);
		rl_edit = (RelativeLayout)findViewById(R.id.rl_edit);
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
					// Sends the comma-joined ids of the checked rows as a delete (operatetype 3).
					getNetWorker().NoticeSaveoperate(application.getUser_2().getToken(), 
							ids, 1, "0", 3);
				}
			}
		});
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles select-all and passes the new state to the adapter if one exists.
				tv_select.setSelected(!tv_select.isSelected());
				if(adapter != null){
					adapter.setSelected(tv_select.isSelected());
				}
			}
		});
	}
	
	/**
	 * Joins the ids of rows marked for deletion; rows 4 and 9 give "4,9," and then "4,9" after the
	 * trailing comma is trimmed, while no marked rows give an empty string.
	 */
	private String getIds(){
		String ids = "";
		for(NoticeInfo info : noticeList){
			if(info.isDelete()){
				ids = ids + info.getId() + ",";
			}
		}
		if(ids.length() > 0){
			ids = ids.substring(0, ids.length() - 1);
		}
		return ids;
	}
	
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener{
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			((XiaoxiFragment) getParentFragment()).showPoint(1, false);
			pageIndex = 0;
			noticeList();
		}
		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Load-more keeps pageIndex, so it requests the page after the last one received.
			noticeList();
		}
	}
	
	// 当前操作的位置
	private int position;
	/**
	 * Saves the row index before the request, because the success callback uses it to update or
	 * remove that row; a second operation started before the reply replaces it.
	 */
	public void noticeSaveoperate(String id,int keytype,String keyid,int operatetype,int position){
		this.position = position;
		getNetWorker().NoticeSaveoperate(application.getUser_2().getToken(),id,keytype,keyid,operatetype);
	}
	
	public void onEventMainThread(MsgEvent event) {
		String msg = "onEventMainThread收到了消息：" + event.getType() + "," + event.getMsg();
		log_i(msg);
		// Only "Message" events change state: "false" leaves edit mode and "true" enters it.
		// Events that arrive before the adapter exists are only logged.
		if(event.getType().equals("Message") && event.getMsg().equals("false")){
			if(adapter != null){
				adapter.setEdit(false);
				// 取消编辑
				rl_edit.setVisibility(View.GONE);
			}
		}else if(event.getType().equals("Message") && event.getMsg().equals("true")){
			if(adapter != null){
				adapter.setEdit(true);
				rl_edit.setVisibility(View.VISIBLE);
			}
		}
	}

	@Override
	public void onDestroy() {
		// Matches the registration in onCreate so that EventBus stops delivering events to this
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
