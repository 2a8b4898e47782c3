/*
 * Lets the user pick a building address either on a map or from the phone's location, and returns
 * the address, lat and lng to the caller as a RESULT_OK result before closing. The map button
 * starts GetAddressByMapActivity with request code 100, and onActivityResult copies that screen's
 * extras into the result. Tapping the location label starts BaseLocation; a receiver registered in
 * onCreate and unregistered in onDestroy waits for the "<package>.location" broadcast and builds
 * the result from shared preferences. The network callbacks are empty because this screen makes no
 * requests.
 */
package com.prinetro.qilin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseLocation;
import com.prinetro.qilin.R;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 详细地址
 * 
 */
public class NewBuildAddressActivity extends BaseActivity {

	/**
	 * 标题栏左侧按钮
	 */
	private ImageButton button_title_left;

	/**
	 * 标题栏右侧按钮
	 */
	private Button button_title_right;

	/**
	 * 标题
	 */
	private TextView text_title;

	/**
	 * 定位
	 */
	private TextView tv_location;

	private BaseApplication application;

	/**
	 * Created and registered in onCreate and unregistered in onDestroy; it must stay the same
	 * instance for unregisterReceiver to match.
	 */
	private Receiver receiveBroadCast;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_address);
		super.onCreate(savedInstanceState);
		application = BaseApplication.getInstance();
		registerReceiver();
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
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		text_title = (TextView) findViewById(R.id.text_title);
		tv_location = (TextView) findViewById(R.id.tv_location);
	}

	@Override
	protected void getExras() {

	}

	@Override
	protected void setListener() {
		text_title.setText("详细地址");
		button_title_right.setText("地图");
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(mContext,
						GetAddressByMapActivity.class), 100);
			}
		});

		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				NewBuildAddressActivity.this.finish();
			}
		});

		tv_location.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Location only starts while the label shows its idle text; once it reads
				// "正在定位中......" further taps are ignored, so location is not started twice.
				if (tv_location.getText().toString().equals("手机定位地址")) {
					tv_location.setText("正在定位中......");
					BaseLocation.getInstance().startLocation();
				}
			}
		});
	}

	private void registerReceiver() {
		receiveBroadCast = new Receiver();
		IntentFilter filter = new IntentFilter();
		// The action is built from the package name and must match the check in onReceive.
		filter.addAction(application.getPackageName() + ".location");
		registerReceiver(receiveBroadCast, filter);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unregisterReceiver(receiveBroadCast);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only request 100 with RESULT_OK is handled; on a cancel data may be null, and the screen
		// simply stays open.
		if (requestCode == 100 && resultCode == RESULT_OK) {
			// This intent only carries the result back through setResult; its target class does
			// not start anything.
			Intent it = new Intent(mContext, AddBuildActivity.class);
			it.putExtra("address", data.getStringExtra("address"));
			it.putExtra("lat", data.getStringExtra("lat"));
			it.putExtra("lng", data.getStringExtra("lng"));
			mContext.setResult(RESULT_OK, it);
			finish();
		}
	}

	public class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The address and coordinates are read from shared preferences, not from the
			// broadcast's extras, and are passed on under the same keys the map path uses.
			if (action.equals(application.getPackageName() + ".location")) {
				Intent it = new Intent(mContext, AddBuildActivity.class);
				it.putExtra("address",
						XtomSharedPreferencesUtil.get(mContext, "address"));
				it.putExtra("lat", XtomSharedPreferencesUtil.get(mContext, "lat"));
				it.putExtra("lng", XtomSharedPreferencesUtil.get(mContext, "lng"));
				mContext.setResult(RESULT_OK, it);
				finish();
			}
		}
	}
}
