/*
 * Shows a paged list of local dynamic posts for the current city, with an ad banner above it and a
 * bottom comment box, and handles likes, replies, reply deletion and sharing. On create it reads
 * the city and, if one is set, requests ads and the first page; with no city it shows an empty
 * list. Each request goes through the net worker, and its result arrives in the callback methods,
 * which switch on the request type. Because replies, likes and deletions are asynchronous, the
 * caller first saves the target list position or ids in fields (position, id, parentId, follow,
 * removePosition, removeIndex), and the success callback reads them back to update blogList before
 * refreshing the adapter.
 */
package com.prinetro.qilin.fragment;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;
import cn.sharesdk.onekeyshare.OnekeyShareTheme;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.result.HemaPageArrayResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.AdvertActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.adapter.ADPagerAdapter;
import com.prinetro.qilin.adapter.TongchengDynamicListAdapter;
import com.prinetro.qilin.model.ADinfo;
import com.prinetro.qilin.model.BlogInfo;
import com.prinetro.qilin.model.GoodInfo;
import com.prinetro.qilin.util.ToolsUtils;
import com.prinetro.qilin.view.AutoScrollViewPager;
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
 * 同城动态列表
 * 
 */
public class LTongchengFragment extends BaseFragment {
	private BaseApplication application;
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private XtomListView listView;
	private LinearLayout ll_send;
	private TongchengDynamicListAdapter adapter;
	private List<BlogInfo> blogList = new ArrayList<BlogInfo>();
	/**
	 * Page number for the next list request; it is reset to 0 on refresh and increased after each
	 * successful list response.
	 */
	private int pageIndex = 0;
	private EditText et_reply;// 底部评论框
	private Button btn_send;
	private String content;// 底部评论框的内容
	private String id,parentId;// 当前要评论的信息的id
	private int removeIndex,removePosition;//要删除的评论的位置
	/**
	 * position is the list row whose post gets the reply and is replaced after BLOG_GET; follow is
	 * the row whose like state changes after FOLLOW_OPERATOR.
	 */
	private int position,follow;// 当前要评论的listview的位置
	private String locationCity;// 当前定位的城市
	/**
	 * False while the fragment is hidden, so the "load finished" toast is not shown to a user who
	 * is on another screen.
	 */
	private boolean isShowing = true;
	private ArrayList<ADinfo> aDInfos=new ArrayList<ADinfo>();// 广告信息
	private FrameLayout fl_ad;
	private AutoScrollViewPager autoScrollViewPager;
	private LinearLayout ll_point;
	private ImageView iv_advert_close;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_l_tongcheng);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		// A null city means no city could be found; blogList() then shows an empty list instead of
		// sending a request.
		locationCity = getCompanyCity();
		if (!isNull(locationCity)) {
			//获取广告
			getNetWorker().indexadList("2", locationCity);
			//获取列表
			blogList();
		} else {
			showTextDialog("定位失败，请与易查界面手动选择同楼动态的城市");
			freshData();
		}

	}

	/**
	 * Requests page pageIndex for the current city; with no city it stops both the refresh and
	 * load-more indicators and clears the list so the empty text shows.
	 */
	private void blogList() {
		if (isNull(locationCity)) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
			blogList.clear();
			freshData();
		}else{
		getNetWorker().blogList(
				application.getUser_2().getToken(), "2", locationCity,
				"1", pageIndex);
		}
	}

	@Override
	public void onStart() {
		super.onStart();
		// The city is read again each time the fragment starts or is shown or hidden, so later
		// refreshes use whatever city is current then.
		locationCity = getCompanyCity();
	}

	@Override
	public void onStop() {
		// Closes the comment box and the keyboard so neither is still open when the fragment comes
		// back.
		hideSend();
		super.onStop();
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		locationCity = getCompanyCity();
		
		isShowing = !hidden;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		// List and ad loads show only the inline progress bar, while reply actions block with a
		// progress dialog; callAfterDataBack undoes exactly these cases.
		switch (information) {
		case BOLG_LIST://动态列表
		case INDEXAD_LIST://广告
			progressBar.setVisibility(View.VISIBLE);
		 break;
		case REPLY_ADD://添加回复
			showProgressDialog("评论回复中");
			break;
		case BLOG_GET://评论刷新
			showProgressDialog("评论刷新中");
			break;
		case REPLY_REMOVE://删除评论
			showProgressDialog("评论删除中");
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
		case BOLG_LIST://动态列表
		case INDEXAD_LIST://广告
			progressBar.setVisibility(View.GONE);
			break;
		case REPLY_ADD://添加回复
		case BLOG_GET://评论刷新
		case REPLY_REMOVE://删除评论	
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
		case FOLLOW_OPERATOR://赞/取消赞
			// The "oper" value sent by follow() decides the local update: "1" adds a like, and any
			// other value removes one.
			String oper = netTask.getParams().get("oper");
			if(oper.equals("1")){//赞
				// The likes list can be null for a post nobody has liked, so it is created before
				// the current user is added.
				if(blogList.get(follow).getGoodItems()==null){
					blogList.get(follow).setGoodItems(new ArrayList<GoodInfo>());
				}
				blogList.get(follow).setGoodflag(1);
				blogList.get(follow).setGoodcount(blogList.get(follow).getGoodcount()+1);
				blogList.get(follow).getGoodItems().add(new GoodInfo(application.getUser_2().getNickname(), application.getUser_2().getId()));
				
			}else{//取消赞
				blogList.get(follow).setGoodflag(0);
				blogList.get(follow).setGoodcount(blogList.get(follow).getGoodcount()-1);
				blogList.get(follow).removeGoodInfo(application.getUser_2().getId());
			}
			freshData();
			
			break;
		case BOLG_LIST://动态列表
			// This is increased before the page is checked, so a refresh (page "0") leaves
			// pageIndex at 1 and the next load-more asks for page 1.
			pageIndex++;
			String page = netTask.getParams().get("page");
			HemaPageArrayResult<BlogInfo> nResult = (HemaPageArrayResult<BlogInfo>) baseResult;
			ArrayList<BlogInfo> blogs = nResult.getObjects();
			if ("0".equals(page)) {
				layout.refreshSuccess();
				blogList.clear();
				blogList.addAll(blogs);
				int sysPagesize = application.getSysInitInfo()
						.getSys_pagesize();
				// A first page shorter than the server page size means there is nothing more; for
				// example, 12 posts with a page size of 20 turns load-more off.
				if (blogs.size() < sysPagesize) {
					layout.setLoadmoreable(false);
				} else {
					layout.setLoadmoreable(true);
				}
			} else {
				layout.loadmoreSuccess();
				// An empty later page ends paging; a non-empty one is appended even if it is
				// short.
				if (blogs.size() > 0) {
					blogList.addAll(blogs);
				} else {
					layout.setLoadmoreable(false);
					if (isShowing) {
						XtomToastUtil.showShortToast(getActivity(), "加载完成");
					}
				}
			}
			freshData();
			break;
		case REPLY_ADD://添加回复
			// After a reply is added, the whole post is fetched again by the saved id, so the list
			// shows the reply as the server stored it.
			getNetWorker().blogGet(application.getUser_2().getToken(), id);
			
			break;
		case BLOG_GET://评论刷新
			HemaArrayResult<BlogInfo> bResult = (HemaArrayResult<BlogInfo>) baseResult;
			BlogInfo blog = bResult.getObjects().get(0);
			if (blog != null) {
				// The fetched post replaces the row saved by showSend, so position must still
				// point at the same post when this response arrives.
				blogList.set(position, blog);
				freshData();
			}
			break;
		case INDEXAD_LIST://广告
			HemaPageArrayResult<ADinfo> adResult = (HemaPageArrayResult<ADinfo>) baseResult;
			aDInfos = adResult.getObjects();
			if (aDInfos != null && aDInfos.size() > 0) {
				fl_ad.setVisibility(View.VISIBLE);
				// The banner is only shown and set up when at least one ad came back; otherwise
				// fl_ad keeps its layout visibility.
				initAD();
			}
			break;
		case REPLY_REMOVE://删除评论
			// The deleted reply is removed locally at the row and index saved when the delete was
			// confirmed, with no new fetch.
			blogList.get(removePosition).getReplayItems().remove(removeIndex);
			adapter.notifyDataSetChanged();
			break;
		
		default:
			break;
		}

	}

	/**
	 * Builds the adapter on first use over the shared blogList; later calls only notify it, so
	 * blogList must stay the same list object.
	 */
	private void freshData() {
		if (adapter == null) {
			adapter = new TongchengDynamicListAdapter(
					getActivity(), listView, blogList, this);
			adapter.setEmptyString("不存在同城信息");
			listView.setAdapter(adapter);
		} else {
			adapter.setEmptyString("不存在同城信息");
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BOLG_LIST://动态列表
			// Stops both indicators because the failed request may have been either a refresh or a
			// load-more.
			if (layout != null) {
				layout.refreshSuccess();
				layout.loadmoreSuccess();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		// Unlike the server-failure callback, this one shows a fixed message, since there is no
		// server message to show.
		showTextDialog("操作失败");

		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case BOLG_LIST://动态列表
			if (layout != null) {
				layout.refreshSuccess();
				layout.loadmoreSuccess();
			}
			break;
		default:
			break;
		}
	}

	@Override
	protected void findView() {
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
		listView = (XtomListView) findViewById(R.id.listview);
		ll_send = (LinearLayout) findViewById(R.id.ll_send);
		et_reply = (EditText) findViewById(R.id.et_reply);
		btn_send = (Button) findViewById(R.id.btn_send);
		fl_ad = (FrameLayout) findViewById(R.id.fl_ad);
		ll_point = (LinearLayout) findViewById(R.id.ll_point);
		autoScrollViewPager = (AutoScrollViewPager) findViewById(R.id.autoScrollViewPager);
		iv_advert_close = (ImageView) findViewById(R.id.iv_advert_close);
	}

	@Override
	protected void setListener() {
		layout.setOnStartListener(new StartListener());
		btn_send.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Whitespace is trimmed first, so a reply made only of spaces counts as empty and
				// is rejected.
				content = et_reply.getText().toString().trim();
				if (isNull(content)) {
					showTextDialog("输入内容不能为空");
				} else {
					replyAdd();
				}
			}
		});
		
		//广告关闭按钮
				iv_advert_close.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fl_ad.setVisibility(View.GONE);
					}
				});

	}

	private void replyAdd() {
		// The box is hidden before the request is sent; the content, id and parentId saved earlier
		// are used as they are.
		hideSend();
		getNetWorker().replyAdd(
				application.getUser_2().getToken(), "2",
				id, content,parentId);
	}

	/**
	 * 隐藏评论框
	 */
	public void hideSend() {
		ll_send.setVisibility(View.GONE);
		((MainActivity) getActivity()).showBottomVisibility(true);
		ToolsUtils.hideSoftInput(getActivity(), et_reply);
	}

	/**
	 * 显示评论框,设置id属性
	 * id-动态id
	 * parentId-动态中评论的id号
	 * client_id 用户id
	 * 
	 */
	public void showSend(int position, String nickname, String id, String parentId,String client_id) {
		// Posts from the current user cannot be replied to, so the call does nothing when the user
		// ids match.
		if(BaseApplication.getInstance().getUser_2().getId().equals(client_id)){//自己的信息不进行评论
			
		}else{
		// Calling again while the box is open closes it instead of switching to a new target.
		if (ll_send.getVisibility() == View.VISIBLE) {
			hideSend();
		} else {
			ll_send.setVisibility(View.VISIBLE);
			((MainActivity) getActivity()).showBottomVisibility(false);
			et_reply.setFocusable(true);
			et_reply.setFocusableInTouchMode(true);
			et_reply.requestFocus();
			et_reply.requestFocusFromTouch();
			ToolsUtils.showSoftInput(getActivity(), et_reply);
			// Scrolls to the tapped row and saves its position and ids, which replyAdd and the
			// BLOG_GET callback read later.
			listView.setSelection(position);
			this.position = position;
			this.id = id;
			this.parentId = parentId;
			et_reply.setText("");// 清空内容
		}
	}
		
	}

	/**
	 * 赞/取消赞
	 * 
	 * @param id
	 *            动态id
	 * @param oper
	 *            1是赞，其他为取消赞
	 * @param i
	 *            listview的位置
	 */
	public void follow(String id, String oper, int i) {
		// The row index is saved here because the success callback only gets the request params,
		// not the list position.
		follow = i;
		getNetWorker().followOperator(
				application.getUser_2().getToken(), "3", id, oper);
	}

	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {

		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			// A pull-to-refresh starts again from page 0, so the success callback replaces the
			// list instead of adding to it.
			pageIndex = 0;
			blogList();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			blogList();
		}

	}

	/**
	 * 分享
	 */
	public void showShare(int position) {
		OnekeyShare oks = new OnekeyShare();
		BlogInfo info = blogList.get(position);
		oks.setTitle("企邻"+info.getNickname()+"发布动态");
		// The share link is the server plugin base path followed by share/sdk.php with the post id
		// as a query parameter.
		String path = BaseApplication.getInstance()
				.getSysInitInfo().getSys_plugins()
				+ "share/sdk.php" + "?id=" + info.getId();
		
		// 取出动态的内容
		String text = info.getContent();

		oks.setText(text);
		//获取缩略图信息
		String imgUrl = null;
		// The thumbnail is the first image of the post; posts without images use the app icon.
		if(info.getImgItems() != null && info.getImgItems().size() > 0){
			imgUrl = info.getImgItems().get(0).getImgurl();
		}
		if (!isNull(imgUrl)) {
			// 取出本地缓存的那张图片的存放路径
			imgUrl = XtomImageCache.getInstance(getActivity())
					.getPathAtLoacal(imgUrl);
			// The shared image must be a local file, so the cached copy is used only if it exists
			// on disk; otherwise the app icon is used.
			File file = new File(imgUrl);
			if (file.exists()) {
				oks.setImagePath(imgUrl);
			} else {
				imgUrl = getLogoImagePath();
				oks.setImagePath(imgUrl);
			}
		} else {
			imgUrl = getLogoImagePath();
			oks.setImagePath(imgUrl);
		}
		
		oks.setUrl(path);
		oks.setTitleUrl(path);
		oks.setTheme(OnekeyShareTheme.CLASSIC);
		oks.setDialogMode();
		oks.setCallback(new PlatformActionListener() {

			@Override
			public void onError(Platform arg0, int arg1, Throwable arg2) {

				XtomToastUtil.showShortToast(getActivity(), "分享失败");

			}

			@Override
			public void onComplete(Platform arg0, int arg1,
					HashMap<String, Object> arg2) {
				XtomToastUtil.showShortToast(getActivity(), "分享成功");
			}

			@Override
			public void onCancel(Platform arg0, int arg1) {
				XtomToastUtil.showShortToast(getActivity(), "分享取消");
			}
		});
		oks.show(getActivity()); // 显示分享
	}

	/**
	 * Writes the launcher icon once as a PNG into the app cache images folder and returns its
	 * path; later calls reuse the file, and any error returns null.
	 */
	private String getLogoImagePath() {
		String imagePath = null;
		try {
			String cachePath_internal = XtomFileUtil.getCacheDir(getActivity())
					+ "/images/";
			File dirFile = new File(cachePath_internal);
			if (!dirFile.exists()) {
				dirFile.mkdirs();
			}
			imagePath = cachePath_internal + "icon.png";
			File file = new File(imagePath);
			// A file that already exists is reused as it is, so the icon is only encoded the first
			// time.
			if (!file.exists()) {
				file.createNewFile();
				Bitmap pic = BitmapFactory.decodeResource(getActivity()
						.getResources(), R.drawable.ic_launcher);
				FileOutputStream fos = new FileOutputStream(file);
				pic.compress(Bitmap.CompressFormat.PNG, 100, fos);
				fos.flush();
				fos.close();
			}

		} catch (Throwable t) {
			t.printStackTrace();
			imagePath = null;
		}
		log_i("imagePath=" + imagePath);
		return imagePath;
	}

	/**
	 * 初始化广告
	 */
	private void initAD() {

		autoScrollViewPager
				.setAdapter(new ADPagerAdapter(getActivity(),
						autoScrollViewPager, ll_point, aDInfos,
						R.drawable.indicator_focus,
						R.drawable.indicator_unfocus
				) {
					@Override
					public void onItemClick(int position) {
						Intent it = new Intent(getActivity(),
								AdvertActivity.class);
						// A link URL takes priority over an ad id; the ad name is always passed to
						// AdvertActivity.
						if (!isNull(aDInfos.get(position).getUrl())) {
							it.putExtra("url",
									aDInfos.get(position).getUrl());
						} else if (!isNull(aDInfos.get(position).getId())) {
							it.putExtra("id",
									aDInfos.get(position).getId());
						}
						it.putExtra("name",
								aDInfos.get(position).getName());
						startActivity(it);
					}
				});

		// Starts at a large index that is a multiple of the ad count, for example item 300 for
		// three ads.
		autoScrollViewPager.setCurrentItem(aDInfos.size() * 100);
	}
	
	private String getCompanyCity() {
		// Gives null for an empty city name, so callers only need a null check.
		return !isNull(getCityName()) ? getCityName() : null;
	}

	/**
	 * 删除评论
	 */
	public void replyRemove(final String id, String client_id, final int position,final int index) {
		// Only the current user's own replies can be deleted; for other replies the call does
		// nothing.
		if(client_id.equals(application.getUser_2().getId())){
			ButtonDialog dialog = new ButtonDialog(getActivity());
			dialog.setText("确定删除评论?");
			dialog.setLeftButtonText("取消");
			dialog.setRightButtonText("确定");
			dialog.setButtonTextColor(0xff1091e2);
			dialog.setButtonListener(new ButtonDialog.OnButtonListener() {
				@Override
				public void onRightButtonClick(ButtonDialog dialog) {
					// The row and reply index are saved only when the user confirms, so cancelling
					// leaves the values of any earlier delete in place.
					removeIndex=index;
					removePosition=position;
					getNetWorker().replyRemove(application.getUser_2().getToken(), id);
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
