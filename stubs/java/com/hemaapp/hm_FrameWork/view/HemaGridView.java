/*
 * Stand-in for com.hemaapp.hm_FrameWork.view.HemaGridView: the framework's GridView, used in layouts.
 */
package com.hemaapp.hm_FrameWork.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

public class HemaGridView extends GridView {

	public HemaGridView(Context context) {
		super(context);
	}

	public HemaGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
