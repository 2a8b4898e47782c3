/*
 * Shows the about-us page as a title bar over a HemaWebView, which loads a page under the
 * web-service root held in BaseApplication's SysInitInfo. The screen starts no network tasks, so
 * all the HemaNetTask callbacks are empty.
 */
package com.prinetro.qilin.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.hemaapp.hm_FrameWork.view.HemaWebView;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.SysInitInfo;

public class AboutQilinActivity extends BaseActivity {

	private TextView titleText;
	private ImageButton titleLeft;
	private Button titleRight;
	private HemaWebView serviceText;

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void onCreate(Bundle savedInstanceState) {

		// The layout is set before super.onCreate. serviceText is assigned only in findView but is
		// used right after super.onCreate, so these lines rely on BaseActivity.onCreate calling
		// findView once the views exist.
		setContentView(R.layout.activity_about_qilin);
		super.onCreate(savedInstanceState);
		serviceText.getSettings().setJavaScriptEnabled(true);
		serviceText.requestFocus();
		BaseApplication application = BaseApplication.getInstance();
		SysInitInfo infoCenter = application.getSysInitInfo();
		// The page path is appended with no separator, so sys_web_service must end with a slash.
		String url = infoCenter.getSys_web_service() + "webview/parm/aboutus";
		serviceText.loadUrl(url);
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
		titleText = (TextView) this.findViewById(R.id.text_title);
		titleLeft = (ImageButton) this.findViewById(R.id.button_title_left);
		titleRight = (Button) this.findViewById(R.id.button_title_right);
		serviceText = (HemaWebView) this.findViewById(R.id.service);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		titleText.setText("关于企邻");
		titleLeft.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		// The right title button has no role here; GONE also frees its layout space.
		titleRight.setVisibility(View.GONE);
	}

}
