/*
 * Fills three editable fields with the address, latitude and longitude last stored in preferences.
 * When no latitude is stored, it starts a location request and refills the fields when the
 * location broadcast arrives. The confirm button checks the fields and returns them to the caller.
 * The receiver is registered in onCreate only when needed and unregistered in onDestroy.
 */
package com.prinetro.qilin.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseLocation;
import com.prinetro.qilin.R;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * Stand-in for picking an address on a map: a map is a renderer and a device, so this offers the
 * located address and point (BaseLocation, through the "address", "lat", "lng" preferences) to
 * edit, and returns address, lat and lng with RESULT_OK as NewBuildAddressActivity reads them.
 */
public class GetAddressByMapActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private EditText et_address;
	private EditText et_lat;
	private EditText et_lng;
	/**
	 * Null unless a location request was started; onDestroy unregisters it only then.
	 */
	private Receiver receiver;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_get_address_by_map);
		super.onCreate(savedInstanceState);
		// Runs before the check below, which reads the latitude it has just filled in.
		showLocation();
		// Without a stored point yet, the next fix fills the fields.
		if (isNull(et_lat.getText().toString())) {
			receiver = new Receiver();
			// Listens for the broadcast named after the package with .location appended, then asks
			// BaseLocation for a location.
			registerReceiver(receiver, new IntentFilter(getPackageName() + ".location"));
			BaseLocation.getInstance().startLocation();
		}
	}

	private void showLocation() {
		et_address.setText(XtomSharedPreferencesUtil.get(mContext, "address"));
		et_lat.setText(XtomSharedPreferencesUtil.get(mContext, "lat"));
		et_lng.setText(XtomSharedPreferencesUtil.get(mContext, "lng"));
	}

	@Override
	protected void onDestroy() {
		// Unregistering a receiver that was never registered throws, hence the null check.
		if (receiver != null) {
			unregisterReceiver(receiver);
		}
		super.onDestroy();
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		et_address = (EditText) findViewById(R.id.et_address);
		et_lat = (EditText) findViewById(R.id.et_lat);
		et_lng = (EditText) findViewById(R.id.et_lng);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String address = et_address.getText().toString().trim();
				String lat = et_lat.getText().toString().trim();
				String lng = et_lng.getText().toString().trim();
				// Values are trimmed and all three are required; lat and lng are not parsed, so
				// any non-empty text passes.
				if (isNull(address)) {
					showTextDialog("请输入详细地址");
				} else if (isNull(lat) || isNull(lng)) {
					showTextDialog("请输入经纬度");
				} else {
					Intent it = new Intent();
					it.putExtra("address", address);
					it.putExtra("lat", lat);
					it.putExtra("lng", lng);
					setResult(RESULT_OK, it);
					finish();
				}
			}
		});
	}

	private class Receiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Once the latitude field holds text, whether from a location or typed in, later
			// broadcasts leave all three fields alone.
			if (isNull(et_lat.getText().toString())) {
				showLocation();
			}
		}
	}
}
