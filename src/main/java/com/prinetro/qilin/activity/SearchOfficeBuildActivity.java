/*
 * Provides a search box for office buildings whose single button switches between closing the
 * screen and running the search. The intent extras keyword, keyword2 and id are read in getExras,
 * and every edit to the box copies its text into keyword2. The button's label decides what a tap
 * does. With "取消" the screen simply closes. Otherwise the text is either posted as a "searchBuild"
 * MsgEvent through EventBus when no id was passed, or handed to a new OfficeBuildActivity together
 * with keyword and id, and then the screen closes.
 */
package com.prinetro.qilin.activity;

import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.MsgEvent;

import de.greenrobot.event.EventBus;

/**
 * 搜索栏
 */
public class SearchOfficeBuildActivity extends BaseActivity {
    private Button btn_cancle;
    private EditText et_build_name;
    /**
     * keyword2 holds the text to search for and is kept non-empty-safe by getExras. keyword and id
     * are only passed through to OfficeBuildActivity, and id also picks which search path runs.
     */
    private String keyword="无",keyword2="",id;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_office_search_build);
        super.onCreate(savedInstanceState);
    }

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
        et_build_name = (EditText) findViewById(R.id.et_build_name);
        btn_cancle = (Button) findViewById(R.id.btn_cancle);
    }

    @Override
    protected void getExras() {
        // getStringExtra returns null for an absent extra, so keyword's initial value is replaced
        // even when the caller sends none.
        keyword = mIntent.getStringExtra("keyword");
        keyword2 = mIntent.getStringExtra("keyword2");
        id = mIntent.getStringExtra("id");
        if (isNull(keyword2)){
            keyword2 = "";
        }
    }

    @Override
    protected void setListener() {
        btn_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The label is the only state deciding the action. It reads "取消" whenever
                // afterTextChanged last saw an empty box.
                if (btn_cancle.getText().toString().equals("取消")) {
                    finish();
                } else {
                    // Without an id the typed text goes to whichever subscriber handles
                    // "searchBuild". With an id, the original keyword, the typed keyword2 and the
                    // id are forwarded so the next screen receives all three.
                    if (isNull(id)) {
                        EventBus.getDefault().post(new MsgEvent( "searchBuild",keyword2));
                    } else {
                        Intent it = new Intent(mContext, OfficeBuildActivity.class);
                        it.putExtra("keyword", keyword);
                        it.putExtra("keyword2", keyword2);
                        it.putExtra("id", id);
                        startActivity(it);
                    }
                    finish();
                }
            }
        });
        et_build_name.addTextChangedListener(new OnTextChangeListener());
    }
    private class OnTextChangeListener implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            // keyword2 always mirrors the box. For example, typing "A" gives keyword2 "A" and the
            // label "搜索", and deleting it gives "" and "取消".
            keyword2 = et_build_name.getText().toString();
            if (keyword2.length() > 0) {
                btn_cancle.setText("搜索");
            } else {
                btn_cancle.setText("取消");
            }
        }
    }
}
