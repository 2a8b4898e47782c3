/*
 * Turns a list of strings into centred white rows 48dp high, one TextView built in code per
 * choice. The mContext used here comes from XtomAdapter through super(context).
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.TextView;

import java.util.List;

import xtom.frame.XtomAdapter;

/**
 * The choices of a PopupMenu, one centred line each.
 */
public class PopAdapter extends XtomAdapter {
	private List<String> items;

	public PopAdapter(Context context, List<String> items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getCount() {
		// A null list yields no rows.
		return items == null ? 0 : items.size();
	}

	@Override
	public Object getItem(int position) {
		return items.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			// 48dp in pixels: at density 2.0 this is 96 px.
			int height = (int) (48 * mContext.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(16);
			tv.setTextColor(0xff333333);
			tv.setBackgroundColor(0xffffffff);
		}
		// Only the text changes per position; the style set at creation carries over to recycled
		// rows.
		tv.setText(items.get(position));
		return tv;
	}
}
