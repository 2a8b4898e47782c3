/*
 * Hosts two follow lists in the fl_follow container and switches between them with two tab
 * buttons, colouring the active one. Nothing is requested here, so every network callback is
 * empty.
 */
package com.prinetro.qilin.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.BaseUtil;
import com.prinetro.qilin.R;
import com.prinetro.qilin.fragment.FCompanyFragment;
import com.prinetro.qilin.fragment.FPersonFragment;

/**
 * 我的关注: the people (FPersonFragment) and the companies (FCompanyFragment) I follow, in two tabs.
 * Each list is made when its tab is first shown.
 */
public class FollowListActivity extends BaseActivity {

	private ImageButton button_title_left;
	private Button btn_person;
	private Button btn_company;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.activity_follow_list);
		super.onCreate(savedInstanceState);
		// Opens on the people tab.
		showChild(true);
	}

	private void showChild(boolean person) {
		// The flag picks both the fragment class placed in fl_follow and, below, which button is
		// coloured.
		BaseUtil.showFragment(getSupportFragmentManager(), R.id.fl_follow,
				person ? FPersonFragment.class : FCompanyFragment.class);
		// Active tab text is 0xff1091e2 and the other is 0xff333333; the two lines give the
		// buttons opposite colours in both cases.
		btn_person.setTextColor(person ? 0xff1091e2 : 0xff333333);
		btn_company.setTextColor(person ? 0xff333333 : 0xff1091e2);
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
		button_title_left = (ImageButton) findViewById(R.id.button_title_left);
		btn_person = (Button) findViewById(R.id.btn_person);
		btn_company = (Button) findViewById(R.id.btn_company);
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
		btn_person.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping the tab already shown calls showFragment again with the same class.
				showChild(true);
			}
		});
		btn_company.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChild(false);
			}
		});
	}
}
