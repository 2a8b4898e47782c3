/*
 * Stand-in for com.hemaapp.hm_FrameWork.view.ShowLargeImageView: shows one picture, from a local path
 * or a URL, large over a screen's root view, in a full-screen popup that a tap closes. The picture
 * may be set before or after show().
 */
package com.hemaapp.hm_FrameWork.view;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.PopupWindow;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class ShowLargeImageView {

	private final Activity activity;
	private final View rootView;
	private final ImageView imageView;
	private final PopupWindow popup;

	public ShowLargeImageView(Activity activity, View rootView) {
		this.activity = activity;
		this.rootView = rootView;
		imageView = new ImageView(activity);
		imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		popup = new PopupWindow(imageView, ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT, true);
		popup.setBackgroundDrawable(new ColorDrawable(Color.BLACK));
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				popup.dismiss();
			}
		});
	}

	public void setImagePath(String path) {
		new XtomImageWorker(activity).loadImage(new XtomImageTask(imageView, path, activity));
	}

	public void setImageURL(String url) {
		setImagePath(url);
	}

	public void show() {
		popup.showAtLocation(rootView, Gravity.CENTER, 0, 0);
	}
}
