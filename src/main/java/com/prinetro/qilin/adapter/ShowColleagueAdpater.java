/*
 * Binds colleague ClientInfo records to rows showing avatar, nickname, a role badge and job
 * position. Tapping anywhere on a row opens PersonalHomePageActivity for that person's id. As in
 * the other list adapters, a null or empty list yields one empty-view row, and rows reuse a
 * ViewHolder kept in the view tag. Avatars load through the imageWorker of the hosting
 * BaseActivity, not through the list view. setData chooses the badge's text, colour and background
 * from the company_role string.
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
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.PersonalHomePageActivity;
import com.prinetro.qilin.model.ClientInfo;
import com.prinetro.qilin.view.QilinListView;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;

public class ShowColleagueAdpater extends HemaAdapter {
	private List<ClientInfo> clientList;
	private QilinListView listView;

	public ShowColleagueAdpater(Context mContext, List<ClientInfo> clientList,
			QilinListView listView) {
		super(mContext);
		this.clientList = clientList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		// An empty list still reports one row for the empty view
		int count = clientList == null ? 0 : clientList.size();
		// Returning 1 for an empty list lets getView run once for the empty view; isEmpty repeats
		// the same test so that row is never treated as data.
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
			// A recycled view without a ViewHolder tag is replaced by a fresh inflate of
			// item_colleague rather than cast.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.item_colleague, null);
				ViewHolder holder = new ViewHolder(convertView);
				convertView.setTag(holder);
			}
			ViewHolder holder = (ViewHolder) convertView.getTag();
			setData(position, holder);

			// A new listener is attached on every bind, so a recycled row opens the person now at
			// this position rather than the one it showed before.
			convertView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent it = new Intent(mContext,
							PersonalHomePageActivity.class);
					it.putExtra("id", clientList.get(position).getId());
					mContext.startActivity(it);
				}
			});
		}
		return convertView;
	}

	private void setData(int position, ViewHolder holder) {
		try {
			String path = clientList.get(position).getAvatar();
			// A malformed or empty avatar path throws MalformedURLException here, which skips the
			// load and leaves bg_icon in place.
			URL url = new URL(path);
			// The load is queued on the hosting activity's imageWorker; the cast requires mContext
			// to be a BaseActivity, otherwise a ClassCastException is thrown on the first bind.
			ImageTask task = new ImageTask(holder.iv_head_icon, url, mContext);
			((BaseActivity) mContext).imageWorker.loadImage(task);
		} catch (MalformedURLException e) {
			holder.iv_head_icon.setImageResource(R.drawable.bg_icon);
		}
		holder.iv_head_icon.setTag(R.id.TAG, clientList.get(position));
		holder.tv_name.setText(clientList.get(position).getNickname());
		// Role "1" gets the super-administrator label with bule_background and bg_sa, and "2" gets
		// the administrator label with yellow and bg_a. Any other value falls through to the
		// employee label with divider and bg_c. Each branch sets text, colour and background, so a
		// recycled row keeps nothing of the previous badge.
		if (clientList.get(position).getCompany_role().equals("1")) {
			holder.tv_company.setText("超级管理员");
			holder.tv_company.setTextColor(mContext.getResources().getColor(
					R.color.bule_background));
			holder.tv_company
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.bg_sa));
		} else if (clientList.get(position).getCompany_role().equals("2")) {
			holder.tv_company.setText("管理员");
			holder.tv_company.setTextColor(mContext.getResources().getColor(
					R.color.yellow));
			holder.tv_company
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.bg_a));
		} else {
			holder.tv_company.setText("员工");
			holder.tv_company.setTextColor(mContext.getResources().getColor(
					R.color.divider));
			holder.tv_company
					.setBackgroundDrawable(mContext.getResources().getDrawable(
							R.drawable.bg_c));
		}
		holder.tv_position.setText(clientList.get(position).getJobposition());
	}

	/**
	 * Puts bg_icon in the view before loading and again after a logged failure, so a reused row
	 * never shows a stale avatar.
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
	 * Caches the four child views once per inflated row for reuse across rebinds.
	 */
	class ViewHolder {
		ImageView iv_head_icon;
		TextView tv_name;
		TextView tv_company;
		TextView tv_position;

		public ViewHolder(View view) {
			// The icon is found under R.id.tv_head_icon, so item_colleague must give that id to an
			// ImageView or this cast fails.
			iv_head_icon = (ImageView) view.findViewById(R.id.tv_head_icon);
			tv_name = (TextView) view.findViewById(R.id.tv_name);
			tv_company = (TextView) view.findViewById(R.id.tv_company);
			tv_position = (TextView) view.findViewById(R.id.tv_position);
		}
	}
}
