/*
 * Shows building search results as plain text rows. Each item_build_search row is cast to a
 * TextView and given the building's name. A null or empty list yields a single row from
 * getEmptyView.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.BuildingInfo;

import java.util.ArrayList;

public class SearchBuildAdpater extends HemaAdapter {

	private ArrayList<BuildingInfo> buildList;

	public SearchBuildAdpater(Activity mContext,
			ArrayList<BuildingInfo> buildList) {
		super(mContext);
		this.buildList = buildList;
	}

	@Override
	public int getCount() {
		// an empty list still shows one row for the empty view
		int number = buildList == null ? 0 : buildList.size();
		return number == 0 ? 1 : buildList.size();
	}

	@Override
	public boolean isEmpty() {
		int number = buildList == null ? 0 : buildList.size();
		return number == 0;
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (isEmpty()) {
			return getEmptyView(parent);
		}

		// The layout root must be a TextView for the cast below to succeed, since no holder is
		// kept and the name is set on the row view itself.
		if (convertView == null || convertView.getTag() == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_build_search, null);
		}
		((TextView) convertView).setText(buildList.get(position).getName());
		return convertView;
	}

}
