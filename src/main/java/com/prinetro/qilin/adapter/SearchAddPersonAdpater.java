/*
 * Lists person search results in item_add_person_search rows, each with an avatar, a nickname and
 * a job position. getView inflates or reuses a row, and setData fills it and wires two taps. The
 * avatar opens PersonalHomePageActivity for that person. The add icon calls companyInvite on the
 * hosting SearchAddPersonActivity with the person's id. A null or empty list yields one empty-view
 * row.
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
import com.prinetro.qilin.activity.SearchAddPersonActivity;
import com.prinetro.qilin.model.ClientInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class SearchAddPersonAdpater extends HemaAdapter {

	private List<ClientInfo> clientList;
	private XtomListView listView;

	public SearchAddPersonAdpater(Context mContext,
			List<ClientInfo> clientList, XtomListView listView) {
		super(mContext);
		this.clientList = clientList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// an empty list still shows one row for the empty view
		int number = clientList == null ? 0 : clientList.size();
		return number == 0 ? 1 : clientList.size();
	}

	@Override
	public boolean isEmpty() {
		int number = clientList == null ? 0 : clientList.size();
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
		ViewHolder vh;
		// Views lacking a holder tag are inflated anew, so the tag read below always finds a
		// ViewHolder.
		if (convertView == null || convertView.getTag() == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_add_person_search, null);
			vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		vh = (ViewHolder) convertView.getTag();
		setData(position, vh);
		return convertView;
	}

	private void setData(final int position, ViewHolder vh) {
		try {
			// A malformed avatar URL skips the load and shows the bg_icon placeholder instead.
			String path = clientList.get(position).getAvatar();
				URL url = new URL(path);
				ImageTask imageItem = new ImageTask(vh.iv_person_icon, url,
						mContext);
				// Each bind queues a new load of this position's avatar on the list view.
				listView.addTask(position, 0, imageItem);
		} catch (MalformedURLException e) {
			vh.iv_person_icon.setImageResource(R.drawable.bg_icon);
		}
		// The person's ClientInfo is attached to the avatar under the R.id.TAG key, separate from
		// the view's plain tag slot.
		vh.iv_person_icon.setTag(R.id.TAG,clientList.get(position));
		vh.tv_person_name.setText(clientList.get(position).getNickname());
		vh.tv_person_position.setText(clientList.get(position).getJobposition());
		vh.iv_person_icon.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,PersonalHomePageActivity.class);
				it.putExtra("id", clientList.get(position).getId());
				mContext.startActivity(it);				
			}
		});
		vh.iv_add.setOnClickListener(new View.OnClickListener() {
			
			// The cast needs this adapter to be built with a SearchAddPersonActivity as its
			// context; any other context throws ClassCastException on tap.
			@Override
			public void onClick(View v) {
				((SearchAddPersonActivity)mContext).companyInvite(clientList.get(position).getId());
				
			}
		});

	}

	class ViewHolder {
		ImageView iv_person_icon,iv_add;
		TextView tv_person_name,tv_person_position;

		public ViewHolder(View view) {
			iv_person_icon = (ImageView) view.findViewById(R.id.iv_person_icon);
			iv_add = (ImageView) view.findViewById(R.id.iv_add);
			tv_person_name = (TextView) view.findViewById(R.id.tv_person_name);
			tv_person_position = (TextView) view.findViewById(R.id.tv_person_position);
		}
	}

	/**
	 * Shows bg_icon before the avatar loads and after a failed load, and logs the failing path.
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

}
