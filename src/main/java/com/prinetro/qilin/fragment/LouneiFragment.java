package com.prinetro.qilin.fragment;

import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseUtil;
import com.prinetro.qilin.R;

/**
 * 楼内 tab: the same-building (同楼) and same-city (同城) feeds as child fragments, each tagged with
 * its class name, as MainActivity.getChildFragment looks them up. Each is made when first shown.
 */
public class LouneiFragment extends BaseFragment {

	private Button btn_tonglou;
	private Button btn_tongcheng;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_lounei);
		super.onCreate(savedInstanceState);
		showChild(LTonglouFragment.class.getName());
	}

	/** Shows the child of this tag, adding it the first time, and hides the other. */
	private void showChild(String tag) {
		boolean tonglou = tag.equals(LTonglouFragment.class.getName());
		BaseUtil.showFragment(getChildFragmentManager(), R.id.fl_lounei,
				tonglou ? LTonglouFragment.class : LTongchengFragment.class);
		btn_tonglou.setTextColor(tonglou ? 0xff1091e2 : 0xff333333);
		btn_tongcheng.setTextColor(tonglou ? 0xff333333 : 0xff1091e2);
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
		btn_tonglou = (Button) findViewById(R.id.btn_tonglou);
		btn_tongcheng = (Button) findViewById(R.id.btn_tongcheng);
	}

	@Override
	protected void setListener() {
		btn_tonglou.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChild(LTonglouFragment.class.getName());
			}
		});
		btn_tongcheng.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showChild(LTongchengFragment.class.getName());
			}
		});
	}
}
