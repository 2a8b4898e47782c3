package com.prinetro.qilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.model.UnitInfo;

import java.util.ArrayList;

/**
 * Rows of a building's drop-down in BuildAdapter: one unit name per row. wide is true when the
 * drop-down is 120dp wide (three buildings or fewer), else it is 105dp; rows take that width.
 */
public class BuliderSpinnerAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<UnitInfo> children;
	private int rowWidth;

	public BuliderSpinnerAdapter(Context context, ArrayList<UnitInfo> children, boolean wide) {
		this.context = context;
		this.children = children;
		rowWidth = (int) ((wide ? 120 : 105) * context.getResources().getDisplayMetrics().density);
	}

	@Override
	public int getCount() {
		return children == null ? 0 : children.size();
	}

	@Override
	public Object getItem(int position) {
		return children.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextView name;
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner, null, false);
			convertView.setLayoutParams(new AbsListView.LayoutParams(rowWidth,
					AbsListView.LayoutParams.WRAP_CONTENT));
			name = (TextView) convertView.findViewById(R.id.tv_spinner_item_name);
			convertView.setTag(name);
		} else {
			name = (TextView) convertView.getTag();
		}
		name.setText(children.get(position).getName());
		return convertView;
	}
}
