package com.prinetro.qilin.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.GridView;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * GridView that shows all its rows inside a scrolling page and loads its cells' images through
 * addTask, like XtomListView.
 */
public class XtomGridView extends GridView {
	private XtomImageWorker imageWorker;

	public XtomGridView(Context context) {
		super(context);
	}

	public XtomGridView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the image of slot index of the cell at position.
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		if (imageWorker == null)
			imageWorker = new XtomImageWorker(getContext());
		imageWorker.loadImage(task);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// As tall as all its rows, so the page around it does the scrolling.
		super.onMeasure(widthMeasureSpec,
				MeasureSpec.makeMeasureSpec(Integer.MAX_VALUE >> 2, MeasureSpec.AT_MOST));
	}
}
