/*
 * Hosts the app's main screen: a bottom radio group picks which top-level fragment is visible in
 * one content frame, and toogleFragment keeps at most one instance of each fragment class, hiding
 * all the others. onCreate registers a receiver for push message broadcasts, starts the push
 * service with a second receiver that saves device ids to the server, then opens the message tab
 * or the home fragment depending on the launch extra. Location runs only between onStart and
 * onStop, and onDestroy unregisters both receivers. Back is consumed by a double-press timer that
 * builds an exit confirmation dialog.
 */
package com.prinetro.qilin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.KeyEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;

import cn.sharesdk.framework.ShareSDK;

import com.baidu.android.pushservice.PushManager;
import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragmentActivity;
import com.prinetro.qilin.BaseLocation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.fragment.LTongchengFragment;
import com.prinetro.qilin.fragment.LTonglouFragment;
import com.prinetro.qilin.fragment.LouneiFragment;
import com.prinetro.qilin.fragment.QilinIFragment;
import com.prinetro.qilin.fragment.ShezhiFragment;
import com.prinetro.qilin.fragment.XiaoxiFragment;
import com.prinetro.qilin.fragment.YichaFragment;
import com.prinetro.qilin.model.MsgEvent;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.push.PushUtils;
import com.prinetro.qilin.util.Utils;
import com.prinetro.qilin.view.ButtonDialog;

import de.greenrobot.event.EventBus;

import java.util.List;

public class MainActivity extends BaseFragmentActivity {

