/*
 * Account management screen: its rows open the phone-change and password-change screens, and its
 * exit button builds a confirmation dialog that sends a logout request with the current user's
 * token. The request's progress and outcome come back through the base activity's network
 * callbacks. On success, the saved username and password are cleared, a notice is shown for two
 * seconds, then every managed activity is finished and the login screen is started. On failure, a
 * message dialog is shown instead.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.TextDialog;

import xtom.frame.XtomActivityManager;
import xtom.frame.util.XtomSharedPreferencesUtil;

/**
 * 账户管理的activity
 *
 */
public class AccountManageActivity extends BaseActivity {
    private FrameLayout fl_chage_phone;
    private FrameLayout fl_chage_password;
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private Button btn_exit;
    private BaseApplication application;
    /**
     * Kept as a field so the delayed task posted after a successful logout can still reach and
     * cancel the notice dialog.
     */
    private TextDialog dialog;

    @SuppressWarnings("deprecation")
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_account_manage);
        super.onCreate(savedInstanceState);
        // The application instance supplies the logged-in user whose token is sent with the logout
        // request.
        application = BaseApplication.getInstance();
    }

    @Override
    protected void getExras() {
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // The task's request type decides the progress text; only the logout request gets one,
        // other types fall through with nothing shown.
        BaseHttpInformation information = (BaseHttpInformation) netTask
                .getHttpInformation();
        switch (information) {
            case CLIENT_LOGINOUT:
                showProgressDialog("正在退出登录");
                break;

            default:
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        // Runs for every finished request, so the progress dialog is dismissed whether the call
        // succeeded or failed.
        cancelProgressDialog();
    }

    @Override
    protected void callBackForServerSuccess(
            HemaNetTask netTask, HemaBaseResult baseResult) {

        // Both stored credentials are overwritten with empty strings.
        XtomSharedPreferencesUtil.save(mContext, "username", "");
        XtomSharedPreferencesUtil.save(mContext, "password", "");
        dialog = new TextDialog(mContext);
        dialog.setContent("退出登录成功");
        dialog.hideView();
        dialog.show();
        // The post on the title view runs the Runnable on the UI thread after 2000 ms, leaving the
        // notice visible that long.
        text_title.postDelayed(new Runnable() {

            @Override
            public void run() {
                if (dialog != null) {
                    dialog.cancel();
                }
                // All tracked activities, this one included, are finished before the login screen
                // is started, so the new screen is not among those closed.
                XtomActivityManager.finishAll();
                startActivity(new Intent(mContext, LoginActivity.class));
            }
        }, 2000);
    }

    @Override
    protected void callBackForServerFailed(
            HemaNetTask netTask, HemaBaseResult baseResult) {
        // The server's own message is shown when it answers but reports an error.
        showTextDialog(baseResult.getMsg());
    }

    @Override
    protected void callBackForGetDataFailed(
            HemaNetTask netTask, int failedType) {
        // failedType is ignored; any request or transport failure gets the same logout-failed
        // text.
        showTextDialog("退出登录失败");
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) this
                .findViewById(R.id.button_title_left);
        button_title_right = (Button) this
                .findViewById(R.id.button_title_right);
        text_title = (TextView) this.findViewById(R.id.text_title);
        fl_chage_phone = (FrameLayout) this.findViewById(R.id.fl_chage_phone);
        fl_chage_password = (FrameLayout) this
                .findViewById(R.id.fl_chage_password);
        btn_exit = (Button) this.findViewById(R.id.btn_exit);
    }

    @Override
    protected void setListener() {
        // Title text and right-button visibility are set here as well as the click handlers.
        text_title.setText("账户管理");
        button_title_right.setVisibility(View.GONE);
        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                finish();
            }
        });
        fl_chage_password.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PasswordSaveActivity.class));
            }
        });
        fl_chage_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(mContext, PhoneChangeActivity.class));
            }
        });
        btn_exit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                alertDialog();
            }
        });
    }

    /**
     * 展示alert
     *
     */
    private void alertDialog() {
        ButtonDialog dialog = new ButtonDialog(mContext);
        dialog.setText("确定退出当前登录?");
        dialog.setLeftButtonText("取消");
        dialog.setRightButtonText("确定");
        // ARGB value with a fully opaque alpha byte.
        dialog.setButtonTextColor(0xff1091e2);
        dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

            @Override
            public void onRightButtonClick(ButtonDialog dialog) {
                dialog.cancel();
                // The dialog is cancelled first, then the logout request goes out; its result
                // arrives through the callbacks above.
                getNetWorker().clientLoginout(application.getUser_2().getToken());
            }

            @Override
            public void onLeftButtonClick(ButtonDialog dialog) {
                // Cancelling only closes the dialog; no request is sent.
                dialog.cancel();
            }
        });
    }


}
