/*
 * Settings screen that loads the signed-in user's profile from the server and shows it as text
 * fields, an avatar and follow and fan counts, with rows that open other screens and one that
 * clears cached files. onCreate registers with EventBus and calls clientGet. The CLIENT_GET reply
 * reaches callBackForServerSuccess, which stores the first returned UserInfo in the field and in
 * BaseApplication, then fills the avatar (setIcon) and the text (setContent). Pull-to-refresh and
 * EventBus events of type "user" or "company" run clientGet again, and onDestroy unregisters what
 * onCreate registered.
 */
package com.prinetro.qilin.fragment;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.BaseUtil;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.AboutQilinActivity;
import com.prinetro.qilin.activity.AccountManageActivity;
import com.prinetro.qilin.activity.ComplaintSuggestActivity;
import com.prinetro.qilin.activity.DynamicListActivity;
import com.prinetro.qilin.activity.FansListActivity;
import com.prinetro.qilin.activity.FollowListActivity;
import com.prinetro.qilin.activity.InvitationJoinActivity;
import com.prinetro.qilin.activity.MyCompanyActivity;
import com.prinetro.qilin.activity.PersonalDataActivity;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.UserInfo;

import de.greenrobot.event.EventBus;

import java.net.MalformedURLException;
import java.net.URL;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageTask;
import xtom.frame.media.XtomVoicePlayer;
import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class ShezhiFragment extends BaseFragment {

	/**
	 * Pull-to-refresh container; each start callback triggers a new profile request, and every
	 * server callback ends its refresh state.
	 */
	private XtomRefreshLoadmoreLayout layout;
	private ProgressBar progressBar;
	private ImageButton button_title_left;
	private Button button_title_right;
	private TextView text_title; //标题
	
	private TextView tv_name;//昵称
	private TextView tv_company;//公司
	private TextView tv_gender;//性别
	private TextView tv_age;//年龄
	private TextView tv_marriage;//婚姻
	private TextView tv_signature;//签名
	private TextView tv_follow;//关注数
	private TextView tv_fans;//粉丝数
	private ImageView iv_icon;//头像
	/**
	 * Shows the image cache size as BaseUtil.bytes2kb returns it, set in onCreate and again after
	 * ClearTask finishes.
	 */
	private TextView tv_catch_size;//缓存大小
	private FrameLayout fl_my_company;//我的公司
	private FrameLayout fl_invitation_join;//邀请加入
	private FrameLayout fl_account_manage;//账户管理
	private FrameLayout fl_complaint_suggest;//投诉建议
	private FrameLayout fl_about_qilin;//关于麒麟
	private FrameLayout fl_clean_cache;//清除缓存
	private FrameLayout fl_personal_dynamics;//个人动态
	private LinearLayout ll_follow;//关注
	private LinearLayout ll_fans;//粉丝

	private FrameLayout fl_personal_data;//个人资料
	
	/**
	 * Stays null until the first successful CLIENT_GET reply; click handlers that need the user id
	 * must check it first.
	 */
	private UserInfo user;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_shezhi);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		// The profile arrives later through callBackForServerSuccess, so the views stay as laid
		// out until then.
		clientGet();
		// tv_catch_size is assigned only in findView, so that must have run by this point or this
		// line fails with a null reference.
		tv_catch_size.setText(String.valueOf(BaseUtil.bytes2kb(XtomImageCache.getInstance(
				getActivity()).getCacheSize())));
	}

	/**
	 * Requires user to be set; called only from the success callback after user is assigned.
	 */
	private void setIcon()
	{
		try {
			// An avatar string that cannot be parsed as a URL throws MalformedURLException, and
			// the catch shows the default bg_icon instead of loading anything.
			URL url = new URL(user.getAvatar());
			imageWorker.loadImage(new ImageTask(iv_icon, url, getActivity()));
		} catch (MalformedURLException e) {
			iv_icon.setImageResource(R.drawable.bg_icon);
		}
	}
	
	/**
	 * Requires user to be set. Each field gets the server value, or an empty string when isNull
	 * reports it missing, so a refresh clears stale text.
	 */
	private void setContent()
	{
		if(!isNull(user.getNickname()))
		{
			tv_name.setText(user.getNickname());
		}else
		{
			tv_name.setText("");
		}
		
		if(!isNull(user.getCompany_name()))
		{
			tv_company.setText(user.getCompany_name());
		}else
		{
			tv_company.setText("");
		}
		
		if(!isNull(user.getSex()))
		{
			tv_gender.setText(user.getSex());
		}else
		{
			tv_gender.setText("");
		}
		
		if(!isNull(user.getAge()))
		{
			tv_age.setText(user.getAge());
		}else
		{
			tv_age.setText("");
		}
		
		// Unlike the other fields, a missing marriage value leaves the previous text in place
		// rather than clearing it.
		if(!isNull(user.getMarrage()))
		{
			// Only the exact string "0" means unmarried; any other non-empty value, for example
			// "1" or "2", shows married.
			if(user.getMarrage().equals("0"))
			{
				tv_marriage.setText("未婚");
			}
			else
			{
				tv_marriage.setText("已婚");
			}
		}
		
		if(!isNull(user.getSelfsign()))
		{
			tv_signature.setText(user.getSelfsign());
		}else
		{
			tv_signature.setText("");
		}
		
		if(!isNull(user.getFollow_count()))
		{
			tv_follow.setText(user.getFollow_count());
		}else
		{
			tv_follow.setText("");
		}
		
		if(!isNull(user.getFans_count()))
		{
			tv_fans.setText(user.getFans_count());
		}else
		{
			tv_fans.setText("");
		}
		
		
	}
	
	/**
	 * Avatar loader for imageWorker that shows bg_icon while loading and again on failure, so the
	 * view never stays blank or shows an old image.
	 */
	private class ImageTask extends XtomImageTask
	{
		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}
	
		@Override
		public void beforeload(){
			imageView.setImageResource(R.drawable.bg_icon);
		}
		
		@Override
		public void failed(){
			log_w("Get image " + path + " failed!!!");
			imageView.setImageResource(R.drawable.bg_icon);
		}
	}
	
	/**
	 * Shows the progress bar while a request runs; callAfterDataBack hides it again.
	 */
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
		// Only CLIENT_GET replies are handled; any other request type is ignored.
		switch (information) {
		case CLIENT_GET:
			layout.refreshSuccess();
			@SuppressWarnings("unchecked")
			HemaArrayResult<UserInfo> bResult = (HemaArrayResult<UserInfo>) baseResult;
			// Takes index 0 as the current user, so the reply must hold at least one object or
			// get(0) throws.
			this.user = bResult.getObjects().get(0);
			// Shares the fresh profile app-wide before the views are updated.
			BaseApplication.getInstance().setUserInfo(user);
			this.setIcon();
			setContent();

			break;

		default:
			break;
		}
	}

	/**
	 * Server-side failures leave user and the views as they were and only stop the refresh and
	 * load-more indicators.
	 */
	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {
		if (layout != null) {
			layout.refreshSuccess();
			layout.loadmoreSuccess();
		}
	}

	/**
	 * Network or parse failures get the same handling: indicators stop and the old data stays.
	 */
	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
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
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_company = (TextView) findViewById(R.id.tv_company);
		tv_gender = (TextView) findViewById(R.id.tv_gender);
		tv_age = (TextView) findViewById(R.id.tv_age);
		tv_marriage = (TextView) findViewById(R.id.tv_marriage);
		tv_signature = (TextView) findViewById(R.id.tv_signature);
		tv_follow = (TextView) findViewById(R.id.tv_follow);
		tv_fans = (TextView) findViewById(R.id.tv_fans);
		iv_icon = (ImageView) findViewById(R.id.iv_icon);
		tv_catch_size = (TextView) findViewById(R.id.tv_catch_size);
		fl_my_company = (FrameLayout) findViewById(R.id.fl_my_company);
		fl_invitation_join = (FrameLayout) findViewById(R.id.fl_invitation_join);
		fl_account_manage = (FrameLayout) findViewById(R.id.fl_account_manage);
		fl_complaint_suggest = (FrameLayout) findViewById(R.id.fl_complaint_suggest);
		fl_about_qilin = (FrameLayout) findViewById(R.id.fl_about_qilin);
		fl_clean_cache = (FrameLayout) findViewById(R.id.fl_clean_cache);
		fl_personal_dynamics = (FrameLayout) findViewById(R.id.fl_personal_dynamics);
		ll_follow = (LinearLayout) findViewById(R.id.ll_follow);
		ll_fans = (LinearLayout) findViewById(R.id.ll_fans);
		fl_personal_data = (FrameLayout) findViewById(R.id.fl_personal_data);
		layout = (XtomRefreshLoadmoreLayout) findViewById(R.id.refreshLoadmoreLayout);
		progressBar = (ProgressBar) findViewById(R.id.progressbar);
	}

	@Override
	protected void setListener() {
		// Both title buttons are hidden, so the title text is the only header content.
		button_title_left.setVisibility(View.GONE);
		button_title_right.setVisibility(View.GONE);
		text_title.setText("设置");
		fl_my_company.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), MyCompanyActivity.class));
			}
		});
		
		fl_invitation_join.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), InvitationJoinActivity.class));
			}
		});
		
		fl_account_manage.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AccountManageActivity.class));
			}
		});
		
		fl_complaint_suggest.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), ComplaintSuggestActivity.class));
			}
		});
		
		fl_about_qilin.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), AboutQilinActivity.class));
			}
		});
		
		// Clearing runs in ClearTask so file deletion happens off the main thread.
		fl_clean_cache.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				new ClearTask().execute();
			}
		});
		
		ll_follow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), FollowListActivity.class));
			}
		});
		
		ll_fans.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(getActivity(), FansListActivity.class);
				// Boolean "user" extra is set to true for the fan list; the follow list gets no
				// extra.
				it.putExtra("user", true);
				startActivity(it);
			}
		});
		
		fl_personal_dynamics.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// user info not loaded yet
				if (user == null)
					return;
				Intent it = new Intent(getActivity(), DynamicListActivity.class);
				it.putExtra("id", user.getId());
				startActivity(it);
			}
		});
		
		fl_personal_data.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivity(new Intent(getActivity(), PersonalDataActivity.class));
			}
		});
		
		// Load-more is disabled, so only refresh normally reaches StartListener.
		layout.setOnStartListener(new StartListener());
		layout.setLoadmoreable(false);
	}

	/**
	 * Deletes the image and voice caches in the background between a progress dialog and a
	 * completion dialog, then shows the new cache size.
	 */
	private class ClearTask extends AsyncTask<Void, Void, Void> {

		@Override
		protected void onPreExecute() {
			showProgressDialog("正在清除缓存");
		}

		@Override
		protected Void doInBackground(Void... params) {
			// Deletion happens in doInBackground, off the main thread, because it touches files.
			XtomImageCache.getInstance(getActivity()).deleteCache();
			XtomVoicePlayer player = XtomVoicePlayer.getInstance(getActivity());
			player.deleteCache();
			// The player is released after its cache is deleted.
			player.release();
			return null;
		}

		@Override
		protected void onPostExecute(Void result) {
			cancelProgressDialog();
			// Re-reads the size from the cache rather than assuming zero, so any files left behind
			// still count.
			tv_catch_size.setText(String.valueOf(BaseUtil.bytes2kb(XtomImageCache.getInstance(
					getActivity()).getCacheSize())));
			showTextDialog("清除完成");
		}
	}
	
	/**
	 * Requests the profile with the token and id of BaseApplication's getUser_2(). A null return
	 * there would throw here, so a login must exist before this fragment is created.
	 */
	private void clientGet()
	{
		getNetWorker().clientGet(BaseApplication.getInstance().getUser_2().getToken(), BaseApplication.getInstance().getUser_2().getId());
	}
	
	/**
	 * Both callbacks reload the same profile because the screen has no pages to append.
	 */
	private class StartListener implements XtomRefreshLoadmoreLayout.OnStartListener {
		@Override
		public void onStartRefresh(XtomRefreshLoadmoreLayout v) {
			clientGet();
		}

		@Override
		public void onStartLoadmore(XtomRefreshLoadmoreLayout v) {
			clientGet();
		}
	}
	
	/**
	 * EventBus delivers onEventMainThread on the UI thread, so clientGet and the view updates it
	 * leads to run there. Events of type "user" or "company" trigger a reload; every other type is
	 * only logged.
	 */
	public void onEventMainThread(final MsgEvent event){
		String msg= "onEventMainThread收到了消息："+event.getType()+","+event.getMsg();
		log_i(msg);
		if(event.getType().equals("user")||event.getType().equals("company"))
		{
			clientGet();
		}
	}
	
	@Override
	public void onDestroy(){
		// Undoes the register from onCreate, so the bus stops delivering events to a destroyed
		// fragment.
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}
}
