/*
 * Shows up to eight background images in a grid, with a trailing add cell while fewer than eight
 * are present. getView inflates one of two layouts by view type and fills it; the add cell asks
 * the hosting AddPersonBackGroudActivity or AddBackGroudActivity to offer image sources. Image
 * cells load through the hosting BaseActivity's imageWorker, from the remote URL or else the local
 * path. After a download the bitmap is saved to a cache directory and its path stored on the item,
 * which the preview and delete handlers then use.
 */
package com.prinetro.qilin.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Environment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.hemaapp.hm_FrameWork.view.RoundedImageView;
import com.hemaapp.hm_FrameWork.view.ShowLargeImageView;
import com.prinetro.qilin.BaseActivity;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.AddBackGroudActivity;
import com.prinetro.qilin.activity.AddPersonBackGroudActivity;
import com.prinetro.qilin.model.BackImageItem;
import com.prinetro.qilin.util.DensityUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageTask;

public class PersonBackgroudImageAdapter extends HemaAdapter {
	private static final int MAX_IMAGE_COUNT = 8;
	private static final int TYPE_ADD = 0;
	private static final int TYPE_IMAGE = 1;
	private ArrayList<BackImageItem> images;
	private XtomImageCache imageCache;
	private ShowLargeImageView mView;
	private View rootView;

	public PersonBackgroudImageAdapter(Activity mContext,View rootView,
			ArrayList<BackImageItem> backImage) {
		super(mContext);
		this.rootView = rootView;
		images = backImage;
		imageCache = XtomImageCache.getInstance(mContext.getApplicationContext());

	}

	@Override
	public int getCount() {
		// one extra cell for the add button until the limit is reached
		int imageSize = images == null ? 0 : images.size();
		// For example, 3 images give 4 cells, the fourth being the add cell. 8 or more images give
		// exactly 8 cells and no add cell. Zero images give 1 cell, the add cell alone.
		return imageSize < MAX_IMAGE_COUNT ? imageSize + 1
				: MAX_IMAGE_COUNT;
	}

	@Override
	public boolean isEmpty() {
		int imageSize = images == null ? 0 : images.size();
		return imageSize == 0;
	}

	@Override
	public int getItemViewType(int position) {
		int imageSize = images == null ? 0 : images.size();
		int count = getCount();

		if (imageSize < MAX_IMAGE_COUNT) {
			// Only the last position is the add cell, matching the extra cell counted in getCount.
			if (position == count - 1)
				return TYPE_ADD;
			return TYPE_IMAGE;
		}
		return TYPE_IMAGE;
	}

	@Override
	public int getViewTypeCount() {
		// Must equal the two types above so the grid recycles add cells and image cells
		// separately, and getView receives a convertView of the layout it expects.
		return 2;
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
	public View getView(int position, View convertView, ViewGroup parent) {
		int type = getItemViewType(position);
		ViewHolder holder = null;
		if (convertView == null) {
			switch (type) {
			case TYPE_ADD:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_image_add, null);
				holder = new ViewHolder();
				findView(convertView, holder);
				convertView.setTag(holder);
				break;
			case TYPE_IMAGE:
				convertView = LayoutInflater.from(mContext).inflate(
						R.layout.griditem_person_backgroud_image_show, null);
				holder = new ViewHolder();
				findView(convertView, holder);
				convertView.setTag(holder);
				break;
			default:
				break;
			}
		} else {
			holder = (ViewHolder) convertView.getTag();
		}

		switch (type) {
		case TYPE_ADD:
			setDataAdd(position, holder);
			break;
		case TYPE_IMAGE:
			setDataImage(position, holder);
			break;

		}
		return convertView;
	}

