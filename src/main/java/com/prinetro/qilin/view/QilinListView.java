package com.prinetro.qilin.view;

import android.content.Context;
import android.util.AttributeSet;

import xtom.frame.view.XtomListView;

/**
 * XtomListView that shows all its rows inside a scrolling page.
 */
public class QilinListView extends XtomListView {

	public QilinListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As tall as all its rows, so the page around it does the scrolling.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
