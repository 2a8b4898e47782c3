/*
 * Binds a list of ClientInfo records to search-result rows that show each person's avatar,
 * nickname and job position. Tapping the avatar opens PersonalHomePageActivity with that person's
 * id. getCount and isEmpty together make a null or empty list render as a single empty-view row.
 * getView reuses a ViewHolder kept in the row tag and calls setData, which queues an ImageTask for
 * the avatar on the XtomListView; that task shows bg_icon before loading and again on failure.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.model.ClientInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class SearchPersonAdpater extends HemaAdapter {
	/**
	 * Held by reference from the constructor, so later changes to the caller's list show up once
	 * the adapter is told the data changed.
	 */
	private List<ClientInfo> clientList;
	private XtomListView listView;

	public SearchPersonAdpater(Context mContext, List<ClientInfo> clientList,
			XtomListView listView) {
		super(mContext);
		this.clientList = clientList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row for the empty view
		int count = clientList == null ? 0 : clientList.size();
		// Returning 1 for a count of 0 makes the list call getView once for the empty view;
		// isEmpty must apply the same test so that row is never bound to data.
		return count == 0 ? 1 : clientList.size();
	}

	@Override
	public boolean isEmpty() {
		int count = clientList == null ? 0 : clientList.size();
		return count == 0;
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
			convertView = getEmptyView(parent);
		} else {
			// A recycled view with no ViewHolder tag cannot be cast, so it is replaced by a fresh
			// inflate of item_person_search.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_person_search, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			setData(position, holder);
		}
		return convertView;
	}

	/**
	 * Every holder field is set on each bind, because a recycled row still carries the previous
	 * person's text, avatar and click listener.
	 */
	private void setData(final int position, ViewHolder holder) {
		try {
			String path = clientList.get(position).getAvatar();
			// An empty or relative avatar path, such as "", makes new URL throw
			// MalformedURLException; the load is then skipped and bg_icon is shown directly.
			URL url = new URL(path);
			ImageTask task = new ImageTask(holder.iv_person_icon, url,
					mContext);
			// The task is registered with the list view under this row's position rather than
			// started here.
			listView.addTask(position, 0, task);
		} catch (MalformedURLException e) {
			holder.iv_person_icon.setImageResource(R.drawable.bg_icon);
		}
		holder.iv_person_icon.setTag(R.id.TAG, clientList.get(position));
		holder.tv_person_name.setText(clientList.get(position).getNickname());
		holder.tv_person_position.setText(clientList.get(position)
				.getJobposition());
		// The listener reads clientList by the captured position when tapped, so it opens whatever
		// record sits at that index at click time.
		holder.iv_person_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext, PersonalHomePageActivity.class);
				it.putExtra("id", clientList.get(position).getId());
				mContext.startActivity(it);
			}
		});
	}

	/**
	 * Both hooks put bg_icon in the view, so a recycled row never keeps another person's avatar
	 * while its own is loading or after its load fails.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		@Override
		public void beforeload() {
			imageView.setImageResource(R.drawable.bg_icon);
		}

		@Override
		public void failed() {
			log_w("Get image " + path + " failed!!!");
			imageView.setImageResource(R.drawable.bg_icon);
		}

	}

	/**
	 * Caches the three child views once per inflated row, so rebinding avoids repeated
	 * findViewById calls.
	 */
	class ViewHolder {
		ImageView iv_person_icon;
		TextView tv_person_position;
		TextView tv_person_name;

		public ViewHolder(View view) {
			iv_person_icon = (ImageView) view.findViewById(R.id.iv_person_icon);
			tv_person_position = (TextView) view
					.findViewById(R.id.tv_person_position);
			tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
		}
	}
}
