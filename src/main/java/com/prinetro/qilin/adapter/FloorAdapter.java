/*
 * Fills a ListView of floors with TextViews built in code, each a full-width row 44dp high. A
 * row's look comes from the FloorInfo.isSelected flag, which is read on every getView call, so
 * whoever toggles the flags must call notifyDataSetChanged for the highlight to move.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinetro.qilin.model.FloorInfo;

import java.util.ArrayList;

/**
 * The floor column beside the company list: one row per floor name; the selected floor
 * (FloorInfo.isSelected) is drawn highlighted.
 */
public class FloorAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<FloorInfo> floors;

	public FloorAdapter(Context context, ArrayList<FloorInfo> floors) {
		mContext = context;
		this.floors = floors;
	}

	@Override
	public int getCount() {
		// A null list gives zero rows, so getView is then never asked for one.
		return floors == null ? 0 : floors.size();
	}

	@Override
	public Object getItem(int position) {
		return floors.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every row this adapter creates is a TextView.
		TextView tv = (TextView) convertView;
		if (tv == null) {
			tv = new TextView(mContext);
			// 44dp in pixels: at density 3.0 this is 132 px, and the int cast drops any fraction.
			int height = (int) (44 * mContext.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
			tv.setGravity(Gravity.CENTER);
			tv.setTextSize(14);
		}
		FloorInfo floor = floors.get(position);
		tv.setText(floor.getName());
		// Selection, colour and background are set on every bind, not only at creation, because a
		// recycled row may still carry another floor's highlight.
		tv.setSelected(floor.isSelected());
		tv.setTextColor(floor.isSelected() ? 0xff1091e2 : 0xff666666);
		tv.setBackgroundColor(floor.isSelected() ? Color.WHITE : 0xfff2f2f2);
		return tv;
	}
}
