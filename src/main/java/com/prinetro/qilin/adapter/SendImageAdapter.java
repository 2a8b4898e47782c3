/*
 * Backs a grid of picked image file paths for a post screen. getCount adds a trailing add cell
 * while fewer than eight paths are held, and getItemViewType tells the two kinds of cell apart by
 * position, so a recycled view is only reused for its own kind. The add cell calls showImageWay on
 * the host; an image opens large over rootView, and delete removes its path from the list and
 * redraws. The list belongs to the caller, so paths the host adds show once it notifies this
 * adapter.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.hemaapp.hm_FrameWork.view.RoundedImageView;
import com.hemaapp.hm_FrameWork.view.ShowLargeImageView;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.ReleaseDynamicsActivity;
import com.prinetro.qilin.activity.ReleaseNewsActivity;

import java.util.ArrayList;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * Grid of the picked image files of a post, followed by an "add" cell while there are fewer than
 * MAX_IMAGE_COUNT. The add cell opens the host's image picker (showImageWay); an image opens large
 * over rootView, and its delete button takes it off the list.
 */
public class SendImageAdapter extends HemaAdapter {
	/**
	 * Once 8 paths are held the add cell disappears, so no more can be picked from the grid.
	 */
	private static final int MAX_IMAGE_COUNT = 8;
	private static final int TYPE_ADD = 0;
	private static final int TYPE_IMAGE = 1;
	private View rootView;
	private ArrayList<String> images;
	private XtomImageWorker imageWorker;

	public SendImageAdapter(Context context, View rootView, ArrayList<String> images) {
		super(context);
		this.rootView = rootView;
		this.images = images;
		imageWorker = new XtomImageWorker(context);
	}

	@Override
	public int getCount() {
		// For example, 3 paths give 4 cells with the add cell at index 3, and 8 paths give exactly
		// 8 cells.
		return images.size() < MAX_IMAGE_COUNT ? images.size() + 1 : images.size();
	}

	@Override
	public Object getItem(int position) {
		// The add cell has no item behind it, so it returns null.
		return position < images.size() ? images.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public int getItemViewType(int position) {
		return position < images.size() ? TYPE_IMAGE : TYPE_ADD;
	}

	@Override
	public int getViewTypeCount() {
		// Two view types make the grid keep separate recycle pools for add cells and image cells.
		return 2;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (getItemViewType(position) == TYPE_ADD) {
			if (convertView == null)
				convertView = LayoutInflater.from(mContext).inflate(R.layout.griditem_image_add, null);
			// The listener is set on every bind. The host is chosen by its type, and any host that
			// is not ReleaseNewsActivity is cast to ReleaseDynamicsActivity.
			convertView.findViewById(R.id.add).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (mContext instanceof ReleaseNewsActivity) {
						((ReleaseNewsActivity) mContext).showImageWay();
					} else {
						((ReleaseDynamicsActivity) mContext).showImageWay();
					}
				}
			});
			return convertView;
		}
		if (convertView == null)
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.griditem_person_backgroud_image_show, null);
		RoundedImageView imageView = (RoundedImageView) convertView.findViewById(R.id.imageview);
		ImageButton delete = (ImageButton) convertView.findViewById(R.id.delete);
		final String path = images.get(position);
		// Images are loaded at a square of 65dp: 195 px at density 3.0.
		int size = (int) (65 * mContext.getResources().getDisplayMetrics().density);
		imageView.setCornerRadius(5);
		// A new load task starts on every bind, recycled cells included.
		imageWorker.loadImage(new ImageTask(imageView, path, mContext,
				new XtomImageTask.Size(size, size)));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The large view is shown over rootView, and mContext must be an Activity for the
				// cast to hold.
				ShowLargeImageView view = new ShowLargeImageView((Activity) mContext, rootView);
				view.show();
				view.setImagePath(path);
			}
		});
		delete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Removal is by path, so when the same path was picked twice, the first equal
				// entry is the one removed.
				images.remove(path);
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	/** Shows the placeholder while the file loads and when it fails. */
	private class ImageTask extends XtomImageTask {

		public ImageTask(ImageView imageView, String path, Object context, Size size) {
			super(imageView, path, context, size);
		}

		/**
		 * The company placeholder shows until the file is decoded, and the same image is set again
		 * in failed() when decoding fails.
		 */
		@Override
		public void beforeload() {
			imageView.setImageResource(R.drawable.bg_company_icon);
		}

		@Override
		public void failed() {
			imageView.setImageResource(R.drawable.bg_company_icon);
		}
	}
}
