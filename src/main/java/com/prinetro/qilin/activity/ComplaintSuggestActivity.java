/*
 * Lets the user type a complaint or suggestion and submit it with their token through adviceAdd. A
 * blank entry shows a prompt instead of a request. Every network callback here is treated as that
 * submission, without checking the task type: a progress dialog covers the request, errors appear
 * in a text dialog, and success shows a confirmation dialog that closes along with the screen
 * after two seconds.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.R;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.TextDialog;

/**
 * 投诉建议Activity
 */
public class ComplaintSuggestActivity extends BaseActivity {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private EditText et_content;
    /**
     * Kept as a field so cancelRunnable can close the success dialog before finishing the
     * activity.
     */
    private TextDialog dialog;
    

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_complaint_suggest);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        // No switch on the task type, so this message is shown for any request this activity
        // starts.
        showProgressDialog("正在提交投诉建议");
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        cancelProgressDialog();
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        dialog = new TextDialog(mContext);
        dialog.setContent("投诉建议提交成功");
        // The confirmation is shown briefly and then closed by cancelRunnable, posted on the title
        // view with a 2000 ms delay.
        dialog.hideView();
        dialog.show();
        text_title.postDelayed(cancelRunnable, 2000);
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        showTextDialog(baseResult.getMsg());
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        showTextDialog("提交投诉建议失败");
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton)findViewById(R.id.button_title_left);
        button_title_right = (Button)findViewById(R.id.button_title_right);
        text_title = (TextView)findViewById(R.id.text_title);
        et_content = (EditText)findViewById(R.id.et_content);
    }

    @Override
    protected void getExras() {
        
    }

    @Override
    protected void setListener() {
        text_title.setText("投诉建议");
        button_title_right.setText("提交");
        button_title_left.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                // The right button cancels the dialog and finishes the activity, discarding any
                // text typed; the left button only cancels the dialog.
                ButtonDialog dialog = new ButtonDialog(mContext);
                dialog.setText("您可能尚未修改，确定返回吗?");
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText("确定");
                dialog.setButtonTextColor(0xff1091E2);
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
                // Content is trimmed first, so input made only of spaces counts as empty and gets
                // the prompt instead of a request.
                String content = et_content.getText().toString().trim();
                if (isNull(content)) {
                    showTextDialog("请输入投诉建议内容");
                } else {
                    getNetWorker().adviceAdd(BaseApplication.getInstance().getUser_2().getToken(), content);
                }
            }
        });
    }
    
    private Runnable cancelRunnable = new Runnable() {
        
        @Override
        public void run() {
            // The dialog may still be null when this runs, so it is closed only if it exists; the
            // activity is finished either way.
            if(dialog != null)
                dialog.cancel();
            finish();
        }
    };

}
