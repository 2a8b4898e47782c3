/*
 * Searches clients by keyword and lists them page by page, and sends an invitation for a given
 * client id through companyInvite. Typing updates searchKey and switches the button between cancel
 * and search modes. A search, a pull-to-refresh or a load-more all send the same list request,
 * differing only in pageIndex. The success callback advances pageIndex, then replaces or appends
 * clientList depending on whether the request's page parameter was "0", and refreshes the adapter.
 * The before and after callbacks show and hide a progress bar for list requests and a progress
 * dialog for invitations.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.SearchAddPersonAdpater;
import com.prinetro.qilin.model.ClientInfo;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.TextDialog;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class SearchAddPersonActivity extends BaseActivity {
	private EditText et_search;
	private Button btn_cancle;
	/**
	 * Next page to request. It is reset to 0 before a search or refresh and incremented on each
	 * successful list response, so load-more asks for the following page.
	 */
	private int pageIndex = 0;
	private XtomListView listView;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private BaseApplication application;
	private SearchAddPersonAdpater adapter;
	private ArrayList<ClientInfo> clientList = new ArrayList<ClientInfo>();
	/**
	 * Mirrors the search box through afterTextChanged and starts empty.
	 */
	private String searchKey = "";
	private TextDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_search_person);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
	}

	private void initClientList() {

		// The arguments are token, type "2", keyword and page, where 0 is the first page.
		getNetWorker().ClientList(application.getUser_2().getToken(), "2", searchKey, pageIndex);
		//token type keyword page (0 is the first page)
	}

	public void companyInvite(String client_id) {
		getNetWorker().companyInvite(application.getUser_2().getToken(), client_id);
	}

	@Override
	protected void getExras() {


	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case COMPANY_INVITE:
			showProgressDialog("加载中。。。");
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
		case CLIENT_LIST:
			progressBar.setVisibility(View.GONE);
			break;
		case COMPANY_INVITE:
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
		case CLIENT_LIST: {
			// The index is incremented on every success, including page 0, so after a refresh it
			// is 1 and the next load-more asks for page 1.
			pageIndex++;
			// The page is read from the sent request rather than from pageIndex, which has already
			// moved on. A value of "0" marks a new search or refresh.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<ClientInfo> cResult = (HemaPageArrayResult<ClientInfo>) baseResult;
			ArrayList<ClientInfo> clients = cResult.getObjects();

			if ("0".equals(page)) {
				layout.refreshSuccess();
				clientList.clear();
				clientList.addAll(clients);
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// A first page shorter than the system page size means nothing is left to load.
				// For example, a page size of 10 with 7 results turns load-more off.
				if (clients.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				}else {
					layout.setLoadmoreable(true);
				}
				
			} else {
				layout.loadmoreSuccess();
				// On later pages, any non-empty result is appended, even a short one. Load-more is
				// switched off only when an empty page arrives, which also shows a toast.
				if (clients.size() > 0) {
					clientList.addAll(clients);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");

				}
			}
			freshData();
			break;
		}
		case COMPANY_INVITE: {
			dialog = new TextDialog(mContext);
			dialog.setContent("已发送邀请，等待用户确认");
			dialog.hideView();
			dialog.show();
			// The handler is tied to the current thread's looper and dismisses the confirmation
			// dialog 2000 ms after it is shown.
			Handler handler = new Handler();
    		handler.postDelayed(new Runnable() {
    			
    			public void run() {
    				dialog.cancel();
    			}
    		}, 2000);
			break;
		}
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Both refresh and load-more are ended, so whichever one started stops its indicator. The
		// null check covers a response that arrives before findView has run.
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
		showTextDialog("操作失败");
	}

	@Override
	protected void findView() {
		et_search = (EditText) findViewById(R.id.et_search);
		btn_cancle = (Button) findViewById(R.id.btn_cancle);
		listView = (XtomListView) findViewById(R.id.listview);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);

	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
		et_search.addTextChangedListener(new OnTextChangeListener());
		btn_cancle.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// The button text doubles as its mode. The cancel label clears the box and closes
				// the screen, while any other text starts a new search from page 0.
				if (btn_cancle.getText().toString().equals("取消")) {
					et_search.setText("");
					finish();
				} else {
					pageIndex = 0;
					initClientList();
					ToolsUtils.hideSoftInput(mContext, et_search);
				}
			}
		});

	}

	private void freshData() {
		// The adapter is built once and wraps clientList itself, so later clear and addAll calls
		// appear after notifyDataSetChanged.
		if (adapter == null) {
			adapter = new SearchAddPersonAdpater(mContext, clientList, listView);
			adapter.setEmptyString("未搜索到该人员");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("未搜索到该人员");
			adapter.notifyDataSetChanged();
		}
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Resetting pageIndex makes the response carry page "0", which replaces the list.
			pageIndex = 0;
			initClientList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			initClientList();
		}
	}

	private class OnTextChangeListener implements TextWatcher {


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
			// Only the key and the button label change here. No request is sent until the search
			// button is pressed or a refresh starts.
			searchKey = et_search.getText().toString();
			if (searchKey.length() > 0) {
				btn_cancle.setText("搜索");
			} else {
				btn_cancle.setText("取消");
			}
		}


	}
}