	private void setDataAdd(final int position, ViewHolder holder) {
		holder.addButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A tap on the add cell does nothing when hosted by any other activity.
				if (mContext instanceof AddPersonBackGroudActivity){
					AddPersonBackGroudActivity activity = (AddPersonBackGroudActivity)mContext;
					activity.showImageWay();
				}else if (mContext instanceof AddBackGroudActivity){
					AddBackGroudActivity activity = (AddBackGroudActivity)mContext;
					activity.showImageWay();
				}
					
			}
		});
	}

	private void setDataImage(final int position, ViewHolder holder) {
			holder.imageView.setCornerRadius(5);
			// mContext must be a BaseActivity, whose imageWorker runs the load; any other activity
			// throws ClassCastException here.
			BaseActivity activity = (BaseActivity)mContext;
			try {
				URL url = new URL(images.get(position).getImgurl());
				ImageTask imageItem = new ImageTask(holder.imageView,
						url, mContext,
						new XtomImageTask.Size(
								DensityUtils.dp2px(mContext, 65),
								DensityUtils.dp2px(mContext, 65)),
						position);
				activity.imageWorker.loadImage(imageItem);
			} catch (Exception e) {
					ImageTask imageItem = new ImageTask(
							holder.imageView, images.get(position).getLocalPath(),
							mContext,
							new XtomImageTask.Size(
									DensityUtils.dp2px(mContext, 65),
									DensityUtils.dp2px(mContext, 65)),
							position);
					activity.imageWorker.loadImage(imageItem);
			}

		holder.imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// A new preview is built and shown on every tap. It receives a path only when the
				// item has a local copy.
				mView = new ShowLargeImageView((Activity)mContext,rootView);
				mView.show();
				String path = images.get(position).getLocalPath();
				if (!isNull(path)) {
					mView.setImagePath(path);
				}

			}
		});

		holder.deleteButton.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String path = images.get(position).getLocalPath();
				// Only items with a local copy are removed: the file is deleted, the item dropped
				// and the grid refreshed. Dropping below eight images brings back the add cell.
				// Items without a local path ignore the tap.
				if (!isNull(path)) {
					File file = new File(path);
					file.delete();
					images.remove(position);
					notifyDataSetChanged();
				}

			}
		});
	}

	private void findView(View view, ViewHolder holder) {
		holder.addButton = (ImageView) view.findViewById(R.id.add);
		holder.imageView = (RoundedImageView) view.findViewById(R.id.imageview);
		holder.deleteButton = (ImageButton) view.findViewById(R.id.delete);
	}

	private class ViewHolder {
		ImageView addButton;
		RoundedImageView imageView;
		ImageButton deleteButton;
	}

	/**
	 * Carries the item of its grid position, so success() records the saved copy on that item even
	 * after a delete has moved it to another position.
	 */
	private class ImageTask extends XtomImageTask {
		/**
		 * Grid position at creation, used to name the saved file.
		 */
		int position;
		BackImageItem item;

		public ImageTask(ImageView imageView, URL url, Object context, Size size, int position) {
			super(imageView, url, context);
			this.position = position;
			this.item = images.get(position);
		}

		public ImageTask(ImageView imageView, String path, Object context, Size size, int position) {
			super(imageView, path, context, size);
			this.position = position;
			this.item = images.get(position);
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

		@Override
		public void success() {
			super.success();
			// keep a local copy of the downloaded image for preview and deletion
			if (item.getLocalPath() == null
					|| item.getLocalPath().equals("")) {
				// Reads the just-loaded bitmap back from the shared image cache. Nothing is saved
				// when the cache returns null.
				Bitmap bm = imageCache.getBitmapFromLocal(this);
				if (bm != null) {
					String localPath = saveImageFile(bm, position);
					if (localPath != null)
						item.setLocalPath(localPath);
				}
			}

		}
	}

	/**
	 * Writes the bitmap as a PNG named after the grid position into a hemaapp/qilin folder under a
	 * cache directory, replacing any earlier file of that name. For example, position 2 becomes
	 * photo_pb2.png. Returns the absolute path, or an empty string when the file cannot be opened
	 * or written.
	 */
	public String saveImageFile(Bitmap bm, int position) {
		try {
			String savePath;
			// The external cache is used only while external storage is mounted; otherwise the
			// app's internal cache directory holds the file.
			if (isExternalMemoryAvailable()) {
				savePath = mContext.getExternalCacheDir().getAbsolutePath();
			} else {
				savePath = mContext.getCacheDir().getAbsolutePath();
			}
			File dir = new File(savePath + "/hemaapp/qilin");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			File f = new File(savePath + "/hemaapp/qilin", "photo_pb" + position
					+ ".png");
			if (f.exists()) {
				f.delete();
			}
			FileOutputStream out = new FileOutputStream(f);
			// PNG is lossless, so the quality value 90 has no effect on the output.
			bm.compress(Bitmap.CompressFormat.PNG, 90, out);
			out.flush();
			out.close();
			return f.getAbsolutePath();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return "";
	}

	/**
	 * True only when the storage state is MEDIA_MOUNTED, meaning readable and writable.
	 */
	public static final boolean isExternalMemoryAvailable() {
		return Environment.MEDIA_MOUNTED
				.equals(Environment.getExternalStorageState());
	}
}
