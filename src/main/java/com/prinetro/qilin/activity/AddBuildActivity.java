/*
 * Screen for submitting a new office building: it collects a name and a description, plus an
 * address with coordinates picked on NewBuildAddressActivity, and sends them through
 * getNetWorker().buildingAdd. Tapping the address row opens the picker with request code 100, and
 * onActivityResult stores the returned address, lat and lng and shows the address. The submit
 * button checks the inputs and sends the request; the base class's network callbacks then drive
 * the dialogs. On success a TextDialog is shown, and cancelRunnable closes it and finishes the
 * screen two seconds later.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseHttpInformation;
import com.prinetro.qilin.R;
import com.prinetro.qilin.view.ButtonDialog;
import com.prinetro.qilin.view.TextDialog;

public class AddBuildActivity extends BaseActivity {
    private ImageButton button_title_left;
    private Button button_title_right;
    private TextView text_title;
    private LinearLayout ll_address;  //地址
    private EditText et_build_name,et_build_desc;  //写字楼名称，描述
    private TextView et_build_position;
    private String address,lat,lng;
    private TextDialog dialog;
    /**
     * Posted with a 2000 ms delay after a successful submit. It dismisses the success dialog held
     * in the dialog field, if one exists, then closes the screen.
     */
    private Runnable cancelRunnable = new Runnable() {
        @Override
        public void run() {
            if (dialog != null) {
                dialog.cancel();
            }
            finish();
        }
    };
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_add_build);
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void findView() {
        button_title_left = (ImageButton) this.findViewById(R.id.button_title_left);
        button_title_right = (Button) this.findViewById(R.id.button_title_right);
        text_title = (TextView) this.findViewById(R.id.text_title);
        ll_address = (LinearLayout)findViewById(R.id.ll_address);
        et_build_name = (EditText)findViewById(R.id.et_build_name);
        et_build_desc = (EditText)findViewById(R.id.et_build_desc);
        et_build_position = (TextView)findViewById(R.id.et_build_position);
    }

    @Override
    protected void getExras() {

    }

    @Override
    protected void setListener() {
        text_title.setText("新写字楼信息");
        button_title_right.setText("提交");

        // The back button only asks for confirmation. The right button dismisses the dialog and
        // finishes the screen, and the left button just dismisses it, so nothing is left on screen
        // either way.
        button_title_left.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ButtonDialog dialog = new ButtonDialog(mContext);
                dialog.setText("您可能尚未修改，确定返回吗?");
                dialog.setLeftButtonText("取消");
                dialog.setRightButtonText("确定");
                // ARGB colour with a fully opaque alpha byte, applied to the dialog's button text.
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
        //添加写字楼信息
        button_title_right.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String name = et_build_name.getText().toString();
                String desc = et_build_desc.getText().toString();
                // This local shadows the address field, so the request uses the text currently
                // shown in et_build_position rather than the stored field.
                String address = et_build_position.getText().toString();

                // Only the first missing input is reported, in this order: name, then description,
                // then address. lat and lng are assigned only in onActivityResult, so the request
                // cannot be sent until a location has been picked.
                if (isNull(name)){
                    showTextDialog("请输入写字楼名称");
                }else if (isNull(desc)){
                    showTextDialog("请输入写字楼描述");
                }else if (isNull(address)||isNull(lat)||isNull(lng)){
                    showTextDialog("请选择写字楼地址");
                }else{
                    // The token comes from the stored user. Longitude is passed before latitude,
                    // so the argument order must match buildingAdd's parameter list.
                    getNetWorker().buildingAdd(BaseApplication.getInstance().getUser_2().getToken(),name,desc,address,lng,lat);
                }
            }
        });
        //写字楼地址
        ll_address.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivityForResult(new Intent(mContext,NewBuildAddressActivity.class),100);
            }
        });
    }

    @Override
    protected void callBeforeDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        // Only BUILDING_ADD is handled; any other request type falls through the switch and is
        // ignored, here and in the callbacks below.
        switch (information){
            case BUILDING_ADD:
                // Shown while the request is in flight; callAfterDataBack then calls
                // cancelProgressDialog for the same request.
                showTextDialog("信息提交中");
                break;
        }
    }

    @Override
    protected void callAfterDataBack(HemaNetTask netTask) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information){
            case BUILDING_ADD:
                cancelProgressDialog();
                break;
        }
    }

    @Override
    protected void callBackForServerSuccess(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information){
            case BUILDING_ADD:
                dialog = new TextDialog(mContext);
                dialog.setTitle("提交成功");
                dialog.setContent("感谢您提交的信息，为保证用户信息的真实性，我们会尽快核实发布，感谢您的支持和关注");
                dialog.setSign("企邻");
                dialog.show();
                // The delayed close is queued on a view's handler, so it runs on the UI thread two
                // seconds after the dialog appears.
                et_build_name.postDelayed(cancelRunnable,2000);
                break;
        }
    }

    @Override
    protected void callBackForServerFailed(HemaNetTask netTask, HemaBaseResult baseResult) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information){
            case BUILDING_ADD:
                // Shows the server's own message, so the user sees the reason the server gave for
                // rejecting the data.
                showTextDialog(baseResult.getMsg());
                break;

        }
    }

    @Override
    protected void callBackForGetDataFailed(HemaNetTask netTask, int failedType) {
        BaseHttpInformation information = (BaseHttpInformation) netTask.getHttpInformation();
        switch (information){
            case BUILDING_ADD:
                // failedType is not inspected, so every kind of transport failure shows the same
                // message.
                showTextDialog("信息提交失败");
                break;
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 100 matches the request code used when opening
        // NewBuildAddressActivity. Any other result, such as backing out of the picker, leaves the
        // earlier address and coordinates unchanged.
        if (requestCode == 100 && resultCode == RESULT_OK) {
            // The extras overwrite all three fields together, so a new pick replaces the earlier
            // location in full.
            address = data.getStringExtra("address");
            lat = data.getStringExtra("lat");
            lng = data.getStringExtra("lng");
            // The submit handler reads the address back from this view, so the text set here is
            // what gets sent.
            et_build_position.setText(address);
        }
    }
}
