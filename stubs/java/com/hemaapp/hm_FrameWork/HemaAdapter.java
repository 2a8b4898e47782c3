/*
 * Stand-in for com.hemaapp.hm_FrameWork.HemaAdapter: the base of the app's list adapters. It keeps
 * the context (for a fragment, the fragment's activity) and makes the row shown for an empty list.
 */
package com.hemaapp.hm_FrameWork;

import android.content.Context;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

public abstract class HemaAdapter extends BaseAdapter {

	protected Context mContext;
	private String emptyString;

	public HemaAdapter(Context context) {
		mContext = context;
	}

	public HemaAdapter(Fragment fragment) {
		this(fragment.getActivity());
	}

	/** The text of the empty row. */
	public void setEmptyString(String emptyString) {
		this.emptyString = emptyString;
	}

	/** A new row showing the empty text; it carries no tag. */
	public View getEmptyView(ViewGroup parent) {
		TextView view = new TextView(mContext);
		int padding = (int) (40 * mContext.getResources().getDisplayMetrics().density);
		view.setPadding(padding / 4, padding, padding / 4, padding);
		view.setGravity(Gravity.CENTER);
		view.setText(emptyString);
		return view;
	}

	/** True for null and for the empty string. */
	protected boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}
}
