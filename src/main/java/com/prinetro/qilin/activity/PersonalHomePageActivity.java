/*
 * Shows another user's profile page. onCreate requests the profile by the id from the intent. When
 * the CLIENT_GET result arrives, callBackForServerSuccess fills the text views, the avatar, the
 * tag chips and the image carousel. Follow, unfollow, block and report requests go through the
 * same net worker, and the before and after callbacks open and close a progress dialog around each
 * one. The follow button's label and the fan count text act as state: clicks and success handlers
 * read them back. When id equals the logged-in user's id, the follow area and the menu button are
 * hidden, and the follow and fans rows open that user's own lists.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.model.Image;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.adapter.ImagePagerAdapter;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.model.UserInfo;
import com.prinetro.qilin.util.DensityUtils;
import com.prinetro.qilin.view.AutoScrollViewPager;
import com.prinetro.qilin.view.FlowLayout;
import com.prinetro.qilin.view.PopupMenu;
import com.prinetro.qilin.view.TextDialog;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;

/**
 * 个人主页
 */
public class PersonalHomePageActivity extends BaseActivity{
	
	private ImageButton button_title_left;
	private ImageButton button_title_right;
	private TextView text_title;
	private ImageView iv_icon;//头像
	private TextView tv_name;//名字
	private TextView tv_company;//公司
	private TextView tv_fans;//粉丝
	private TextView tv_signature;//个性签名
	private TextView tv_gender;//性别
	private TextView tv_age;//年龄
	private TextView tv_marriage;//婚合
	private TextView tv_follow;//关注
	private TextView tv_post;//职位
	private TextView tv_hometown;//家乡
	private TextView tv_graduat_school;//毕业院校
	private TextView tv_carpool;//可拼车
	private TextView tv_near_appoint;//近期约会
	private FlowLayout fl_industry;//行业
	private LinearLayout btn_attention;//关注按钮的大的父布局
	private LinearLayout btn_follow;//关注按钮
	private TextView tv_follow_p;//关注按钮的TextView
	private ImageView iv_follow_p;//关注按钮的ImgaeView
	private LinearLayout btn_private_letter;//私信按钮
	/**
	 * Labels for the title-bar popup. Position 0 sends a block request; position 1 opens the
	 * report-reason popup.
	 */
	private List<String> info = new ArrayList<String>();
	/**
	 * Report reasons. The item at position i is sent as report type i+1, so "虚假信息" is sent as "1".
	 */
	private List<String> infos = new ArrayList<String>();
	/**
	 * Id of the profile being shown, read from the "id" extra. Every request and every screen
	 * opened from here uses it.
	 */
	private String id;
	/**
	 * Null until CLIENT_GET succeeds, so click handlers that need profile data check it first.
	 */
	private UserInfo user;
	private BaseApplication application;
	private FrameLayout fl_personal_dynamics;
	private AutoScrollViewPager autoScrollViewPager;
	private LinearLayout ll_point;
	private ArrayList<ImgItem> imgItems;
	private LinearLayout ll_follow;
	private LinearLayout ll_fans;
	/**
	 * Confirmation dialog for a successful block or report; cancelRunnable closes it.
	 */
	private TextDialog dialog;
	private TextDialog textDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// The layout is set before super.onCreate. Right after super.onCreate, id and
		// btn_attention are read, so both must already be set by the time it returns.
		setContentView(R.layout.activity_personal_home_page);
		super.onCreate(savedInstanceState);
		info.add("屏蔽其动态");
		info.add("举报");
		
		infos.add("虚假信息");
		infos.add("色情暴力");
		infos.add("垃圾信息");
		
		application = BaseApplication.getInstance();
		
