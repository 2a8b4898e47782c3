package com.prinetro.qilin.fragment;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.Button;

import com.hemaapp.hm_FrameWork.HemaNetTask;
import com.hemaapp.hm_FrameWork.result.HemaBaseResult;
import com.prinetro.qilin.BaseApplication;
import com.prinetro.qilin.BaseFragment;
import com.prinetro.qilin.BaseUtil;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.model.MsgEvent;

import de.greenrobot.event.EventBus;

/**
 * 消息 tab: system (slot 0), private letter (1) and dynamic (2) notices as child fragments, each
 * made when first shown, with a red dot per slot. 编辑/完成 switches the children's edit mode.
 */
public class XiaoxiFragment extends BaseFragment {

	/** Slots with news not yet seen; kept static so a push can mark them before this exists. */
	public static boolean[] isShow = new boolean[3];

	private Button button_title_right;
	private Button[] tabs = new Button[3];
	private View[] points = new View[3];
	private int current;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.fragment_xiaoxi);
		super.onCreate(savedInstanceState);
		EventBus.getDefault().register(this);
		for (int i = 0; i < points.length; i++) {
			showPoint(i, isShow[i]);
		}
		((MainActivity) getActivity()).setGone();
		showChild(0);
	}

	@Override
	public void onHiddenChanged(boolean hidden) {
		super.onHiddenChanged(hidden);
		if (!hidden) {
			((MainActivity) getActivity()).setGone();
			if (isShow[current]) {
				Fragment child = getChildFragmentManager().findFragmentByTag(tag(current));
				if (child instanceof XXiTongFragment) {
					((XXiTongFragment) child).showList();
				} else if (child instanceof XSixinFragment) {
					((XSixinFragment) child).showList();
				} else if (child instanceof XDongtaiFragment) {
					((XDongtaiFragment) child).showList();
				}
			}
		}
	}

	/** Shows or hides the red dot of a slot. */
	public void showPoint(int index, boolean show) {
		isShow[index] = show;
		points[index].setVisibility(show ? View.VISIBLE : View.GONE);
	}

	private String tag(int index) {
		switch (index) {
		case 0:
			return XXiTongFragment.class.getName();
		case 1:
			return XSixinFragment.class.getName();
		default:
			return XDongtaiFragment.class.getName();
		}
	}

	/** Shows the child of a slot, adding it the first time, and hides the others. */
	private void showChild(int index) {
		current = index;
		BaseUtil.showFragment(getChildFragmentManager(), R.id.fl_xiaoxi,
				index == 0 ? XXiTongFragment.class : index == 1 ? XSixinFragment.class : XDongtaiFragment.class);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setTextColor(i == index ? 0xff1091e2 : 0xff333333);
		}
	}

	/** The edit mode, also set by MainActivity on a new intent: the children read the same event. */
	public void onEventMainThread(MsgEvent event) {
		if ("Message".equals(event.getType())) {
			boolean edit = "true".equals(event.getMsg());
			BaseApplication.getInstance().setDelete(edit);
			button_title_right.setText(edit ? "完成" : "编辑");
		}
	}

	@Override
	public void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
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
		button_title_right = (Button) findViewById(R.id.button_title_right);
		tabs[0] = (Button) findViewById(R.id.btn_xitong);
		tabs[1] = (Button) findViewById(R.id.btn_sixin);
		tabs[2] = (Button) findViewById(R.id.btn_dongtai);
		points[0] = findViewById(R.id.iv_point0);
		points[1] = findViewById(R.id.iv_point1);
		points[2] = findViewById(R.id.iv_point2);
	}

	@Override
	protected void setListener() {
		button_title_right.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				boolean edit = !BaseApplication.getInstance().isDelete();
				EventBus.getDefault().post(new MsgEvent("Message", edit ? "true" : "false"));
			}
		});
		for (int i = 0; i < tabs.length; i++) {
			final int index = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					showChild(index);
				}
			});
		}
	}
}
