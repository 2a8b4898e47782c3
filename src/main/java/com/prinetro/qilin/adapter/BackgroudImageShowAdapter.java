/*
 * Fills a grid with images taken either from ImgItem URLs or from a string array of paths. isURL
 * chooses which source every method reads, and the other source stays null. Each cell's image load
 * is queued on the XtomGridView as an ImageTask that shows a placeholder before loading and on
 * failure. Tapping a cell opens a ShowLargeImageView over rootView with that image.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.hemaapp.hm_FrameWork.view.ShowLargeImageView;
import com.prinetro.qilin.R;
import com.prinetro.qilin.model.ImgItem;
import com.prinetro.qilin.view.XtomGridView;

import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;

public class BackgroudImageShowAdapter extends HemaAdapter {
	private XtomGridView listView;
	private String[] imgs;
	private View rootView;
	private boolean isURL;
	private ShowLargeImageView mView;
	private ArrayList<ImgItem> imgItems;

	public BackgroudImageShowAdapter(Activity mContext, XtomGridView listView,
			String[] imgs, View rootView, boolean isURL) {
		super(mContext);
		this.rootView = rootView;
		this.listView = listView;
		this.imgs = imgs;
		this.isURL = isURL;
	}

	public BackgroudImageShowAdapter(Activity mContext, XtomGridView listView,
			ArrayList<ImgItem> imgItems, View rootView, boolean isURL) {
		super(mContext);
		this.rootView = rootView;
		this.listView = listView;
		this.imgItems = imgItems;
		this.isURL = isURL;
	}

	@Override
	public int getCount() {
		if (isURL) {
			// An empty or missing source still reports one cell so the grid can show the empty
			// view. isEmpty is then true, and getView returns getEmptyView.
			return imgItems != null && imgItems.size() != 0 ? imgItems.size() : 1;
		} else {
			return imgs != null && imgs.length != 0 ? imgs.length : 1;
		}
	}

	@Override
	public boolean isEmpty() {
		if (isURL) {
			return !(imgItems != null && imgItems.size() != 0);
		} else {
			return !(imgs != null && imgs.length != 0);
		}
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
			return super.getEmptyView(parent);
		}
		// A recycled view without a ViewHolder tag is not an image cell, so a new one is inflated.
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.background_img_show, null);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();
		downImg(position, 0, vh.iv);
		vh.iv.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new large-image view is built on each tap and kept in mView.
				mView = new ShowLargeImageView((Activity) mContext, rootView);
				mView.show();
				if (isURL) {
					mView.setImageURL(imgItems.get(position).getImgurl());	
				} else {
					mView.setImagePath(imgs[position]);
				}
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv;

		public ViewHolder(View convertView) {
			iv = (ImageView) convertView.findViewById(R.id.iv);
		}
	}

	private void downImg(int position, int count, ImageView img) {
		try {
			if (isURL) {
				URL url = new URL(imgItems.get(position).getImgurl());
				ImageTask task = new ImageTask(img, url, mContext);
				// The task is queued on the grid under the cell position; getView always passes a
				// count of 0.
				listView.addTask(position, count, task);
			} else {
				String path = imgs[position];
				ImageTask task = new ImageTask(img, path, mContext);
				listView.addTask(position, count, task);
			}
		} catch (Exception e) {
			img.setImageResource(R.drawable.bg_company_icon);
		}
	}

	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String url, Object context) {
			super(imageView, url, context);
		}

		public ImageTask(ImageView imageView, URL url, Object context) {
			super(imageView, url, context);
		}

		@Override
		public void beforeload() {
			imageView.setImageResource(R.drawable.bg_company_icon);
		}

		@Override
		public void failed() {
			this.log_w("Get image " + path + " failed!!!");
			// On failure the cell shows the same placeholder as before loading, not an empty
			// image.
			imageView.setImageResource(R.drawable.bg_company_icon);
		}
	}
}
