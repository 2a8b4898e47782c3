package com.prinetro.qilin.view.SlideListView;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Adapter of a SlideListView: each row is built by createConvertView from a front layout over a
 * left and a right back layout. Like HemaAdapter, getEmptyView gives the row that shows the empty
 * text when there is no data.
 */
public abstract class SlideBaseAdapter extends BaseAdapter {
	protected Context mContext;
	private String emptyString;

	public SlideBaseAdapter(Context context) {
		mContext = context;
	}

	/** By default every row slides to uncover its right back view. */
	public SlideListView.SlideMode getSlideModeInPosition(int position) {
		return SlideListView.SlideMode.RIGHT;
	}

	/** Layout of the row's front view. */
	public abstract int getFrontViewId(int position);

	/** Layout of the back view on the left, uncovered by a swipe to the right. */
	public abstract int getLeftBackViewId(int position);

	/** Layout of the back view on the right, uncovered by a swipe to the left. */
	public abstract int getRightBackViewId(int position);

	/**
	 * A new row for position: its back views with the front view on top of them.
	 */
	public View createConvertView(int position) {
		LayoutInflater inflater = LayoutInflater.from(mContext);
		FrameLayout parent = new FrameLayout(mContext);
		View front = inflater.inflate(getFrontViewId(position), parent, false);
		View left = inflater.inflate(getLeftBackViewId(position), parent, false);
		View right = inflater.inflate(getRightBackViewId(position), parent, false);
		// The front has to hide the back views until it slides.
		if (front.getBackground() == null)
			front.setBackgroundColor(Color.WHITE);
		return new SlideListView.SlideItem(mContext, front, left, right);
	}

	/** The row shown instead of the data when there is none: the empty text, centred. */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(mContext);
		int padding = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		view.setPadding(padding / 4, padding, padding / 4, padding);
		view.setGravity(Gravity.CENTER);
		view.setText(emptyString);
		return view;
	}

	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}
}
