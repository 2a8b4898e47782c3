/*
 * Loads a paged list of notices for the current user (the request passes type argument "2") and
 * lets the user ignore, agree to or delete single items, or delete a batch of selected items.
 * Every request goes through getNetWorker(). The before and after callbacks show and hide the
 * progress bar or dialog, and the success callback merges each page into noticeList, which the
 * adapter uses for its rows. pageIndex counts the pages loaded so far and is reset to 0 on every
 * refresh. position remembers which row a single-item operation targets. Edit mode follows
 * EventBus "Message" events and the application's isDelete flag.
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
import com.prinetro.qilin.adapter.DongtaiSlideAdapter;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.NoticeInfo;
import com.prinetro.qilin.view.SlideListView.SlideListView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;
import java.util.List;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class XDongtaiFragment extends BaseFragment {
	private XtomRefreshLoadmoreLayout layout;
	private SlideListView listView;
	private ProgressBar progressBar;
	private BaseApplication application;
	private List<NoticeInfo> noticeList = new ArrayList<NoticeInfo>();
	private DongtaiSlideAdapter adapter;
	private int pageIndex = 0;
	public boolean isShowing=true;
	private int position;
	private RelativeLayout rl_edit;
	private ImageView iv_delete;
	private TextView tv_select;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_x_dongtai);
		super.onCreate(savedInstanceState);
		// Registered for the fragment's whole life and unregistered in onDestroy, so
		// onEventMainThread can toggle edit mode at any time.
		EventBus.getDefault().register(this);
		application = BaseApplication.getInstance();
		showList();
	}
	@Override  
	  public void onHiddenChanged(boolean hidden) {  
		// isShowing is also checked before the end-of-list toast, so a hidden fragment stays
		// silent.
		isShowing=!hidden;
		if(isShowing==true&&XiaoxiFragment.isShow[2])
		{
			showList();
		}
	  }
	public void showList()
	{
		// Resetting pageIndex makes the next request start again from page 0. A page-0 response
		// replaces the list instead of appending to it.
		pageIndex=0;
		((XiaoxiFragment)getParentFragment()).showPoint(2,false);
		noticeList();
	}
	private void noticeList()
	{
		getNetWorker().NoticeList(application.getUser_2().getToken(), "2", pageIndex);
	}
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case NOTICE_SAVEOPERATE:
			// operatetype picks the dialog text: "1" is ignore, "3" is delete, and any other value
			// is agree.
			String type = netTask.getParams().get("operatetype");
			if (type.equals("1"))
				showProgressDialog("正在进行忽略操作");
			else if(type.equals("3"))
				showProgressDialog("正在进行删除操作");
			else
				showProgressDialog("正在进行同意操作");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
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

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
		switch (information) {
		case NOTICE_LIST:
			// Incremented on every successful list response, including page 0. After a refresh
			// pageIndex is 1, so the next load-more asks for the following page.
			pageIndex++;
			String page=netTask.getParams().get("page");
			HemaPageArrayResult<NoticeInfo> nResult=(HemaPageArrayResult<NoticeInfo>)baseResult;
			ArrayList<NoticeInfo> notices=nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				noticeList.clear();
				noticeList.addAll(notices);
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// A short page means there is nothing more to load. With a page size of 10, 7
				// results disable load-more. Exactly 10 results keep it enabled, and if the next
				// page then comes back empty, the else branch below disables it and shows the
				// toast.
				if(notices.size() < sysPagesize){
					layout.setLoadmoreable(false);
				}else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				if(notices.size() > 0){
					noticeList.addAll(notices);
				}else {
					layout.setLoadmoreable(false);
					if(isShowing)
					XtomToastUtil.showShortToast(getActivity(), "已经到最后啦");
				}
			}
			freshData();
			break;
		case NOTICE_SAVEOPERATE:
			String operatetype = netTask.getParams().get("operatetype");
			String keyType=netTask.getParams().get("keytype");
			String keyId = netTask.getParams().get("keyid");
			if (operatetype.equals("1")){
				showTextDialog("忽略操作成功");
				noticeList.get(position).setDeal(2);

			}else if(operatetype.equals("3")){
				// The batch delete button sends keytype 1 and keyid "0". The list is reloaded from
				// page 0 instead of removing a single row, and the break skips
				// notifyDataSetChanged because the reload's freshData refreshes the adapter.
				if(keyType.equals("1")&&keyId.equals("0"))
				{
					pageIndex=0;
					noticeList();
					break;
				}
				else
				{
					// Single deletes remove the row recorded in position by noticeSaveoperate.
					noticeList.remove(position);
					showTextDialog("删除操作成功");
				}
			}
			else {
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
		// The adapter is created on the first successful list response. Until then, the select
		// button and the EventBus handler skip their adapter calls, and the isDelete check here
		// applies edit mode instead.
		if (adapter == null) {
			adapter = new DongtaiSlideAdapter(getActivity(), listView, noticeList, this);
			adapter.setEmptyString("不存在动态消息");
			listView.setAdapter(adapter);
			if(application.isDelete())
			{
				adapter.setEdit(true);
				rl_edit.setVisibility(View.VISIBLE);
			}
		} else {
			adapter.setEmptyString("不存在动态消息");
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// Ends both the refresh and load-more states, because the failed request could have been
		// either one.
		if(layout != null){
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("操作失败");
		if(layout != null){
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	@Override
	protected void findView() {
		layout = (XtomRefreshLoadmoreLayout)findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar)findViewById(R.id.progressbar);
		listView = (SlideListView)findViewById(R.id.listview);
		iv_delete=(ImageView)findViewById(R.id.iv_delete);
		tv_select=(TextView)findViewById(R.id.tv_select);
		rl_edit=(RelativeLayout)findViewById(R.id.rl_edit);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
		iv_delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String ids=getIds();
				// getIds returns an empty string when no row is marked, so the request is never
				// sent with no ids.
				if(isNull(ids))
				{
					showTextDialog("请选择删除项");
					return;
				}
				// keytype 1, keyid "0" and operatetype 3 match the batch-delete branch in
				// callBackForServerSuccess, which reloads the list.
				getNetWorker().NoticeSaveoperate(application.getUser_2().getToken(), ids, 1, "0", 3);
			}
		});
		tv_select.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles select-all and passes the new state to every row through the adapter.
				tv_select.setSelected(!tv_select.isSelected());
				if(adapter!=null)
					adapter.setSelected(tv_select.isSelected());
				
			}
		});
	}
	private String getIds()
	{
		// Builds a comma-separated list of marked ids. For example, with ids 5 and 9 marked,
		// "5,9," is trimmed to "5,9".
		String id="";
		for(NoticeInfo notice:noticeList)
		{
			if(notice.isDelete())
				id+=notice.getId()+",";
		}
		if(id.length()>0)
			id=id.substring(0,id.length()-1);
		return id;
	}
	public void noticeSaveoperate(String id,int keytype,String keyid,int operatetype,int position)
	{
		// Stored before sending so the success callback can update or remove this row. A later
		// call overwrites it.
		this.position=position;
		getNetWorker().NoticeSaveoperate(application.getUser_2().getToken(), id, keytype, keyid, operatetype);
	}
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			((XiaoxiFragment)getParentFragment()).showPoint(2,false);
			pageIndex = 0;
			noticeList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Load-more keeps the current pageIndex, which the last successful response already
			// advanced.
			noticeList();
		}
	}
	public void onEventMainThread(MsgEvent event) {
		String msg = "onEventMainThread收到了消息：" + event.getType() + ","
				+ event.getMsg();
		log_i(msg);
		// Only "Message" events with msg "true" or "false" change edit mode. The rl_edit bar is
		// shown or hidden along with it.
		if (event.getType().equals("Message")
				&& event.getMsg().equals("false")) {// 编辑状态发生改变
			if (adapter != null){
				adapter.setEdit(false);
				rl_edit.setVisibility(View.GONE);
			}
		} else if (event.getType().equals("Message")
				&& event.getMsg().equals("true")) {// 编辑状态发生改变
			if (adapter != null){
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
