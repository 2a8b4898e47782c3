/*
 * Changes the logged-in user's password. The title's right button checks that the old password,
 * the new one and its repeat are all non-empty and that the two new entries match, then sends
 * PASSWORD_SAVE with the token of BaseApplication's user. This screen sends only that one request,
 * so the callbacks never check its type. On success the new password replaces the stored one, and
 * after two seconds the message closes and the screen finishes; refusals and network failures only
 * show a message.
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
import com.prinetro.qilin.R;
import com.prinetro.qilin.view.TextDialog;

import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 修改密码 (PASSWORD_SAVE): the old password, the new one twice. The stored password follows, so
 * the next automatic login still works.
 */
public class PasswordSaveActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button button_title_right;
	private EditText et_old;
	private EditText et_new;
	private EditText et_repeat;
	private TextDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_password_save);
		super.onCreate(savedInstanceState);
	}

	@Override
	protected void callBeforeDataBack(HemaNetTask netTask) {
		showProgressDialog("正在修改密码");
	}

	@Override
	protected void callAfterDataBack(HemaNetTask netTask) {
		cancelProgressDialog();
	}

	@Override
	protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
		// The new password is read from the field again when success arrives, not captured at send
		// time, so text edited in between is what gets saved.
		XtomSharedPreferencesUtil.save(mContext, "password", et_new.getText().toString());
		dialog = new TextDialog(mContext);
		dialog.setContent("密码修改成功");
		dialog.hideView();
		dialog.show();
		// After 2000 ms the dialog is cancelled and the activity finishes; et_old serves only as
		// the view whose message queue runs the delayed task.
		et_old.postDelayed(new Runnable() {

			@Override
			public void run() {
				dialog.cancel();
				finish();
			}
		}, 2000);
	}

	@Override
	protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
		showTextDialog(baseResult.getMsg());
	}

	@Override
	protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
		showTextDialog("修改密码失败");
	}

	@Override
	protected void findView() {
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		button_title_right = (Button) findViewById(R.id.button_title_right);
		et_old = (EditText) findViewById(R.id.et_old);
		et_new = (EditText) findViewById(R.id.et_new);
		et_repeat = (EditText) findViewById(R.id.et_repeat);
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
				// Nothing is trimmed here, and the checks report one message in this order: for
				// example, an empty old password is reported even when the two new entries also
				// differ.
				String old = et_old.getText().toString();
				String password = et_new.getText().toString();
				if (isNull(old)) {
					showTextDialog("请输入原密码");
				} else if (isNull(password)) {
					showTextDialog("请输入新密码");
				} else if (isNull(et_repeat.getText().toString())) {
					showTextDialog("请再次输入新密码");
				} else if (!password.equals(et_repeat.getText().toString())) {
					showTextDialog("两次输入的新密码不一致");
				} else {
					// getUser_2() is dereferenced directly, so a user must already be set in
					// BaseApplication.
					getNetWorker().passwordSave(BaseApplication.getInstance().getUser_2().getToken(),
							old, password);
				}
			}
		});
	}
}
