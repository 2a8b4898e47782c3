/*
 * Stand-in for com.hemaapp.hm_FrameWork.view.RefreshLoadmoreLayout: the framework's name for the
 * xtom refresh / load-more layout, used in layouts.
 */
package com.hemaapp.hm_FrameWork.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomRefreshLoadmoreLayout;

public class RefreshLoadmoreLayout extends XtomRefreshLoadmoreLayout {

	public RefreshLoadmoreLayout(Context context) {
		super(context);
	}

	public RefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
