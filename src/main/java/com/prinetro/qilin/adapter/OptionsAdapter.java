/*
 * Turns a list of CompanyDesc entries into single-line rows showing each name. The search screen
 * swaps in new results through setNotifyDataSetChanged, which replaces the list and redraws.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinetro.qilin.model.CompanyDesc;

import java.util.ArrayList;

/**
 * Keyword suggestions of the company search: one row per company name.
 */
public class OptionsAdapter extends BaseAdapter {
	private Context mContext;
	private ArrayList<CompanyDesc> datas;

	public OptionsAdapter(Context context, ArrayList<CompanyDesc> datas) {
		mContext = context;
		this.datas = datas;
	}

	/** Shows datas from now on. */
	public void setNotifyDataSetChanged(ArrayList<CompanyDesc> datas) {
		// The list is kept by reference, not copied, so later changes to the caller's list appear
		// after the next notify.
		this.datas = datas;
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// A null list counts as no rows.
		return datas == null ? 0 : datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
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
			// Rows are 44dp high, and the side padding is a third of that in pixels: 132 px gives
			// 44 px at density 3.0.
			int height = (int) (44 * mContext.getResources().getDisplayMetrics().density);
			tv.setLayoutParams(new AbsListView.LayoutParams(
					AbsListView.LayoutParams.MATCH_PARENT, height));
			tv.setGravity(Gravity.CENTER_VERTICAL);
			tv.setPadding(height / 3, 0, height / 3, 0);
			tv.setTextSize(15);
			tv.setTextColor(0xff333333);
			// Single-line keeps a long company name from wrapping inside the fixed-height row.
			tv.setSingleLine(true);
		}
		// Only the text changes per bind; recycled rows keep the style they were given at
		// creation.
		tv.setText(datas.get(position).getName());
		return tv;
	}
}
