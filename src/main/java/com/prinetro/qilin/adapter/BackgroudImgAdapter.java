/*
 * Shows remote background images in a grid where each cell has a toggle that marks its BackImgItem
 * as selected, limited by the slots AddBackGroudActivity reports as left. Images load through
 * tasks queued on the XtomGridView. When a load succeeds and the item has no local path yet, the
 * bitmap is read back from the shared XtomImageCache and written as a PNG into the app cache
 * directory. That file path is then stored on the item.
 */
package com.prinetro.qilin.adapter;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.HemaAdapter;
import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.AddBackGroudActivity;
import com.prinetro.qilin.model.BackImgItem;
import com.prinetro.qilin.view.XtomGridView;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;

import xtom.frame.image.cache.XtomImageCache;
import xtom.frame.image.load.XtomImageTask;

public class BackgroudImgAdapter extends HemaAdapter {
	private XtomGridView listView;
	private ArrayList<BackImgItem> imgs;
	private AddBackGroudActivity activity;
	/**
	 * Shared cache taken from the application context; ImageTask.success reads the downloaded
	 * bitmap back from it.
	 */
	private XtomImageCache imageCache;

	public BackgroudImgAdapter(AddBackGroudActivity mContext,
			XtomGridView gv_system_default, ArrayList<BackImgItem> imgItems) {
		super(mContext);
		this.listView = gv_system_default;
		this.imgs = imgItems;
		this.activity = mContext;
		imageCache = XtomImageCache.getInstance(mContext.getApplicationContext());
	}

	@Override
	public int getCount() {
		int size = imgs == null ? 0 : imgs.size();
		return size == 0 ? 1 : imgs.size();
	}
	
	@Override
	public boolean isEmpty() {
		int size = imgs == null ? 0 : imgs.size();
		return size == 0;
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
		if (convertView == null || convertView.getTag() == null) {
			convertView = LayoutInflater.from(mContext).inflate(
					R.layout.image_check_box, null);
			ViewHolder vh = new ViewHolder(convertView);
			convertView.setTag(vh);
		}
		ViewHolder vh = (ViewHolder) convertView.getTag();
		// Selection lives on the model, so a recycled cell always shows its own item's state.
		vh.cb.setSelected(imgs.get(position).isSelected());
		downImg(position, 0, vh.iv);
		vh.cb.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if (imgs.get(position).isSelected()) {
					imgs.get(position).setSelected(false);
				} else {
					// activity.getCount() is read as the number of selections still allowed. At
					// zero or below, a new selection is refused with a dialog, while deselecting
					// is never blocked.
					if (activity.getCount() <= 0) {
						activity.showTextDialog("最多选择8张图片");
						return;
					} else {
						imgs.get(position).setSelected(true);
					}
				}
				notifyDataSetChanged();
			}
		});
		return convertView;
	}

	private class ViewHolder {
		ImageView iv, cb;

		public ViewHolder(View convertView) {
			iv = (ImageView) convertView.findViewById(R.id.iv);
			cb = (ImageView) convertView.findViewById(R.id.cb);
		}
	}

	private void downImg(int position, int count, ImageView img) {
		try {
			String path = imgs.get(position).getImgurl();
			URL url = new URL(path);
			ImageTask task = new ImageTask(img, url, mContext, position);
			listView.addTask(position, count, task);
		} catch (MalformedURLException e) {
			img.setImageResource(R.drawable.bg_company_icon);
		}
	}

	private class ImageTask extends XtomImageTask {
		/**
		 * Lets success find the item this download belongs to.
		 */
		int position;

		public ImageTask(ImageView imageView, URL url, Object context, int position) {
			super(imageView, url, context);
			this.position = position;
		}

		@Override
		public void beforeload() {
			imageView.setImageResource(R.drawable.bg_company_icon);
		}

		@Override
		public void failed() {
			this.log_w("Get image " + path + " failed!!!");
			imageView.setImageResource(R.drawable.bg_company_icon);
		}
		
		@Override
		public void success() {
			super.success();
			// An item that already has a non-empty local path is not saved again.
			if (imgs.get(position).getLocalPath() == null || imgs.get(position).getLocalPath().equals("")) {
				Bitmap bm = imageCache.getBitmapFromLocal(this);
				if (bm != null) {
					String localPath = saveImageFile(bm, position);
					// On failure saveImageFile returns an empty string, which is stored here. The
					// empty-string check above then lets a later successful load retry the save.
					if (localPath != null) {
						imgs.get(position).setLocalPath(localPath);
					}
				}
			}
		}
	}
	
	/**
	 * 把图片保存到缓存目录，返回保存的路径，失败时返回空字符串
	 */
	public String saveImageFile(Bitmap bm, int position) {
		FileOutputStream out;
		try {
			String cachePath = "";
			// Uses the external cache when storage is mounted, otherwise the internal cache
			// directory.
			if (isExternalMemoryAvailable()) {
				cachePath = mContext.getExternalCacheDir().getAbsolutePath();
			} else {
				cachePath = mContext.getCacheDir().getAbsolutePath();
			}
			File dir = new File(cachePath + "/hemaapp/qilin");
			if (!dir.exists()) {
				dir.mkdirs();
			}
			// The file name depends only on position, so position 3 gives photo3.png. An older
			// file with that name is deleted and replaced.
			File f = new File(cachePath + "/hemaapp/qilin", "photo" + position
					+ ".png");
			if (f.exists()) {
				f.delete();
			}
			 out = new FileOutputStream(f);
			 // PNG is lossless, so the quality value 90 is ignored.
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
	 * 是否存在外部存储器
	 */
	public final static boolean isExternalMemoryAvailable() {
		return android.os.Environment.MEDIA_MOUNTED.equals(android.os.Environment
				.getExternalStorageState());
	}

}
