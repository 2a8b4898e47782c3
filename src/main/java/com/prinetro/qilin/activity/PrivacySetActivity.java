/*
 * Activity that lets the user choose, for nine profile items, whether each is shown, by tying each
 * item to one checkbox. It fills the checkboxes from the cached user object's *_v fields: "0"
 * means checked and any other value means unchecked. Tapping a row flips its checkbox, and the
 * save button sends all nine states as "0"/"1" with the user's token. Only when the server accepts
 * the PRIVACY_SAVE request are the same values written back into the cached user. A confirmation
 * dialog then shows and the screen closes after 2000 ms.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.TextDialog;

/**
 * 隐私设置页面
 *
 */
public class PrivacySetActivity extends BaseActivity {

    private BaseApplication application;
    /**
     * Cached user object read in onCreate; its nine *_v fields are overwritten only on a
     * successful save.
     */
    private User user;
    private LinearLayout ll_name, ll_age, ll_gender, ll_emotion_state, ll_position, ll_hometown, ll_school,
            ll_pinche, ll_jinyue;
    private CheckBox cb_name, cb_age, cb_gender, cb_emotion_state, cb_position, cb_hometown, cb_school,
            cb_pinche, cb_jinyue;
    /**
     * Success dialog, kept as a field so cancelRunnable can close it later.
     */
    private TextDialog dialog;
    /**
     * Posted 2000 ms after a successful save; it closes the success dialog, then finishes the
     * activity.
     */
    private Runnable cancelRunnable = new Runnable() {

        @Override
        public void run() {
            // Guards the case where the runnable runs without a success dialog having been
            // created.
            if (dialog != null) {
                dialog.cancel();
            }
            finish();
        }
    };
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The layout is set before super.onCreate, because findView's findViewById lookups need it
        // in place.
        setContentView(R.layout.activity_privacy_set);
        super.onCreate(savedInstanceState);
        application = BaseApplication.getInstance();
        // Precondition: getUser_2 must return a user whose nine *_v fields are non-null, since
        // setPrivate calls equals on each and would throw NullPointerException otherwise.
        user = application.getUser_2();

