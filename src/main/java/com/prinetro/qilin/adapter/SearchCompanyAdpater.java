/*
 * Lists company search results with a logo, name and self-description in each item_company_search
 * row. getView inflates a row with its ViewHolder only when no view is recycled. setData reads
 * that holder back, sets the texts, queues the logo load on the list view and attaches the
 * CompanyDesc to the logo under R.id.TAG. Unlike the other search adapters, a null or empty list
 * gives zero rows instead of an empty-view row.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.CompanyDesc;

import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.view.XtomListView;

public class SearchCompanyAdpater extends HemaAdapter {

	private ArrayList<CompanyDesc> companyList;
	private XtomListView listView;

	public SearchCompanyAdpater(Context mContext,
			ArrayList<CompanyDesc> companyList, XtomListView listView) {
		super(mContext);
		this.companyList = companyList;
		this.listView = listView;
	}

	@Override
	public int getCount() {
		return companyList == null ? 0 : companyList.size();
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
		// Recycled views are taken to come from this branch, so setData expects each one to carry
		// a ViewHolder tag.
		if (convertView == null) {

			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.item_company_search, null);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		setData(position, convertView);
		return convertView;
	}

	private void setData(int position, View convertView) {
		CompanyDesc cd = companyList.get(position);
		ViewHolder vh = (ViewHolder)convertView.getTag();
		vh.tv_company_name.setText(cd.getName());
		vh.tv_company_desc.setText(cd.getSelfsign());
		// A malformed logo URL skips the load and shows the bg_company_icon placeholder.
		try {
			String path = cd.getLogo();
				URL url = new URL(path);
				ImageTask imageItem = new ImageTask(vh.iv_company_icon, url,
						mContext);
				listView.addTask(position, 0, imageItem);
		} catch (MalformedURLException e) {
			vh.iv_company_icon.setImageResource(R.drawable.bg_company_icon);
		}
		vh.iv_company_icon.setTag(R.id.TAG,cd);
	}

	/**
	 * The logo shows bg_company_icon while loading and after a failure, which is also logged with
	 * the failing path.
	 */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		@Override
		public void beforeload() {
			imageView.setImageResource(R.drawable.bg_company_icon);
		}

		@Override
		public void failed() {
			log_w("Get image " + path + " failed!!!");
			imageView.setImageResource(R.drawable.bg_company_icon);
		}
	}

	class ViewHolder {
		ImageView iv_company_icon,iv_add;
		TextView tv_company_name,tv_company_desc;

		public ViewHolder(View view) {
			iv_company_icon = (ImageView) view.findViewById(R.id.iv_company_icon);
			iv_add = (ImageView) view.findViewById(R.id.iv_add);
			tv_company_name = (TextView) view.findViewById(R.id.tv_company_name);
			tv_company_desc = (TextView) view.findViewById(R.id.tv_company_desc);
		}
	}

}
