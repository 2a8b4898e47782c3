/*
 * Shows a company's name and point from the name, lat and lng extras and, on the button, opens a
 * maps app at that point through an ACTION_VIEW intent. Nothing is fetched from the server, so the
 * network callbacks are empty.
 */
package com.prinetro.qilin.activity;

import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;

/**
 * Stand-in for the map of a company's place: a map is a renderer and a device, so this shows the
 * company's name and coordinates and hands the point to a maps app through a geo: intent.
 */
public class CompanyAddrActivity extends BaseActivity {

	private ImageButton button_title_left;
	private TextView tv_name;
	private TextView tv_location;
	private Button btn_map;
	private String name;
	private String lat;
	private String lng;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_company_addr);
		super.onCreate(savedInstanceState);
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
		tv_name = (TextView) findViewById(R.id.tv_name);
		tv_location = (TextView) findViewById(R.id.tv_location);
		btn_map = (Button) findViewById(R.id.btn_map);
	}

	@Override
	protected void getExras() {
		name = mIntent.getStringExtra("name");
		lat = mIntent.getStringExtra("lat");
		lng = mIntent.getStringExtra("lng");
	}

	@Override
	protected void setListener() {
		tv_name.setText(name);
		// A missing extra appears as the text null in this line; the map button checks the
		// coordinates separately.
		tv_location.setText("纬度 " + lat + "  经度 " + lng);
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		btn_map.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Both coordinates are needed to build the point; without either, no intent is
				// sent.
				if (isNull(lat) || isNull(lng)) {
					showTextDialog("该公司未设置位置");
					return;
				}
				String point = lat + "," + lng;
				// For example, lat 31.2, lng 121.5 and name A B give
				// geo:31.2,121.5?q=31.2,121.5(A%20B). The q part labels the point with the name,
				// which is encoded so spaces or brackets in it cannot break the URI.
				Uri uri = Uri.parse("geo:" + point + "?q=" + point + "(" + Uri.encode(name) + ")");
				try {
					startActivity(new Intent(Intent.ACTION_VIEW, uri));
				} catch (ActivityNotFoundException e) {
					showTextDialog("未找到地图应用");
				}
			}
		});
	}
}