        // setPrivate uses the checkbox fields, which are assigned only in findView, so findView
        // must already have run.
        setPrivate();
    }

    /**
     * 设置原始状态
     */
    private void setPrivate() {
        // For example, Realname_v "0" checks cb_name, while "1" or any other string leaves it
        // unchecked; saving maps checked back to "0".
        cb_name.setChecked(user.getRealname_v().equals("0") ? true : false);
        cb_age.setChecked(user.getAge_v().equals("0") ? true : false);
        cb_gender.setChecked(user.getSex_v().equals("0") ? true : false);
        cb_emotion_state.setChecked(user.getMarrage_v().equals("0") ? true : false);
        cb_position.setChecked(user.getJobposition_v().equals("0") ? true : false);
        cb_hometown.setChecked(user.getHome_v().equals("0") ? true : false);
        cb_school.setChecked(user.getSchool_v().equals("0") ? true : false);
        cb_pinche.setChecked(user.getCar_sharing_v().equals("0") ? true : false);
        cb_jinyue.setChecked(user.getDating_v().equals("0") ? true : false);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // Shown before each request this activity sends; callAfterDataBack closes it again.
        showProgressDialog("正在保存隐私设置。。。");
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        // Runs after every request, so the progress dialog closes whether the request succeeded or
        // failed.
        cancelProgressDialog();

    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        // Only PRIVACY_SAVE is handled; any other request type falls to default and does nothing.
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information) {
            case PRIVACY_SAVE: {
                // The cached user is updated from the checkboxes only after the server confirms,
                // so a failed save leaves it as it was; checked becomes "0" and unchecked becomes
                // "1", the same mapping the request used.
                user.setRealname_v(cb_name.isChecked() ? "0" : "1");
                user.setAge_v(cb_age.isChecked() ? "0" : "1");
                user.setSex_v(cb_gender.isChecked() ? "0" : "1");
                user.setMarrage_v(cb_emotion_state.isChecked() ? "0" : "1");
                user.setJobposition_v(cb_position.isChecked() ? "0" : "1");
                user.setHome_v(cb_hometown.isChecked() ? "0" : "1");
                user.setSchool_v(cb_school.isChecked() ? "0" : "1");
                user.setCar_sharing_v(cb_pinche.isChecked() ? "0" : "1");
                user.setDating_v(cb_jinyue.isChecked() ? "0" : "1");
                dialog = new TextDialog(mContext);
                dialog.setContent("隐私设置成功");
                dialog.hideView();
                dialog.show();
                // text_title is used only to post the delayed close. After 2000 ms, cancelRunnable
                // dismisses the dialog and finishes the activity.
                text_title.postDelayed(cancelRunnable, 2000);
            }
            break;

            default:
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        // The server rejected the save: its message is shown and the cached user is left
        // unchanged, so the user can try again.
        showTextDialog(baseResult.getMsg());
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        // The request itself failed; failedType is not inspected, and one fixed message covers
        // every case.
        showTextDialog("隐私设置失败");
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) findViewById(R.id.button_title_left);
        button_title_right = (Button) findViewById(R.id.button_title_right);
        text_title = (TextView) findViewById(R.id.text_title);
        ll_name = ((LinearLayout) findViewById(R.id.ll_name));
        ll_age = ((LinearLayout) findViewById(R.id.ll_age));
        ll_gender = ((LinearLayout) findViewById(R.id.ll_gender));
        ll_emotion_state = ((LinearLayout) findViewById(R.id.ll_emotion_state));
        ll_position = ((LinearLayout) findViewById(R.id.ll_position));
        ll_hometown = ((LinearLayout) findViewById(R.id.ll_hometown));
        ll_school = ((LinearLayout) findViewById(R.id.ll_school));
        ll_pinche = ((LinearLayout) findViewById(R.id.ll_pinche));
        ll_jinyue = ((LinearLayout) findViewById(R.id.ll_jinyue));

        cb_name = (CheckBox) findViewById(R.id.cb_name);
        cb_age = (CheckBox) findViewById(R.id.cb_age);
        cb_gender = (CheckBox) findViewById(R.id.cb_gender);
        cb_emotion_state = (CheckBox) findViewById(R.id.cb_emotion_state);
        cb_position = (CheckBox) findViewById(R.id.cb_position);
        cb_hometown = (CheckBox) findViewById(R.id.cb_hometown);
        cb_school = (CheckBox) findViewById(R.id.cb_school);
        cb_pinche = (CheckBox) findViewById(R.id.cb_pinche);
        cb_jinyue = (CheckBox) findViewById(R.id.cb_jinyue);
    }

    /**
     * The activity reads no extras.
     */
    @Override
    protected void getExras() {
    }

    @Override
    protected void setListener() {
        // The title bar text is set here, just before its buttons get their listeners.
        button_title_right.setText("保存");
        text_title.setText("隐私设置");

        // Back asks for confirmation: the right button leaves without saving, and the left button
        // only closes the dialog.
        button_title_left.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                ButtonDialog dialog = new ButtonDialog(mContext);
                dialog.setText("您可能尚未修改，确定返回吗?");
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText("确定");
                // ARGB colour literal: fully opaque, with RGB 1091e2.
                dialog.setButtonTextColor(0xff1091e2);
                dialog.setButtonListener(new ButtonDialog.OnButtonListener() {

                    @Override
                    public void onRightButtonClick(ButtonDialog dialog) {
                        dialog.cancel();
                        finish();
                    }

                    @Override
                    public void onLeftButtonClick(ButtonDialog dialog) {
                        dialog.cancel();
                    }
                });
            }
        });
        button_title_right.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Sends the token from a fresh getUser_2 lookup plus nine flags in the same order
                // as the setters above. For example, with only cb_name checked, the first flag is
                // "0" and the other eight are "1".
                getNetWorker().privacySave(application.getUser_2().getToken(),
                        cb_name.isChecked() ? "0" : "1", cb_age.isChecked() ? "0" : "1",
                        cb_gender.isChecked() ? "0" : "1", cb_emotion_state.isChecked() ? "0" : "1",
                        cb_position.isChecked() ? "0" : "1", cb_hometown.isChecked() ? "0" : "1",
                        cb_school.isChecked() ? "0" : "1", cb_pinche.isChecked() ? "0" : "1",
                        cb_jinyue.isChecked() ? "0" : "1");
            }
        });
        // Each row click flips its checkbox, so the whole row acts as the toggle. Nothing is sent
        // until save is pressed.
        ll_name.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_name.setChecked(cb_name.isChecked() ? false : true);
            }
        });
        // Flips cb_age, as the name row does.
        ll_age.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_age.setChecked(cb_age.isChecked() ? false : true);
            }
        });
        // Flips cb_gender.
        ll_gender.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_gender.setChecked(cb_gender.isChecked() ? false : true);
            }
        });
        // Flips cb_emotion_state.
        ll_emotion_state.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_emotion_state.setChecked(cb_emotion_state.isChecked() ? false : true);
            }
        });
        // Flips cb_position.
        ll_position.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_position.setChecked(cb_position.isChecked() ? false : true);
            }
        });
        // Flips cb_hometown.
        ll_hometown.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_hometown.setChecked(cb_hometown.isChecked() ? false : true);
            }
        });
        // Flips cb_school.
        ll_school.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_school.setChecked(cb_school.isChecked() ? false : true);
            }
        });
        // Flips cb_pinche.
        ll_pinche.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_pinche.setChecked(cb_pinche.isChecked() ? false : true);
            }
        });
        // Flips cb_jinyue, the last of the nine rows; its value is sent as the final flag on save.
        ll_jinyue.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                cb_jinyue.setChecked(cb_jinyue.isChecked() ? false : true);
            }
        });
    }

}
