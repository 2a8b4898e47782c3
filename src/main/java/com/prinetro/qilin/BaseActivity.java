package com.prinetro.qilin;

import xtom.frame.XtomActivityManager;
import xtom.frame.image.load.XtomImageWorker;
import xtom.frame.util.XtomSharedPreferencesUtil;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.KeyEvent;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.HemaNetWorker;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.view.TextDialog;

/**
 * Base of the app's screens. The subclass sets its layout and then calls super.onCreate, which
 * sets mContext and mIntent and then calls getExras, findView and setListener. Its helpers are
 * shared with BaseFragment, which reaches them through its activity.
 */
public abstract class BaseActivity extends FragmentActivity {

	protected Activity mContext;
	protected Intent mIntent;
	/** Public, as adapters read it from their activity. */
	public XtomImageWorker imageWorker;
	private BaseNetWorker netWorker;
	private ProgressDialog progressDialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		XtomActivityManager.add(this);
		mContext = this;
		mIntent = getIntent();
		imageWorker = new XtomImageWorker(this);
		getExras();
		findView();
		setListener();
	}

	@Override
	protected void onDestroy() {
		cancelProgressDialog();
		XtomActivityManager.remove(this);
		super.onDestroy();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK && onKeyBack()) {
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * The back key. Returns true when handled; by default the screen closes as usual.
	 */
	protected boolean onKeyBack() {
		return false;
	}

	@Override
	public BaseApplication getApplicationContext() {
		return (BaseApplication) super.getApplicationContext();
	}

	/**
	 * The worker of this screen: its answers come back to the five callbacks below.
	 */
	public BaseNetWorker getNetWorker() {
		if (netWorker == null) {
			netWorker = new BaseNetWorker(this);
			netWorker.setOnTaskExecuteListener(new HemaNetWorker.OnTaskExecuteListener() {
				public void onPreExecute(HemaNetTask task) {
					callBeforeDataBack(task);
				}

				public void onPostExecute(HemaNetTask task) {
					callAfterDataBack(task);
				}

				public void onServerSuccess(HemaNetTask task, HemaBaseResult result) {
					callBackForServerSuccess(task, result);
				}

				public void onServerFailed(HemaNetTask task, HemaBaseResult result) {
					callBackForServerFailed(task, result);
				}

				public void onExecuteFailed(HemaNetTask task, int failedType) {
					callBackForGetDataFailed(task, failedType);
				}
			});
		}
		return netWorker;
	}

	public void showTextDialog(String text) {
		TextDialog dialog = new TextDialog(this);
		dialog.setContent(text);
		dialog.hideView();
		dialog.show();
	}

	public void showProgressDialog(String text) {
		if (progressDialog == null) {
			progressDialog = new ProgressDialog(this);
			progressDialog.setCancelable(false);
		}
		progressDialog.setMessage(text);
		progressDialog.show();
	}

	public void cancelProgressDialog() {
		if (progressDialog != null) {
			progressDialog.dismiss();
		}
	}

	public boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	public void log_i(String msg) {
		Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}

	/** The city, city id and district chosen in the easy query, kept in the preferences. */
	public String getCityName() {
		return XtomSharedPreferencesUtil.get(this, "city_name");
	}

	public String getCityId() {
		return XtomSharedPreferencesUtil.get(this, "city_id");
	}

	public String getDistrictName() {
		return XtomSharedPreferencesUtil.get(this, "district_name");
	}

	public void saveCityName(String name) {
		XtomSharedPreferencesUtil.save(this, "city_name", name);
	}

	public void saveCityId(String id) {
		XtomSharedPreferencesUtil.save(this, "city_id", id);
	}

	public void saveDistrictName(String name) {
		XtomSharedPreferencesUtil.save(this, "district_name", name);
	}

	/** 网络请求之前 */
	protected abstract void callBeforeDataBack(HemaNetTask netTask);

	/** 数据请求之后, whatever the outcome */
	protected abstract void callAfterDataBack(HemaNetTask netTask);

	/** 服务器返回成功 */
	protected abstract void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult);

	/** 服务器返回失败: getMsg() holds the server's message */
	protected abstract void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult);

	/** 网络请求失败: no answer, or one that can't be read */
	protected abstract void callBackForGetDataFailed(HemaNetTask netTask, int failedType);

	protected abstract void findView();

	protected abstract void getExras();

	protected abstract void setListener();
}
