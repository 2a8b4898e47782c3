/*
 * Starts the session for the app. onCreate reads the stored username and password and sends INIT.
 * When INIT succeeds, the init info goes into BaseApplication and login() runs, which either sends
 * CLIENT_LOGIN or reveals the form. The username and password fields serve both the automatic path
 * and the form's button, which overwrites them before retrying. A successful login stores the
 * user, saves the credentials back, opens MainActivity and finishes; a refusal or network failure
 * shows a message and then the form.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaArrayResult;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.SysInitInfo;
import com.prinetro.qilin.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 登录, the launcher: runs INIT, then logs in with the stored username and password, or shows the
 * phone/password form when there are none or they are refused.
 */
public class LoginActivity extends BaseActivity {

	private LinearLayout ll_login;
	private EditText et_username;
	private EditText et_password;
	private Button btn_login;
	private String username;
	private String password;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_login);
		super.onCreate(savedInstanceState);
		// Either value may be absent, for example before any login; login() treats an empty one as
		// a reason to show the form rather than send a request.
		username = XtomSharedPreferencesUtil.get(mContext, "username");
		password = XtomSharedPreferencesUtil.get(mContext, "password");
		// INIT goes out first, and only its success handler calls login(), so no login request is
		// sent before the init info is stored.
		getNetWorker().init();
	}

	/** Logs in with username and password, or shows the form when either is empty. */
	private void login() {
		if (isNull(username) || isNull(password)) {
			showForm();
		} else {
			getNetWorker().clientLogin(username, password);
		}
	}

	private void showForm() {
		ll_login.setVisibility(View.VISIBLE);
		// The phone field is prefilled only while it is empty, so text the user typed survives a
		// refused attempt; the password field is never prefilled.
		if (isNull(et_username.getText().toString()) && !isNull(username)) {
			et_username.setText(username);
		}
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// The task's request type is cast to BaseHttpInformation so it can be switched on; each of
		// the two requests gets its own progress text.
		switch ((BaseHttpInformation) netTask.getHttpInformation()) {
		case INIT:
			showProgressDialog("正在初始化");
			break;
		case CLIENT_LOGIN:
			showProgressDialog("正在登录");
			break;
		default:
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@SuppressWarnings("unchecked")
	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		switch ((BaseHttpInformation) netTask.getHttpInformation()) {
		case INIT:
			// Only the first object of the result list is used, and an empty list would make
			// get(0) throw.
			SysInitInfo info = ((HemaArrayResult<SysInitInfo>) baseResult).getObjects().get(0);
			BaseApplication.getInstance().setSysInitInfo(info);
			login();
			break;
		case CLIENT_LOGIN:
			// As with INIT, only the first returned user is taken.
			User user = ((HemaArrayResult<User>) baseResult).getObjects().get(0);
			BaseApplication.getInstance().setUser(user);
			// QilinIFragment.login() logs in again with these.
			XtomSharedPreferencesUtil.save(mContext, "username", username);
			XtomSharedPreferencesUtil.save(mContext, "password", password);
			// MainActivity is started before finish(), so going back from MainActivity does not
			// return to this screen.
			startActivity(new Intent(mContext, MainActivity.class));
			finish();
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		// Refusals of both INIT and CLIENT_LOGIN land here, and the form lets the user retry with
		// other details.
		showTextDialog(baseResult.getMsg());
		showForm();
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		// Any request other than INIT is reported as a login failure.
		if (netTask.getHttpInformation() == BaseHttpInformation.INIT) {
			showTextDialog("初始化失败，请检查网络");
		} else {
			showTextDialog("登录失败，请检查网络");
		}
		showForm();
	}

	@Override
	protected void findView() {
		ll_login = (LinearLayout) findViewById(R.id.ll_login);
		et_username = (EditText) findViewById(R.id.et_username);
		et_password = (EditText) findViewById(R.id.et_password);
		btn_login = (Button) findViewById(R.id.btn_login);
	}

	@Override
	protected void getExras() {
	}

	@Override
	protected void setListener() {
		btn_login.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The phone number is trimmed but the password is not, so spaces in a password are
				// kept.
				String name = et_username.getText().toString().trim();
				String pass = et_password.getText().toString();
				if (isNull(name)) {
					showTextDialog("请输入手机号");
				} else if (isNull(pass)) {
					showTextDialog("请输入密码");
				} else {
					// The typed values replace the fields, so a later success saves these values,
					// and an INIT success that follows logs in with them.
					username = name;
					password = pass;
					// A failed INIT is run again first; its success then logs in.
					if (BaseApplication.getInstance().getSysInitInfo() == null) {
						getNetWorker().init();
					} else {
						login();
					}
				}
			}
		});
	}
}
