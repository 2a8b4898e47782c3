/*
 * Infers whether the soft keyboard is open from this layout's height changes, and reports the
 * result to one listener on every resize.
 */
package com.prinetro.qilin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.LinearLayout;

/**
 * @类说明 监听键盘打开关闭的布局  (只有一个键盘状态改变监听接口，为真打开，假持关闭)
 */
public class InputLayout extends LinearLayout {

	public InputLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public InputLayout(Context context) {
		super(context);
	}

	private int mMenuOpenedHeight;// 键盘打开的最大高度
	private boolean mIsKeyboardOpened;// 键盘状态,是否打开
	private onKybdsChangeListener mListener;

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// Nothing, including the stored open height, is tracked until a listener is set.
		if (mListener != null) {// 键盘高度变化认为可能是软键盘打开或关闭
			mIsKeyboardOpened=false;
			System.out.println("原始高度,h = " + h + ",oldh = " + oldh);
			// Records the first shrink as the open-keyboard height: going from 1800 to 1000 stores
			// 1000.
			if (h < oldh && oldh > 0 && 0 == mMenuOpenedHeight) {// h变小说明开了键盘
				// oldh为0说明初始化时
				mMenuOpenedHeight = h;
			}
			// With 1000 stored, shrinking from 1800 to 1100 or growing from 900 to 1000 reports
			// open; growing back to 1800 reports closed.
			if (h<oldh) {
				mIsKeyboardOpened=true;// 原始高度小于原初始高度,证明键盘打开
			}else if(h<=mMenuOpenedHeight&&0!=mMenuOpenedHeight){
				mIsKeyboardOpened=true;//当前高度小于等于软键盘打开时应占用的高度,证明键盘打开
			}
			System.out.println("是否打开,软键盘  = " + mIsKeyboardOpened);
			mListener.onKeyBoardStateChange(mIsKeyboardOpened);
		}
	}

	public void setOnkbdStateListener(onKybdsChangeListener listener) {
		mListener = listener;
	}

	public interface onKybdsChangeListener {
		void onKeyBoardStateChange(boolean opened);
	}

}
