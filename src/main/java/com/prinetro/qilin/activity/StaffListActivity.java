/*
 * Shows a paged list of colleagues and lets the user confirm one admin or staff operation on a
 * tapped entry, chosen by the intent's "type" extra. getExras maps that type to keyType, which is
 * sent with every list request. Server replies arrive in callBackForServerSuccess: CLIENT_LIST
 * responses replace or extend clientList, and COMPANY_SAVEOPERATE responses show a timed
 * confirmation and update the list or cached user. Each list change goes through freshData, which
 * drops the logged-in user from clientList before rebinding the adapter.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.os.Handler;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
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
import com.prinetro.qilin.adapter.DealColleagueAdpater;
import com.prinetro.qilin.model.ClientInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.TextDialog;

import java.util.ArrayList;

import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 分配管理员、转让管理员、移出管理员
 */
public class StaffListActivity extends BaseActivity {
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;

	/**
	 * 页码
	 */
	private int pageIndex = 0;
	private ArrayList<ClientInfo> clientList = new ArrayList<ClientInfo>();
	private DealColleagueAdpater adapter;

	/**
	 * Sent as the list's key type; it stays 1 unless getExras maps a type of 1 to 4.
	 */
	private int keyType = 1;
	/**
	 * Intent "type" extra; values 1 to 4 choose the title, keyType and click action, and any other
	 * value leaves the title untouched and makes item clicks do nothing.
	 */
	private int type;
	private BaseApplication application;
	/**
	 * Success dialog shared by the delayed cancel runnables; each runnable reads this field when
	 * it fires, so it closes whichever dialog is stored at that moment.
	 */
	private TextDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_staff_list);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		initClientList();

	}

	/**
	 * Fetches the page at pageIndex with the current user's token; the third argument is always
	 * "0".
	 */
	private void initClientList() {
		getNetWorker().ClientList(application.getUser_2().getToken(),
				keyType + "", "0", pageIndex);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case CLIENT_LIST:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case COMPANY_SAVEOPERATE:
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
		case COMPANY_SAVEOPERATE:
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
		case CLIENT_LIST:
			// pageIndex moves before the page check: refresh requests page 0 and leaves pageIndex
			// at 1, so the next load-more requests page 1.
			pageIndex++;
			// The request's own "page" parameter, not pageIndex (already advanced), tells a
			// refresh from a load-more.
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<ClientInfo> cResult = (HemaPageArrayResult<ClientInfo>) baseResult;
			ArrayList<ClientInfo> clients = cResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				clientList.clear();
				clientList.addAll(clients);
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A first page shorter than the system page size means nothing more exists; with a
				// page size of 10, 7 results turn load-more off.
				if (clients.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging and shows a toast; a non-empty one is appended.
				if (clients.size() > 0) {
					clientList.addAll(clients);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case COMPANY_SAVEOPERATE:
			// Reads back the values the item-click handler sent: keytype 1 with opertype "1" is
			// shown as assignment, and any other opertype as removal.
			final String keytype = netTask.getParams().get("keytype");
			final String oper = netTask.getParams().get("opertype");
			final String keyid = netTask.getParams().get("keyid");
			if (keytype.equals("1")) { // 设置为管理员
				dialog = new TextDialog(mContext);
				if (oper.equals("1")) {
					dialog.setContent("分配管理员成功");
				} else
					dialog.setContent("移除管理员成功");
				dialog.hideView();
				dialog.show();
				// Closes the success dialog after 2000 ms; keytype 1 leaves the list unchanged.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
					}
				}, 2000);
			} else if (keytype.equals("2")) { // 移除员工
				dialog = new TextDialog(mContext);
				dialog.setContent("移除管理员成功");
				dialog.hideView();
				dialog.show();
				// Removes the first client whose id matches the sent keyid; the break right after
				// remove keeps the for-each loop from reading the changed list and throwing
				// ConcurrentModificationException.
				for (ClientInfo info : clientList) {
					if (info.getId().equals(keyid)) {
						clientList.remove(info);
						break;
					}
				}
				freshData();
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
					}
				}, 2000);
			} else if (keytype.equals("3")) { // 转让
				dialog = new TextDialog(mContext);
				dialog.setContent("转让管理员成功");
				dialog.hideView();
				dialog.show();
				// A transfer changes the cached user's company_role locally, 1 to 2 or 2 to 3, and
				// saves it back; any other role stays unchanged.
				User user = application.getUser_2();
				if (user.getCompany_role().equals("1")) {
					user.setCompany_role("2");
					application.setUser(user);
				} else if (user.getCompany_role().equals("2")) {
					user.setCompany_role("3");
					application.setUser(user);
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						dialog.cancel();
					}
				}, 2000);
			}

			break;
		default:
			break;
		}
	}

	/**
	 * Refresh resets pageIndex so its response counts as page 0, while load-more reuses the
	 * current pageIndex.
	 */
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			pageIndex = 0;
			initClientList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			initClientList();
		}
	}

	/**
	 * Runs after every list change; the adapter is built once around the shared clientList and
	 * only notified afterwards, so it sees in-place edits.
	 */
	private void freshData() {
		removeUser();
		if (adapter == null) {
			adapter = new DealColleagueAdpater(mContext, clientList, listView);
			adapter.setEmptyString("不存在同事");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("不存在同事");
			adapter.notifyDataSetChanged();
		}
	}

	/**
	 * 移除自己
	 */
	private void removeUser() {
		// Compares ids with the logged-in user and removes only the first match.
		String userId = application.getUser_2().getId();
		if (clientList != null) {
			for (int i = 0; i < clientList.size(); i++) {
				if (clientList.get(i).getId().equals(userId)) {
					clientList.remove(i);
					return;
				}
			}
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		// Both failure paths end the refresh and load-more states so the layout's indicators stop;
		// layout is checked for null first.
		showTextDialog(baseResult.getMsg());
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
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
	}

	@Override
	protected void getExras() {
		// Type 1 maps to keyType 4, 2 to 1, and both 3 and 4 to 3.
		type = mIntent.getIntExtra("type", 0);
		if (type == 1) {
			keyType = 4;
		}
		if (type == 2) {
			keyType = 1;
		}
		if (type == 3) {
			keyType = 3;
		}
		if (type == 4) {
			keyType = 3;
		}
	}

	@Override
	protected void setListener() {
		// Types 2 and 4 share the same title text.
		switch (type) {
		case 1:
			text_title.setText("分配管理员");
			break;
		case 2:
			text_title.setText("移出管理员");
			break;
		case 3:
			text_title.setText("转让管理员");
			break;
		case 4:
			text_title.setText("移出管理员");
			break;
		default:
			break;
		}

		button_title_right.setVisibility(View.GONE);

		button_title_left.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		layout.setOnStartListener(new StartListener()); // 设置上拉或下拉监听

		// Each case shows a confirm dialog with the nickname HTML-escaped inside a coloured font
		// tag, then sends companySaveoperate(token, keytype, client id, opertype): type 1 sends
		// ("1","1"), type 2 ("2","1"), type 3 ("3","1") and type 4 ("1","2").
		// clientList.get(position) is read again on confirm, so it uses whatever entry is at that
		// position at that time.
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, final int position,
					long id) {
				ButtonDialog dialog = new ButtonDialog(mContext);

				switch (type) {
				case 1:
					dialog.setText(Html.fromHtml("是否将<font color=\"#0595DE\">"
							+ TextUtils.htmlEncode(clientList.get(position).getNickname())
							+ "</font>设为管理员"));
					dialog.setLeftButtonText("取消");
					dialog.setRightButtonText("确定");
					dialog.setButtonTextColor(0xff1091e2);
					dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

						@Override
						public void onLeftButtonClick(ButtonDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onRightButtonClick(ButtonDialog dialog) {
							dialog.cancel();
							getNetWorker().companySaveoperate(
									application.getUser_2().getToken(), "1",
									clientList.get(position).getId(), "1");
						}
					});
					break;

				case 2:
					dialog.setText(Html.fromHtml("是否将<font color=\"#0595DE\">"
							+ TextUtils.htmlEncode(clientList.get(position).getNickname())
							+ "</font>移出公司"));
					dialog.setLeftButtonText("取消");
					dialog.setRightButtonText("确定");
					dialog.setButtonTextColor(0xff1091e2);
					dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

						@Override
						public void onLeftButtonClick(ButtonDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onRightButtonClick(ButtonDialog dialog) {
							dialog.cancel();
							getNetWorker().companySaveoperate(
									application.getUser_2().getToken(), "2",
									clientList.get(position).getId(), "1");
						}
					});
					break;
				case 3:
					dialog.setText(Html.fromHtml("是否将管理员转让于<font color=\"#0595DE\">"
							+ TextUtils.htmlEncode(clientList.get(position).getNickname())
							+ "</font>"));
					dialog.setLeftButtonText("取消");
					dialog.setRightButtonText("确定");
					dialog.setButtonTextColor(0xff1091e2);
					dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

						@Override
						public void onLeftButtonClick(ButtonDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onRightButtonClick(ButtonDialog dialog) {
							dialog.cancel();
							getNetWorker().companySaveoperate(
									application.getUser_2().getToken(), "3",
									clientList.get(position).getId(), "1");
						}
					});
					break;

				case 4:
					dialog.setText(Html.fromHtml("是否将<font color=\"#0595DE\">"
							+ TextUtils.htmlEncode(clientList.get(position).getNickname())
							+ "</font>的管理员身份移除"));
					dialog.setLeftButtonText("取消");
					dialog.setRightButtonText("确定");
					dialog.setButtonTextColor(0xff1091e2);
					dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

						@Override
						public void onLeftButtonClick(ButtonDialog dialog) {
							dialog.cancel();
						}

						@Override
						public void onRightButtonClick(ButtonDialog dialog) {
							dialog.cancel();
							getNetWorker().companySaveoperate(
									application.getUser_2().getToken(), "1",
									clientList.get(position).getId(), "2");
						}
					});
					break;
				default:
					break;
				}
			}
		});
	}

}
