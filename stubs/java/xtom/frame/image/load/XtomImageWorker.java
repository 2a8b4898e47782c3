/*
 * Stand-in for xtom.frame.image.load.XtomImageWorker of the xtom framework: runs XtomImageTasks.
 * The image is read from the local path or the cache, else fetched and cached, then decoded off the
 * main thread and handed to the task on the main thread. When a newer task takes the same
 * ImageView (a recycled row), the older task's result is dropped.
 */
package xtom.frame.image.load;

import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.widget.ImageView;

import xtom.frame.image.cache.XtomImageCache;

public class XtomImageWorker {

	private static final ExecutorService EXECUTOR = Executors.newFixedThreadPool(3);
	/** The number of the latest task of each image view. */
	private static final Map<ImageView, Integer> latest = new WeakHashMap<ImageView, Integer>();
	private static int counter;

	private final XtomImageCache cache;
	private final Handler handler = new Handler(Looper.getMainLooper());

	public XtomImageWorker(Context context) {
		cache = XtomImageCache.getInstance(context);
	}

	public void loadImage(final XtomImageTask task) {
		task.beforeload();
		final int number;
		synchronized (latest) {
			number = ++counter;
			if (task.imageView != null) {
				latest.put(task.imageView, number);
			}
		}
		EXECUTOR.execute(new Runnable() {
			@Override
			public void run() {
				final Bitmap bitmap = load(task);
				handler.post(new Runnable() {
					@Override
					public void run() {
						synchronized (latest) {
							if (task.imageView != null) {
								if (!Integer.valueOf(number).equals(latest.get(task.imageView))) {
									return;
								}
								latest.remove(task.imageView);
							}
						}
						if (bitmap == null) {
							task.failed();
						} else {
							task.setBitmap(bitmap);
							task.success();
						}
					}
				});
			}
		});
	}

	private Bitmap load(XtomImageTask task) {
		try {
			File file = cache.getLocalFile(task);
			// A missing cache copy of a URL is fetched first; a missing local file just fails.
			if (!file.exists() && file.getPath().equals(cache.getPathAtLoacal(task.path))) {
				URL url = task.url != null ? task.url : new URL(task.path);
				HttpURLConnection connection = (HttpURLConnection) url.openConnection();
				connection.setConnectTimeout(10000);
				connection.setReadTimeout(30000);
				InputStream in = connection.getInputStream();
				try {
					cache.saveToLocal(task.path, in);
				} finally {
					in.close();
					connection.disconnect();
				}
			}
			return decode(file.getPath(), task.size);
		} catch (Exception e) {
			Log.w("XtomImageWorker", "Can't load " + task.path, e);
			return null;
		}
	}

	/** Decodes the file, halving its size while it stays at least the given size. */
	private static Bitmap decode(String path, XtomImageTask.Size size) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		if (size != null && size.width > 0 && size.height > 0) {
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			int sample = 1;
			while (options.outWidth / (sample * 2) >= size.width
					&& options.outHeight / (sample * 2) >= size.height) {
				sample *= 2;
			}
			options = new BitmapFactory.Options();
			options.inSampleSize = sample;
		}
		return BitmapFactory.decodeFile(path, options);
	}
}
