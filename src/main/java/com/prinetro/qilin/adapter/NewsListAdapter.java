/*
 * Binds news items to item_news rows that show the registration date, the title and, when a big
 * image URL is present, a picture. getView reuses the holder tagged on a recycled row and fills it
 * through setData. It then attaches a click listener that opens NewsDetailActivity with the item's
 * id and the isMyCompany flag given to the constructor. With a null or empty list, the single row
 * is the view from getEmptyView.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.NewsDetailActivity;
import com.prinetro.qilin.model.NewsInfo;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.List;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class NewsListAdapter extends HemaAdapter {
	
	private XtomListView listView;
	private List<NewsInfo> news;
	private boolean isMyCompany = false;

	public NewsListAdapter(Activity mContext, XtomListView listView, List<NewsInfo> news, boolean isMyCompany) {
		super(mContext);
		this.listView = listView;
		this.news = news;
		this.isMyCompany = isMyCompany;
	}

	@Override
	public int getCount() {
		// an empty list still shows one row for the empty view
		int number = news == null ? 0 : news.size();
		// With three items this returns 3. With a null or empty list it returns 1, and isEmpty
		// then makes getView return the empty view for that row.
		return number == 0 ? 1 : news.size();
	}

	@Override
	public boolean isEmpty() {
		int number = news == null ? 0 : news.size();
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
		ViewHolder holder = null;
		// A recycled view with no holder tag is inflated anew instead of cast, so the cast below
		// only meets views built here.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_news, parent, false);
			holder = new ViewHolder(convertView);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		setData(position, holder, convertView);
		// A fresh listener is set on every bind because a recycled row may have shown another
		// position.
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent it = new Intent(mContext,NewsDetailActivity.class);
				it.putExtra("id", news.get(position).getId());
				it.putExtra("isMyCompany", isMyCompany);
				mContext.startActivity(it);
			}
		});
		return convertView;
	}

	private void setData(int position, ViewHolder holder, View view) {
		NewsInfo newInfo = news.get(position);
		holder.tv_news_time.setText(newInfo.getRegdate());
		holder.tv_news_title.setText(newInfo.getName());

		// Without a big image the picture is hidden, leaving date and title. A malformed URL keeps
		// the picture visible with the company_bg drawable instead.
		if (!isNull(newInfo.getImgurlbig())) {
			holder.iv_news_img.setVisibility(View.VISIBLE);
			try {
				URL url = new URL(newInfo.getImgurlbig());
				XtomImageTask imageTask = new XtomImageTask(
						holder.iv_news_img, url, mContext, view);
				// The load is handed to the list view under this row's position.
				listView.addTask(position, 0, imageTask);
			} catch (MalformedURLException e) {
				holder.iv_news_img.setImageResource(R.drawable.company_bg);
			}
		} else {
			holder.iv_news_img.setVisibility(View.GONE);

		}

	}

	private class ViewHolder {
		TextView tv_news_time, tv_news_title;
		ImageView iv_news_img;

		public ViewHolder(View v) {
			tv_news_time = (TextView) v.findViewById(R.id.tv_news_time);
			tv_news_title = (TextView) v.findViewById(R.id.tv_news_title);
			iv_news_img = (ImageView) v.findViewById(R.id.iv_news_img);
		}

	}

}
