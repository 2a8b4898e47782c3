/*
 * Moves the account's login to a new phone number through two chained pairs of requests. The code
 * button validates both numbers and sends CLIENT_CHECK for the present one, and its success sends
 * CODE_GET for the new one. The confirm button validates the numbers and the code and sends
 * CODE_VERIFY, and its success sends PHONENUM_RESET with the user's token. The new number is
 * re-read from its field at each step rather than stored. The last success writes it into the
 * in-memory user and the stored username, then finishes after two seconds.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.view.TextDialog;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 更换手机号: 获取验证码 checks the present number (CLIENT_CHECK) and then has a code sent to the new
 * one (CODE_GET); 确定 verifies the code (CODE_VERIFY) and then moves the login to the new number
 * (PHONENUM_RESET). The stored username follows it.
 */
public class PhoneChangeActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private EditText et_old_phone;
	private EditText et_new_phone;
	private EditText et_code;
	private Button btn_code;
	private TextDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_phone_change);
		super.onCreate(savedInstanceState);
	}

	/**
	 * Each token-bearing request reads the token from BaseApplication's current user, so a user
	 * must be set before either button is used.
	 */
	private String token() {
		return BaseApplication.getInstance().getUser_2().getToken();
	}

	/**
	 * Read live at every step: CODE_GET, PHONENUM_RESET and the saved username all take whatever
	 * the field holds when their callback runs.
	 */
	private String newPhone() {
		return et_new_phone.getText().toString().trim();
	}

	/** Checks the two numbers; true when both are there. */
	private boolean checkPhones() {
		// Only emptiness is checked; the two numbers are not compared with each other or checked
		// for format.
		if (isNull(et_old_phone.getText().toString().trim())) {
			showTextDialog("请输入原手机号");
			return false;
		}
		if (isNull(newPhone())) {
			showTextDialog("请输入新手机号");
			return false;
		}
		return true;
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		// CLIENT_CHECK and CODE_GET share the code text, while CODE_VERIFY and PHONENUM_RESET fall
		// to the default text.
		switch ((BaseHttpInformation) netTask.getHttpInformation()) {
		case CLIENT_CHECK:
		case CODE_GET:
			showProgressDialog("正在获取验证码");
			break;
		default:
			showProgressDialog("正在更换手机号");
			break;
		}
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		switch ((BaseHttpInformation) netTask.getHttpInformation()) {
		case CLIENT_CHECK:
			// The check of the present number only gates the code request; a refused check goes to
			// callBackForServerFailed and no code is sent.
			getNetWorker().codeGet(newPhone());
			break;
		case CODE_GET:
			showTextDialog("验证码已发送");
			break;
		case CODE_VERIFY:
			// A verified code leads straight to the reset, and CODE_VERIFY itself shows nothing.
			getNetWorker().phonenumReset(token(), newPhone());
			break;
		case PHONENUM_RESET:
			String mobile = newPhone();
			User user = BaseApplication.getInstance().getUser_2();
			// The user held in BaseApplication is changed in place, so its username and mobile
			// show the new number without a reload.
			user.setUsername(mobile);
			user.setMobile(mobile);
			// LoginActivity reads this key for its automatic login, so it must follow the new
			// number.
			XtomSharedPreferencesUtil.save(mContext, "username", mobile);
			dialog = new TextDialog(mContext);
			dialog.setContent("手机号更换成功");
			dialog.hideView();
			dialog.show();
			// After 2000 ms the dialog closes and the screen finishes; et_code serves only as the
			// view to post on.
			et_code.postDelayed(new Runnable() {

				@Override
				public void run() {
					dialog.cancel();
					finish();
				}
			}, 2000);
			break;
		default:
			break;
		}
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("操作失败，请检查网络");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		et_old_phone = (EditText) findViewById(R.id.et_old_phone);
		et_new_phone = (EditText) findViewById(R.id.et_new_phone);
		et_code = (EditText) findViewById(R.id.et_code);
		btn_code = (Button) findViewById(R.id.btn_code);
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
		btn_code.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (checkPhones()) {
					getNetWorker().clientCheck(token(), et_old_phone.getText().toString().trim());
				}
			}
		});
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The numbers are checked again because confirm can be pressed without fetching a
				// code first.
				if (!checkPhones()) {
					return;
				}
				String code = et_code.getText().toString().trim();
				if (isNull(code)) {
					showTextDialog("请输入验证码");
				} else {
					getNetWorker().codeVerify(newPhone(), code);
				}
			}
		});
	}
}
