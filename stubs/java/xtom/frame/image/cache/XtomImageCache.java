/*
 * Stand-in for xtom.frame.image.cache.XtomImageCache of the xtom framework: the disk cache of
 * downloaded images, one file per URL in the "images" folder of the app's cache folder.
 */
package xtom.frame.image.cache;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.security.MessageDigest;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.util.XtomFileUtil;

public class XtomImageCache {

	private static XtomImageCache instance;

	private final File dir;

	private XtomImageCache(Context context) {
		dir = new File(XtomFileUtil.getCacheDir(context), "images");
	}

	public static synchronized XtomImageCache getInstance(Context context) {
		if (instance == null) {
			instance = new XtomImageCache(context.getApplicationContext());
		}
		return instance;
	}

	/** Where the copy of the URL's image is, or would be, kept; the file may not exist. */
	public String getPathAtLoacal(String url) {
		try {
			StringBuilder name = new StringBuilder();
			for (byte b : MessageDigest.getInstance("MD5").digest(url.getBytes("UTF-8"))) {
				name.append(String.format("%02x", b));
			}
			return new File(dir, name.toString()).getAbsolutePath();
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/** Stores the stream as the URL's copy; the file appears whole or not at all. */
	public void saveToLocal(String url, InputStream in) throws IOException {
		dir.mkdirs();
		File target = new File(getPathAtLoacal(url));
		File part = new File(target.getPath() + "." + Thread.currentThread().getId() + ".part");
		OutputStream out = new FileOutputStream(part);
		try {
			byte[] buffer = new byte[8192];
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
		} finally {
			out.close();
		}
		if (!part.renameTo(target)) {
			part.delete();
			throw new IOException("Can't store " + target);
		}
	}

	/** The local file of the task: its own path, or the cached copy of its URL. */
	public File getLocalFile(XtomImageTask task) {
		String path = task.path;
		if (path.startsWith("http://") || path.startsWith("https://")) {
			return new File(getPathAtLoacal(path));
		}
		return new File(path);
	}

	/** The task's image decoded from its local file, or null when there is none. */
	public Bitmap getBitmapFromLocal(XtomImageTask task) {
		File file = getLocalFile(task);
		return file.exists() ? BitmapFactory.decodeFile(file.getPath()) : null;
	}

	/** Bytes taken by the cached images. */
	public long getCacheSize() {
		long size = 0;
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				size += file.length();
			}
		}
		return size;
	}

	public void deleteCache() {
		File[] files = dir.listFiles();
		if (files != null) {
			for (File file : files) {
				file.delete();
			}
		}
	}
}