		// Viewing your own profile: hide the follow or message area and the block/report menu,
		// since neither applies to yourself.
		if (!isNull(application.getUser_2().getId()) && 
				application.getUser_2().getId().equals(id)) {
			btn_attention.setVisibility(View.GONE);
			button_title_right.setVisibility(View.GONE);
		}
		getNetWorker().clientGet(application.getUser_2().getToken(), id);
	}

	/**
	 * 网络请求之前
	 */
	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		BaseHttpInformation information = (BaseHttpInformation)netTask.getHttpInformation();
		switch (information) {
		case FOLLOW_OPERATOR:
			// keytype "1" comes from btn_follow (follow or unfollow) and "4" from the block item,
			// so it picks the progress message.
			String keytype = netTask.getParams().get("keytype");
			if (keytype.equals("1")) {//关注
				showProgressDialog("关注/取消关注中。。。");
			}
			if(keytype.equals("4")){
				showProgressDialog("正在进行屏蔽操作。。。");
			}
			break;
		case CLIENT_GET:
			showProgressDialog("正在获取用户信息");
			break;
		case REPORT_ADD:
			showProgressDialog("正在进行举报操作。。。");
			break;
		default:
			break;
		}
	}
	/**
	 * 数据请求之后
	 */
	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}
	/**
	 *服务器返回成功
	 */
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
				.getHttpInformation();
		switch (information) {
		case FOLLOW_OPERATOR:
			
			String keytype = netTask.getParams().get("keytype");
			// The current count is parsed from the text that showMsg set from fans_count, so that
			// text must be a plain integer.
			int fansCount = Integer.parseInt(tv_fans.getText().toString());
			if (keytype.equals("1")) {//关注
				// oper "1" is a follow and anything else an unfollow. For example, with fans at
				// 10, a follow shows 11 and switches the button to "取消关注"; an unfollow shows 9 and
				// switches it back.
				if (netTask.getParams().get("oper").equals("1")) {
					showFollow(false);
					showTextDialog("关注成功");
					tv_fans.setText((fansCount+1)+"");
				}else {
					showTextDialog("取消关注成功");
					showFollow(true);
					tv_fans.setText((fansCount-1)+"");
				}
			}
			
			if(keytype.equals("4")){//屏蔽
				// A block shows a confirmation and then leaves the page: cancelRunnable runs 2000
				// ms later, closes the dialog and finishes.
				dialog = new TextDialog(mContext);
				dialog.setContent("屏蔽成功");
				dialog.hideView();
				dialog.show();
				// Posting through text_title runs the runnable on the UI thread after the delay.
				text_title.postDelayed(cancelRunnable, 2000);
			}
			
			break;
		case CLIENT_GET:
			HemaArrayResult<UserInfo> bResult = 
			(HemaArrayResult<UserInfo>) baseResult;
			// Only the first object of the array result is used as the profile.
			user = bResult.getObjects().get(0);
			if (user != null) {
				setImage();
				showMsg();
			}
		
			break;
		case REPORT_ADD:
			dialog = new TextDialog(mContext);
			dialog.setContent("举报成功");
			dialog.hideView();
			dialog.show();
			text_title.postDelayed(cancelRunnable, 2000);
			break;
		default:
			break;
		}
	}
	/**
	 * Shared by the block and report success paths. It closes the confirmation dialog if one
	 * exists and always finishes the activity.
	 */
	private Runnable cancelRunnable = new Runnable() {
		@Override
		public void run() {
			if(dialog != null){
				dialog.cancel();
			}
			finish();
		}
	};

	/**
	 * Copies profile fields into the views. A field that isNull rejects is skipped, so its view
	 * keeps whatever it showed before.
	 */
	private void showMsg(){
		if (!isNull(user.getNickname())) {
			text_title.setText(user.getNickname());
			tv_name.setText(user.getNickname());
		}
		if (!isNull(user.getCompany_name())) {
			tv_company.setText(user.getCompany_name());
		}
		if (!isNull(user.getSex())) {
			tv_gender.setText(user.getSex());
		}
		if (!isNull(user.getAge())) {
			tv_age.setText(user.getAge());
		}
		if (!isNull(user.getMarrage())) {
			// A marriage value of "0" shows "未婚"; any other value that passes isNull shows "已婚".
			if (user.getMarrage().equals("0")) {
				tv_marriage.setText("未婚");
			}else {
				tv_marriage.setText("已婚");
			}
		}
		if (!isNull(user.getSelfsign())) {
			tv_signature.setText(user.getSelfsign());
		}
		if (!isNull(user.getFollow_count())) {
			tv_follow.setText(user.getFollow_count());
		}
		if (!isNull(user.getFans_count())) {
			tv_fans.setText(user.getFans_count());
		}
			
		if (!isNull(user.getTaglist())) {
			// Tags are comma-separated. For example, "IT,金融,,教育" splits into four entries, and
			// AddTag drops the empty third one.
			String[] tags = user.getTaglist().split(",");
			if (tags != null) {
				AddTag(tags);
			}
			
		}
		if (!isNull(user.getJobposition())) {
			tv_post.setText(user.getJobposition());
		}
		if (!isNull(user.getHome())) {
			tv_hometown.setText(user.getHome());
		}
		if (!isNull(user.getSchool())) {
			tv_graduat_school.setText(user.getSchool());
		}
		if (!isNull(user.getCar_sharing())) {
			tv_carpool.setText(user.getCar_sharing());
		}
		if (!isNull(user.getDating())) {
			tv_near_appoint.setText(user.getDating());
		}
		// followflag 0 means the viewer does not follow this user yet, so the button offers "关注".
		if (user.getFollowflag() == 0) {
			showFollow(true);
		}else {
			showFollow(false);
        }
	
	}

	/**
	 * Sets the button's label and icon. btn_follow's click handler later compares this label with
	 * "关注" to decide between follow and unfollow, so the label is the follow state.
	 */
	private void showFollow(boolean offerFollow){
		if (offerFollow) {
			tv_follow_p.setText("关注");
			iv_follow_p.setImageResource(R.drawable.btn_add);
		}else {
			tv_follow_p.setText("取消关注");
			iv_follow_p.setImageResource(R.drawable.btn_follow_n);
		}
	}
	/**
	 * 服务器返回失败
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		BaseHttpInformation information = (BaseHttpInformation) netTask
		.getHttpInformation();
		switch (information) {
		case CLIENT_GET:
			// A failure message containing this phrase is treated as a deleted profile: show a
			// notice, then close it and finish after 2000 ms. Any other message is only shown.
			if (baseResult.getMsg().contains("即将访问的页面")) {
				textDialog = new TextDialog(mContext);
				textDialog.setContent("个人资料已经删除，无法进行查阅！");
				textDialog.hideView();
				textDialog.show();
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (textDialog != null) {
							textDialog.cancel();
						}
						finish();
					}
				}, 2000);
			}else {
				showTextDialog(baseResult.getMsg());
			}
			break;
		default:
			showTextDialog(baseResult.getMsg());
			break;
		}
	}
	/**
	 * 网络请求失败
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask,
			int failedType) {
		// Any transport-level failure gets the same generic message, whatever the request was.
		showTextDialog("操作失败");
		
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton)findViewById(R.id.button_title_left);
		button_title_right = (ImageButton)findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		iv_follow_p = (ImageView) findViewById(R.id.iv_follow_p);
		
		iv_icon = (ImageView)findViewById(R.id.iv_icon);
		tv_name = (TextView)findViewById(R.id.tv_name);
		tv_company = (TextView)findViewById(R.id.tv_company);
		tv_fans = (TextView)findViewById(R.id.tv_fans);
		tv_signature = (TextView)findViewById(R.id.tv_signature);
		tv_gender = (TextView)findViewById(R.id.tv_gender);
	    tv_age = (TextView)findViewById(R.id.tv_age);
		tv_marriage = (TextView)findViewById(R.id.tv_marriage);
		tv_follow = (TextView)findViewById(R.id.tv_follow);
		tv_post = (TextView)findViewById(R.id.tv_post);
		tv_hometown = (TextView)findViewById(R.id.tv_hometown);
		tv_graduat_school = (TextView)findViewById(R.id.tv_graduat_school);
		tv_carpool = (TextView)findViewById(R.id.tv_carpool);
		tv_near_appoint = (TextView)findViewById(R.id.tv_near_appoint);
		tv_follow_p = (TextView)findViewById(R.id.tv_follow_p);
		btn_attention = (LinearLayout)findViewById(R.id.btn_attention);
		btn_follow = (LinearLayout) findViewById(R.id.btn_follow);
		btn_private_letter = (LinearLayout)findViewById(R.id.btn_private_letter);
		fl_personal_dynamics = (FrameLayout)findViewById(R.id.fl_personal_dynamics);
		fl_industry = (FlowLayout)findViewById(R.id.fl_industry);
		ll_point = (LinearLayout)findViewById(R.id.ll_point);
		ll_follow = (LinearLayout)findViewById(R.id.ll_follow);
		ll_fans = (LinearLayout)findViewById(R.id.ll_fans);
		autoScrollViewPager = (AutoScrollViewPager)findViewById(R.id.autoScrollViewPager);
		
		// Tag "2" marks the avatar view, so ImageTask uses the bg_icon placeholder for it instead
		// of company_bg.
		iv_icon.setTag("2");
	}

	/**
	 * 获取上一个页面传过来的值
	 */
	@Override
	protected void getExras() {
		id = mIntent.getStringExtra("id");
	}

	@Override
	protected void setListener() {
		
		text_title.setText("个人主页");
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final PopupMenu pop = new PopupMenu(mContext);
				pop.setitems(info);
				pop.setlistviewclick(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
						switch (position) {
						case 0:
							// Block request: keytype "4", target id, oper "1". The success
							// handler's keytype "4" branch handles the result.
							getNetWorker().followOperator(
									application.getUser_2().getToken(),
									"4", id, "1");
							break;
						case 1:
							// The first popup is dismissed before the reason popup opens.
							pop.dimiss();
							final PopupMenu pop2 = new PopupMenu(mContext);
							pop2.setitems(infos);
							pop2.setlistviewclick(new AdapterView.OnItemClickListener() {
								@Override
								public void onItemClick(AdapterView<?> arg0, View arg1, int position, long arg3) {
									String token = application.getUser_2().getToken();
									switch (position) {
									case 0:
										// Report types "1", "2" and "3" follow the order of the
										// reasons in infos.
										getNetWorker().reportAdd(token, "1", id);
										pop2.dimiss();
										break;
									case 1:
										getNetWorker().reportAdd(token, "2", id);
										pop2.dimiss();
										break;
									case 2:
										getNetWorker().reportAdd(token, "3", id);
										pop2.dimiss();
										break;
									default:
										break;
									}
									// Runs after every choice, including positions the switch does
									// not handle.
									pop2.dimiss();
								}
							});
							pop2.show();
							break;
						default:
							break;
						}
						// Reached for every position. For position 1 it runs after the menu was
						// already dismissed above.
						pop.dimiss();
					}
				});
				pop.show();
			}
		});
		tv_company.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// The company page opens only when the profile has loaded and has a company id.
				if (user != null && !isNull(user.getCompany_id())) {
					Intent it = new Intent(mContext, CompanyHomePageActivity.class);
					it.putExtra("id", user.getCompany_id());
					startActivity(it);
				}
			}
		});
		ll_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// The follow list opens only for your own profile, and no id is passed to it.
				if (!isNull(application.getUser_2().getId()) && 
						application.getUser_2().getId().equals(id)) {
					startActivity(new Intent(mContext, FollowListActivity.class));
				}
			}
		});
		ll_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isNull(application.getUser_2().getId()) && 
						application.getUser_2().getId().equals(id)) {
					Intent it = new Intent(mContext, FansListActivity.class);
					// The fans list gets a boolean "user" extra set to true.
					it.putExtra("user", true);
					startActivity(it);
				}
			}
		});
		
		btn_private_letter.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				// Only once the profile has loaded: its nickname titles the chat.
				if (user == null)
					return;
				Intent it = new Intent(mContext, FakeChatActivity.class);
				it.putExtra("to_id", id);
				it.putExtra("to_nickname", user.getNickname());
				startActivity(it);
			}
		});
		// Unlike the follow and fans rows, the dynamics list opens for any profile, passing its
		// id.
		fl_personal_dynamics.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, DynamicListActivity.class);
				it.putExtra("id", id);
				startActivity(it);
			}
		});
		
		btn_follow.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// This local user is the logged-in account (for its token) and hides the
				// viewed-profile field of the same name.
				User user = application.getUser_2();
				// The label, not a stored flag, decides the request: "关注" sends oper "1" (follow),
				// and anything else sends "2" (unfollow).
				if (tv_follow_p.getText().toString().equals("关注")) {//关注
					getNetWorker().followOperator(user.getToken(), "1", id, "1");
				}else{
					getNetWorker().followOperator(user.getToken(), "1", id, "2");
				}
			}
		});
		iv_icon.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (user != null && !isNull(user.getAvatarbig())) {//显示大图
					showLargePic();
				}
			}
		});
	}
	
	
	/**
	 * Clears fl_industry, then adds one inflated chip for each tag that passes isNull, each with a
	 * 5 dp margin on all four sides. Calling it again replaces the old chips instead of adding to
	 * them.
	 */
	public void AddTag(String tag[]) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		fl_industry.removeAllViews();
		for (int i = 0; i < tag.length; i++) {
			if (!isNull(tag[i])) {
		    	View view = inflater.inflate(R.layout.item_person_tag, null);
			    TextView mTag = (TextView) view.findViewById(R.id.tv);
			    mTag.setText(tag[i]);
			    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT);
			    params.setMargins(DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5), DensityUtils.dp2px(mContext, 5));
			    fl_industry.addView(view, params);
			}
	        
        }
	
	}
	
	/**
	 * Builds the carousel only when the profile has at least one image. The avatar loads from
	 * avatarbig; a null or unparseable URL makes new URL throw MalformedURLException, which shows
	 * bg_icon instead.
	 */
	private void setImage(){
		imgItems = user.getImgItems();
		if (imgItems != null && imgItems.size()>0) {//轮播
			initAD();
		}
		try {
			URL url = new URL(user.getAvatarbig());
			imageWorker.loadImage(new ImageTask(iv_icon, url,mContext));
		} catch (MalformedURLException e) {
			iv_icon.setImageResource(R.drawable.bg_icon);
		}
	}
	/**
	 * Chooses the placeholder and failure image from the view's tag: "2" gives bg_icon, any other
	 * tag or none gives company_bg.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object object) {
			super(imageView, url, object);
		}

		@Override
		public void beforeload() {
			String type = (String) imageView.getTag();
			if (type!=null && type.equals("2")) {
				imageView.setImageResource(R.drawable.bg_icon);
			}else {
				imageView.setImageResource(R.drawable.company_bg);
			}
		}

		@Override
		public void failed() {
			log_w("Get image " + path + " failed!!!");
			String type = (String) imageView.getTag();
			if (type!=null && type.equals("2")) {
				imageView.setImageResource(R.drawable.bg_icon);
			}else {
				imageView.setImageResource(R.drawable.company_bg);
			}
		}
	}
	/**
	 * Opens the viewer with a one-item list holding the big avatar, starting at position 0.
	 */
	private void showLargePic() {
		ArrayList<String> urllist = new ArrayList<String>();
		urllist.add(user.getAvatarbig());
		
		Intent sIt=new Intent(mContext, ShowLargePicActivity.class);
		sIt.putExtra("position", 0);
		sIt.putStringArrayListExtra("imagelist", urllist);
		mContext.startActivity(sIt);
	}

	private void initAD() {
		
		ImagePagerAdapter imgPagerAdapter = new ImagePagerAdapter(mContext, autoScrollViewPager,ll_point, imgItems, R.drawable.indicator_focus,R.drawable.indicator_unfocus) {

			@Override
			public void onItemClick(int position) {
				// The clicked position is passed straight to the viewer as an index into the
				// converted list, so both lists must keep the same order.
				ArrayList<Image> images = copyToImage(imgItems);
				Intent sIt = new Intent(mContext,
						ShowLargePicActivity.class);
				sIt.putExtra("position", position);
				sIt.putExtra("images", images);
				mContext.startActivity(sIt);
			}
		};
		autoScrollViewPager.setAdapter(imgPagerAdapter);
		// The pager starts at the image count times 100. For example, 3 images start at item 300,
		// which is a multiple of the count.
		autoScrollViewPager.setCurrentItem(imgItems.size() * 100);
	}
	
	
	/**
	 * Converts each ImgItem into an Image, keeping the list order. The third constructor argument
	 * is always an empty string.
	 */
	protected ArrayList<Image> copyToImage(ArrayList<ImgItem> imgItems) {
		ArrayList<Image> images = new ArrayList<Image>();
		for(int i=0;i<imgItems.size();i++){
			Image image = new Image(imgItems.get(i).getId()
					,imgItems.get(i).getClient_id(),""
					,imgItems.get(i).getContent()
					,imgItems.get(i).getImgurl()
					,imgItems.get(i).getImgurlbig()
					,imgItems.get(i).getOrderby());
			images.add(image);
		}
		return images;
	}
	
}
