/*
 * Stand-in for xtom.frame.image.load.XtomImageTask of the xtom framework: one image to load into an
 * ImageView, from a URL or a local path, optionally decoded down to a size. XtomImageWorker runs it
 * and calls beforeload, then setBitmap and success, or failed.
 */
package xtom.frame.image.load;

import java.net.URL;

import android.graphics.Bitmap;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

public class XtomImageTask {

	/** The smallest size wanted; the image is decoded no smaller than this. */
	public static class Size {
		final int width;
		final int height;

		public Size(int width, int height) {
			this.width = width;
			this.height = height;
		}
	}

	public ImageView imageView;
	/** The URL as a string, or the local path. */
	public String path;
	final URL url;
	final Size size;

	public XtomImageTask(ImageView imageView, URL url, Object context) {
		this(imageView, url, context, (Size) null);
	}

	public XtomImageTask(ImageView imageView, URL url, Object context, Size size) {
		this.imageView = imageView;
		this.url = url;
		this.path = url.toString();
		this.size = size;
	}

	/** The view is the row that shows the image; loading needs nothing from it. */
	public XtomImageTask(ImageView imageView, URL url, Object context, View view) {
		this(imageView, url, context, (Size) null);
	}

	/** A path starting with http:// or https:// is loaded as a URL. */
	public XtomImageTask(ImageView imageView, String path, Object context) {
		this(imageView, path, context, null);
	}

	public XtomImageTask(ImageView imageView, String path, Object context, Size size) {
		this.imageView = imageView;
		this.url = null;
		this.path = path;
		this.size = size;
	}

	/** Called before loading starts, on the caller's thread. */
	public void beforeload() {
	}

	/** Called on the main thread with the loaded image, before success. */
	public void setBitmap(Bitmap bitmap) {
		imageView.setImageBitmap(bitmap);
	}

	/** Called on the main thread after setBitmap. */
	public void success() {
	}

	/** Called on the main thread when the image could not be loaded. */
	public void failed() {
	}

	protected void log_w(String msg) {
		Log.w(getClass().getSimpleName(), String.valueOf(msg));
	}
}
