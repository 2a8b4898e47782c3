/*
 * Shows one ad as a web page: getExras reads the url, id and name extras, setListener puts the
 * name in the title, and onCreate loads the url or, when that is empty, the server's ad page for
 * the id.
 */
package com.prinetro.qilin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.view.HemaWebView;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.R;

/**
 * 广告: the ad's page in a web view, its name as the title. The page is the ad's url, or with only
 * an id the server's ad page.
 */
public class AdvertActivity extends BaseActivity {

	private ImageButton button_title_left;
	private TextView text_title;
	private HemaWebView webView;
	private String url;
	private String id;
	private String name;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Before super.onCreate, because findView runs inside it and needs the layout.
		setContentView(R.layout.activity_advert);
		super.onCreate(savedInstanceState);
		// After super.onCreate, once findView has set webView.
		webView.getSettings().setJavaScriptEnabled(true);
		if (isNull(url)) {
			// Needs the INIT answer stored in BaseApplication; with url empty and id "7", the page
			// is sys_web_service followed by webview/parm/indexad?id=7.
			url = BaseApplication.getInstance().getSysInitInfo().getSys_web_service()
					+ "webview/parm/indexad?id=" + id;
		}
		webView.loadUrl(url);
	}

	/**
	 * No requests are made here, so the five callbacks stay empty.
	 */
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
		text_title = (TextView) findViewById(R.id.text_title);
		webView = (HemaWebView) findViewById(R.id.webview);
	}

	@Override
	protected void getExras() {
		url = mIntent.getStringExtra("url");
		id = mIntent.getStringExtra("id");
		name = mIntent.getStringExtra("name");
	}

	@Override
	protected void setListener() {
		// An empty name leaves the layout's own title.
		if (!isNull(name)) {
			text_title.setText(name);
		}
		button_title_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