	private RadioGroup radioGroup;
	private RadioButton rb_yicha, rb_msg;
	private BaseApplication application;
	/**
	 * Registered in registerDeviceReceiver and unregistered in unregisterPushReceiver when push
	 * stops.
	 */
	private DeviceReceiver receiver;
	/**
	 * Badge container made visible when a push message arrives; only setGone hides it again.
	 */
	private FrameLayout fl_msg;
	private NoticeReceiver noticeReceiver;
	/**
	 * Time of the last back press that started the two-second window; 0 until the first press.
	 */
	private long mExitTime;
	/**
	 * isMsgFragment is true only while the LouneiFragment tab is selected; onKeyDown reads it to
	 * decide whether to hide the send areas of its child fragments.
	 */
	private boolean isMsg, isMsgFragment=false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_main);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		register();
		ShareSDK.initSDK(this);
		startPush();
		// isMsg holds the value getExras reads from the launch intent; when false the home
		// fragment is shown without changing the checked button.
		if (isMsg) {
			showMsg();
		} else {
			toogleFragment(QilinIFragment.class);
		}

	}

	@Override
	public void onStart() {
		super.onStart();
		// Started here and stopped in onStop, so location updates run only while the activity is
		// visible.
		BaseLocation.getInstance().startLocation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		ShareSDK.stopSDK(this);
		stopPush();
		// Pairs with register() in onCreate; stopPush has already unregistered the device
		// receiver.
		unregisterReceiver(noticeReceiver);
	}

	@Override
	protected void onStop() {
		BaseLocation.getInstance().stopLocation();
		super.onStop();
	}

	@Override
	protected boolean onKeyBack() {
		// Sends the whole task to the background instead of finishing the activity.
		moveTaskToBack(false);
		return true;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {

	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask,
			HemaBaseResult baseResult) {

	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {

	}

	@Override
	protected void findView() {
		radioGroup = (RadioGroup) findViewById(R.id.radiogroup);
		rb_yicha = (RadioButton) findViewById(R.id.radiobutton3);
		rb_msg = (RadioButton) findViewById(R.id.radiobutton2);
		fl_msg = (FrameLayout) findViewById(R.id.fl_msg);
	}

	@Override
	protected void getExras() {
		isMsg = mIntent.getBooleanExtra("isMsg", false);
	}

	@Override
	protected void setListener() {
		radioGroup.setOnCheckedChangeListener(new OnTabListener());

	}

	public void showYicha() {
		// If the tab listener is already set and the button changes state, it calls toogleFragment
		// for the same class too; the tag lookup makes the second call reuse that instance.
		rb_yicha.setChecked(true);
		toogleFragment(YichaFragment.class);
	}

	public void showMsg() {
		rb_msg.setChecked(true);
		toogleFragment(XiaoxiFragment.class);
	}

	private class OnTabListener implements RadioGroup.OnCheckedChangeListener {

		@Override
		public void onCheckedChanged(RadioGroup group, int checkedId) {
			switch (checkedId) {
			case R.id.radiobutton0:
				toogleFragment(QilinIFragment.class);
				isMsgFragment=false;
				break;
			case R.id.radiobutton1:
				toogleFragment(LouneiFragment.class);
				// Only the LouneiFragment tab sets this flag.
				isMsgFragment=true;
				break;
			case R.id.radiobutton2:
				toogleFragment(XiaoxiFragment.class);
				isMsgFragment=false;
				break;
			case R.id.radiobutton3:
				toogleFragment(YichaFragment.class);
				isMsgFragment=false;
				break;
			case R.id.radiobutton4:
				toogleFragment(ShezhiFragment.class);
				isMsgFragment=false;
				break;

			default:
				break;
			}

		}
	};

	/**
	 * 切换Fragment
	 * 
	 * @param clazz
	 *            一级Fragment
	 */
	public void toogleFragment(Class<? extends Fragment> clazz) {
		FragmentManager manager = getSupportFragmentManager();
		// The class name is the tag, so each fragment class has at most one instance here and
		// later calls find and reuse it instead of creating another. An add still pending from an
		// earlier call is carried out first, so that it is found too.
		manager.executePendingTransactions();
		String tag = clazz.getName();
		FragmentTransaction transaction = manager.beginTransaction();
		// 隐藏与当前启用无关的Fragment
		Fragment fragment = manager.findFragmentByTag(tag);
		if (fragment == null) {
			try {
				// Reflection needs each fragment class to have an accessible no-argument
				// constructor.
				fragment = clazz.newInstance();
				transaction.add(R.id.content_frame, fragment, tag);
			} catch (Exception e) {

			}
		}
		// A fragment added in this transaction is not in this list yet, so only fragments from
		// earlier calls are hidden, which leaves just the target visible.
		List<Fragment> fragments = manager.getFragments();
		if (fragments != null) {
			for (Fragment f : fragments) {
				if (!f.equals(fragment)) {
					transaction.hide(f);
				}
			}
		}
		transaction.show(fragment); // 显示对应Fragment
		// commit is asynchronous; executePendingTransactions at the start of the next call is what
		// makes the new fragment findable.
		transaction.commit();
	}

	/**
	 * 获取一级Fragment
	 * 
	 * @param clazz
	 *            一级Fragment
	 * @return 目标Fragment
	 */
	public Fragment getFragment(Class<? extends Fragment> clazz) {
		FragmentManager manager = getSupportFragmentManager();
		String tag = clazz.getName();
		// Returns null for a tab that has never been shown.
		return manager.findFragmentByTag(tag);
	}

	/**
	 * 获取LouneiFragment下的二级Fragment
	 * 
	 * @param clazz
	 *            二级Fragment
	 * @return 目标Fragment
	 */
	public Fragment getChildFragment(Class<? extends Fragment> clazz) {
		FragmentManager manager = getSupportFragmentManager();
		// Child fragments are looked up inside LouneiFragment's own child manager, by the child
		// class name as tag; when LouneiFragment has never been added the result is null.
		String tag = LouneiFragment.class.getName();
		Fragment parentFragment = manager.findFragmentByTag(tag);
		Fragment fragment;
		if (parentFragment != null) {
			FragmentManager childManager = parentFragment
					.getChildFragmentManager();
			String childTag = clazz.getName();
			fragment = childManager.findFragmentByTag(childTag);
		} else {
			fragment = manager.findFragmentByTag(tag);
		}
		return fragment;

	}

	/**
	 * 开启push
	 */
	private void startPush() {
		// The device receiver is registered right after push starts, and stopPush undoes both.
		PushManager.startWork(getApplicationContext(), 0,
				Utils.getMetaValue(this, "api_key"));
		registerDeviceReceiver();
	}

	/**
	 * 注册device广播接收器
	 */
	private void registerDeviceReceiver() {
		// The same package-derived action is compared again in DeviceReceiver.onReceive.
		String action = application.getPackageName() + ".device";
		IntentFilter mFilter = new IntentFilter(action);
		receiver = new DeviceReceiver();
		this.registerReceiver(receiver, mFilter);
	}

	/**
	 * 停止push
	 */
	private void stopPush() {
		PushManager.stopWork(getApplicationContext());
		// Clears the stored bind flag so the next start binds again.
		PushUtils.setBind(mContext, false);
		unregisterPushReceiver();
	}

	/**
	 * 注销push广播监听器
	 */
	private void unregisterPushReceiver() {
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
	}

	/**
	 * 广播接收器
	 */
	private class DeviceReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String deviceAction = application.getPackageName() + ".device";
			String action = intent.getAction();
			if (deviceAction.equals(action)) {
				saveDevice();
			}
		}
	}

	/**
	 * 保存客户端推送设备信息
	 */
	public void saveDevice() {
		User user = getApplicationContext().getUser_2();
		// Sends the user token with the push user id and channel id stored by PushUtils.
		getNetWorker().deviceSave(user.getToken(),
				PushUtils.getUserId(mContext), PushUtils.getChannelId(mContext));
	}

	public void showBottomVisibility(boolean isShow) {
		radioGroup.setVisibility(isShow ? View.VISIBLE : View.GONE);
	}

	/**
	 * 应用的返回键事件处理
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		LTongchengFragment  tongchengFragment = (LTongchengFragment) getChildFragment(LTongchengFragment.class);
		LTonglouFragment  tonglouFragment = (LTonglouFragment) getChildFragment(LTonglouFragment.class);
		// This runs for every key, not just back, and only while the LouneiFragment tab is active.
		if(tongchengFragment!=null&&isMsgFragment){
			tongchengFragment.hideSend();
		}
		if(tonglouFragment!=null&&isMsgFragment){
			tonglouFragment.hideSend();
		}
		
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// 两秒内再次按下返回键时弹出退出确认框
			if ((System.currentTimeMillis() - mExitTime) > 2000) {
				mExitTime = System.currentTimeMillis();
			} else {
				final ButtonDialog dialog = new ButtonDialog(mContext);
				dialog.setText("确定退出当前程序?");
				dialog.setLeftButtonText("取消");
				dialog.setRightButtonText("确定");
				// ARGB colour, fully opaque.
				dialog.setButtonTextColor(0xff1091e2);
				dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

					@Override
					public void onRightButtonClick(
							com.prinetro.qilin.view.ButtonDialog dialog) {
						dialog.cancel();
						MainActivity.this.finish();

					}

					@Override
					public void onLeftButtonClick(
							com.prinetro.qilin.view.ButtonDialog dialog) {
						dialog.cancel();

					}
				});
			}
			// The back key is always consumed here, so super.onKeyDown never sees it.
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * 在onCreate中注册NoticeReceiver。
	 */
	private void register() {
		String action = "com.hemaapp.push.msg";
		IntentFilter mFilter = new IntentFilter(action);
		noticeReceiver = new NoticeReceiver();
		this.registerReceiver(noticeReceiver, mFilter);
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// Posted on every new intent, before the extras are read.
		EventBus.getDefault().post(new MsgEvent("Message", "false"));
		isMsg = intent.getBooleanExtra("isMsg", false);
		if (isMsg) {
			showMsg();
		} else {
			// The Yicha extra is checked only when isMsg is false, so isMsg wins if both are set.
			boolean isYiCha = intent.getBooleanExtra("Yicha", false);
			if (isYiCha) {
				showYicha();
			}
		}

	}

	/**
	 * 自定义Receiver继承自BroadcastReceiver
	 */
	private class NoticeReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String realAction = "com.hemaapp.push.msg";
			String action = intent.getAction();
			if (realAction.equals(action)) {
				// A missing type gives -1, which the range check rejects along with any index past
				// isShow.
				int type = intent.getIntExtra("type", -1);
				if (type >= 0 && type < XiaoxiFragment.isShow.length) {

					fl_msg.setVisibility(View.VISIBLE);
					// The static flag records the unread type even when XiaoxiFragment does not
					// exist yet; an existing one is updated at once through showPoint.
					XiaoxiFragment.isShow[type] = true;
					if (getFragment(XiaoxiFragment.class) != null) {
						((XiaoxiFragment) getFragment(XiaoxiFragment.class))
								.showPoint(type, true);
					}
				}

			}
		}
	}

	/**
	 * Hides the badge shown by NoticeReceiver; nothing in this class calls it.
	 */
	public void setGone() {
		fl_msg.setVisibility(View.GONE);
	}

}
