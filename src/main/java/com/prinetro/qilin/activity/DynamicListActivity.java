/*
 * Shows one user's posts in a pull-to-refresh list and lets the viewer like, reply to, delete,
 * share or publish posts. The intent's id picks whose posts load, and canOperate (true only when
 * that id is the signed-in user) hides the publish button and is handed to DynamicListAdapter
 * along with this activity. The public methods follow, showSend, replyRemove, blogSaveoperate and
 * showShare take a row position; each records its target row in a field before sending, and
 * callBackForServerSuccess reads that field when the response arrives to patch blogList in place.
 * A successful reply triggers a second request, BLOG_GET, whose result replaces the whole row.
 * pageIndex holds the paging state and is reset to 0 on resume and on pull-to-refresh.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.DynamicListAdapter;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.GoodInfo;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.ButtonDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.util.XtomFileUtil;
import xtom.frame.util.XtomToastUtil;
import xtom.frame.view.XtomListView;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

/**
 * 个人动态列表
 *
 */
public class DynamicListActivity extends BaseActivity {
	private ImageButton button_title_left;
	private Button button_title_right;
	private XtomListView listView;
	private TextView text_title;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private EditText et_reply;
	private Button btn_send;
	private LinearLayout ll_send;
	

	private BaseApplication application;
	/**
	 * The same list object is given to the adapter, so it is only ever cleared, filled or edited
	 * in place and never reassigned.
	 */
	private List<BlogInfo> blogList = new ArrayList<BlogInfo>();
	/**
	 * Next page to request; it advances after every successful list load, so load-more asks for
	 * the page after the last one received.
	 */
	private int pageIndex = 0;
	private DynamicListAdapter adapter;
	private String clientId;
	/**
	 * Post id and parent reply id chosen in showSend; replyAdd sends them and REPLY_ADD success
	 * refetches the post by this id.
	 */
	private String id;
	private String parentId;
	private String content;// 评论回复内容
	/**
	 * Row of the latest like request; the FOLLOW_OPERATOR handler applies its change to whatever
	 * row this holds when the response arrives.
	 */
	private int follow;// 点击位置
	/**
	 * Row whose post is replaced when the BLOG_GET refetch after a reply comes back.
	 */
	private int position;
	private int bolgIndex = 0;// 点击删除位置
	/**
	 * Post row and reply index of the latest confirmed reply deletion, read on REPLY_REMOVE
	 * success.
	 */
	private int removePosition;
	private int removeIndex;
	private boolean canOperate;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_dynamic_list);
		super.onCreate(savedInstanceState);

		application = BaseApplication.getInstance();
		// Nothing in onCreate itself assigns clientId or button_title_right, so both must be set
		// by the time super.onCreate returns or this line throws.
		canOperate = clientId.equals(
				application.getUser_2().getId());
		if (!canOperate) {
			button_title_right.setVisibility(View.GONE);
		}
	}

	/**
	 * 获取动态列表
	 */
	 private void blogList() {
		getNetWorker().blogList(
				application.getUser_2().getToken(),
				"3", clientId,"1", pageIndex);
	 }


	/**
	 * 删动态
	 */
	 public void blogSaveoperate(int index) {
		 // Saved so BLOG_SAVEOPERATE success removes the same row; a list change in between would
		 // remove a different post.
		 bolgIndex = index;
		 getNetWorker().blogSaveoperate(
				 application.getUser_2().getToken(),
				 blogList.get(index).getId(), "1");
	 }

	@Override
	public void onResume() {
		super.onResume();
		// 页码初始
		pageIndex = 0;
		// Reloading from page 0 on every resume picks up a post just published from
		// ReleaseDynamicsActivity.
		blogList();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// List loads use the inline progress bar, while reply actions use a blocking dialog that
		// callAfterDataBack cancels for the same cases.
		switch (information) {
		case BOLG_LIST:
		case INDEXAD_LIST:
			progressBar.setVisibility(View.VISIBLE);
			break;
		case REPLY_ADD:
			showProgressDialog("评论回复中");
			break;
		case BLOG_GET:
			showProgressDialog("评论刷新中");
			break;
		case REPLY_REMOVE:
			showProgressDialog("评论删除中");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BOLG_LIST:
		case INDEXAD_LIST:
			progressBar.setVisibility(View.GONE);
			break;
		case REPLY_ADD:
		case BLOG_GET:
		case REPLY_REMOVE:
			cancelProgressDialog();
			break;
		}
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FOLLOW_OPERATOR:
			// oper "1" adds the current user's like: flag set, count up by one and their GoodInfo
			// appended; any other oper undoes all three.
			if (netTask.getParams().get("oper").equals("1")) {

				// A post with no likes yet may carry no list, so one is created before appending.
				if (blogList.get(follow).getGoodItems() == null) {
					blogList.get(follow).setGoodItems(
							new ArrayList<GoodInfo>());
				}
				blogList.get(follow).setGoodflag(1);
				blogList.get(follow).setGoodcount(
						blogList.get(follow).getGoodcount() + 1);
				blogList.get(follow)
						.getGoodItems()
						.add(new GoodInfo(application.getUser_2()
								.getNickname(), application.getUser_2().getId()));

			} else {
				blogList.get(follow).setGoodflag(0);
				blogList.get(follow).setGoodcount(
						blogList.get(follow).getGoodcount() - 1);
				blogList.get(follow).removeGoodInfo(
						application.getUser_2().getId());
			}
			freshData();
			break;
		case BOLG_LIST:
			// Incremented before the page is read from the request parameters, so the "0" test
			// below still sees the page that was asked for.
			pageIndex++;
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<BlogInfo> nResult = (HemaPageArrayResult<BlogInfo>) baseResult;
			ArrayList<BlogInfo> blogs = nResult.getObjects();
			// Page "0" replaces the whole list; later pages append.
			if ("0".equals(page)) {
				layout.refreshSuccess();
				blogList.clear();
				blogList.addAll(blogs);
				int sysPagesize = application.getSysInitInfo().getSys_pagesize();
				// A short first page means nothing more exists, e.g. with a system page size of
				// 10, 7 posts turn load-more off and 10 leave it on.
				if(blogs.size()<sysPagesize){
					layout.setLoadmoreable(false);
				}else{
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// Appended pages are not checked against the page size; only an empty page stops
				// further loading.
				if (blogs.size() > 0) {
					blogList.addAll(blogs);
				} else {
					layout.setLoadmoreable(false);
					XtomToastUtil.showShortToast(mContext, "已经到最后啦");
				}
			}
			freshData();
			break;
		case REPLY_ADD:
			// The new reply is not added locally; the whole post is fetched again so its reply
			// list comes from the server.
			getNetWorker()
					.blogGet(application.getUser_2().getToken(), id);
			break;
		case BLOG_GET:
			HemaArrayResult<BlogInfo> bResult = (HemaArrayResult<BlogInfo>) baseResult;
			// Only the first object is used, and a null result leaves the row unchanged.
			BlogInfo blog = bResult.getObjects().get(0);
			if (blog != null) {
				blogList.set(position, blog);
				freshData();
			}
			break;
		case BLOG_SAVEOPERATE:
			blogList.remove(bolgIndex);
			adapter.notifyDataSetChanged();
			showTextDialog("删除操作成功");
			break;
		case REPLY_REMOVE:
			blogList.get(removePosition).getReplayItems()
					.remove(removeIndex);
			adapter.notifyDataSetChanged();
			break;

		}
	}

	/**
	 * 刷新适配器
	 */
	private void freshData() {
		// The adapter is created on the first data callback and reused afterwards, since it keeps
		// a reference to blogList.
		if (adapter == null) {
			adapter = new DynamicListAdapter(mContext, listView, blogList,
					this,canOperate);
			adapter.setEmptyString("不存在个人动态");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("不存在个人动态");
			adapter.notifyDataSetChanged();
		}
	}
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		// Both states are ended because a failure may belong to either a refresh or a load-more
		// request.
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
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		et_reply = (EditText) findViewById(R.id.et_reply);
		btn_send = (Button) findViewById(R.id.btn_send);
	}

	@Override
	protected void getExras() {
		clientId = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		text_title.setText("个人动态");
		button_title_right.setText("发布");
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		
		// 发布动态
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Users with no company id see a message instead of the publish screen.
				if(isNull(application.getUser_2().getCompany_id())){
					showTextDialog("未加入公司，不可发布动态");
				}else{
					Intent it = new Intent(mContext,
							ReleaseDynamicsActivity.class);
					startActivity(it);
				}
				
			}
		});
		layout.setOnStartListener(new StartListener());

		
		btn_send.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Trimmed first, so input of only spaces counts as empty.
				content = et_reply.getText().toString().trim();
				if (isNull(content)) {
					showTextDialog("输入内容不能为空");
				} else {
					replyAdd();

				}

			}
		});
	}

	/**
	 * 回复
	 */
	private void replyAdd() {
		// The reply box is closed before sending. id and parentId still hold the target chosen in
		// showSend.
		hideSend();
		getNetWorker().replyAdd(
				application.getUser_2().getToken(), "2", id,
				content, parentId);
	}

	/**
	 * 显示回复
	 * 
	 * @param position
	 * @param nickname
	 * @param parentId
	 */
	public void showSend(int position, String nickname, String id,
			String parentId, String client_id) {
		// 判断若是自己的动态则不可以回复
		if (!BaseApplication.getInstance().getUser_2()
				.getId().equals(client_id)) {
			// A second tap while the box is open just closes it and keeps the earlier target.
			if (ll_send.getVisibility() == View.VISIBLE) {
				hideSend();
			} else {
				ll_send.setVisibility(View.VISIBLE);
				et_reply.setFocusable(true);
				et_reply.setFocusableInTouchMode(true);
				et_reply.requestFocus();
				et_reply.requestFocusFromTouch();
				ToolsUtils.showSoftInput(mContext, et_reply);
				// 使点击的条目显示在屏幕
				listView.setSelection(position);
				this.position = position;
				this.id = id;
				this.parentId = parentId;
				// Clearing the text means a draft is not carried over to a different post.
				et_reply.setText("");
			}

		}
	}

	/**
	 * 关注和点赞操作
	 * 
	 * @param id
	 * @param oper
	 * @param position
	 */
	 public void follow(String id, String oper, int position) {
		 // Saved before the request because the response handler needs the row to update.
		 follow = position;
		 getNetWorker().followOperator(
				 application.getUser_2().getToken(), "3", id,
				 oper);
	 }
	
	
	public void showShare(int position) {
		OnekeyShare oks = new OnekeyShare();
		
		BlogInfo info =blogList.get(position);
		oks.setTitle("企邻"+info.getNickname()+"发布动态");
		// title是分享网络时的标题
		String path = BaseApplication.getInstance().getSysInitInfo().getSys_plugins()
				+ "share/sdk.php?id="
				+ info.getId();
		oks.setText(info.getContent());
		
		String imgUrl = null;
		// The first attached image is shared when its cached local copy exists; otherwise, or with
		// no images, the app icon file from getLogoImagePath is used.
		if(info.getImgItems()!=null && info.getImgItems().size()>0){
			 imgUrl = info.getImgItems().get(0).getImgurl();
		}
		if ( !isNull(imgUrl)) {
			imgUrl = XtomImageCache.getInstance(mContext).getPathAtLoacal(imgUrl);
			File file =new File(imgUrl);
			if(file.exists()){
				oks.setImagePath(imgUrl);
			}else{
				imgUrl = getLogoImagePath();
				oks.setImagePath(imgUrl);
			}
		} else {
			imgUrl = getLogoImagePath();
			oks.setImagePath(imgUrl);
		}
		oks.setUrl(path);
		oks.setTitleUrl(path);
		// 分享网络时的标题链接
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		
		oks.setCallback(new PlatformActionListener() {
			
			@Override
			public void onError(Platform platform, int action, Throwable throwable) {
				XtomToastUtil.showShortToast(mContext, "分享失败");
			}
			
			@Override
			public void onComplete(Platform platform, int action, HashMap<String, Object> data) {
				XtomToastUtil.showShortToast(mContext, "分享成功");
			}
			
			@Override
			public void onCancel(Platform platform, int action) {
				XtomToastUtil.showShortToast(mContext, "分享取消");
			}
		});
		oks.show(mContext);
	}

	/**
	 * 获取图片路径
	 * 
	 * @return
	 */
	private String getLogoImagePath() {
		String imagePath = null;
		try {
			String cachePath_internal = XtomFileUtil.getCacheDir(mContext)
					+ "/images/";
			File dirFile = new File(cachePath_internal);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			// The icon is written once into cache/images/icon.png and reused by later shares.
			imagePath = cachePath_internal + "icon.png";
			File file = new File(imagePath);
			if (!file.exists()) {
				file.createNewFile();
				// 将应用图标写入本地文件
				Bitmap pic = BitmapFactory.decodeResource(mContext.getResources(),R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				try {
					pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
				} finally {
					fos.close();
				}
			}
		} catch (Throwable t) {
			t.printStackTrace();
			// A file left empty by a failed write is not kept for the next share.
			if (imagePath != null)
				new File(imagePath).delete();
			// Null is returned on any failure, so callers then set a null image path.
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// Back closes an open reply box first; only a second press reaches the default
			// handling.
			if (ll_send.getVisibility() == View.VISIBLE) {
				hideSend();
				handled = true;
			} else {
				handled = super.onKeyDown(keyCode, event);
			}
		} else {
			handled = super.onKeyDown(keyCode, event);
		}
		return handled;
	}

	/**
	 * 隐藏回复区域
	 */
	private void hideSend() {
		ll_send.setVisibility(View.GONE);
		ToolsUtils.hideSoftInput(mContext, et_reply);
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// Pull-to-refresh restarts at page 0, which the list handler treats as a full
			// replacement.
			pageIndex = 0;
			blogList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			// Uses pageIndex as left by the last successful load, which is one past the last page
			// received.
			blogList();
		}
	}

	public void replyRemove(final String id, String client_id,
			final int position, final int index) {
		// Only the author of a reply gets the delete confirmation; for anyone else the call does
		// nothing.
		if (client_id.equals(application.getUser_2().getId())) {
			ButtonDialog dialog = new ButtonDialog(mContext);
			dialog.setText("确定删除评论?");
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setButtonTextColor(0xff1091e2);

			// 设置按钮监听
			dialog.setButtonListener(new ButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(ButtonDialog dialog) {
					// Row and reply index are stored only on confirmation, just before the
					// request, so a cancelled dialog leaves the previous values alone.
					removeIndex = index;
					removePosition = position;

					getNetWorker().replyRemove(
							application.getUser_2().getToken(), id);
					dialog.cancel();
				}

				@Override
				public void onLeftButtonClick(ButtonDialog dialog) {
					dialog.cancel();
				}
			});

		}
	}

}
