/*
 * Stand-in for cn.sharesdk.onekeyshare.OnekeyShare: hands the title, text, link and picture to
 * Android's own share chooser (Intent.ACTION_SEND). The chooser reports no outcome, so the
 * callback hears only of a share that could not be started.
 */
package cn.sharesdk.onekeyshare;

import java.io.File;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import cn.sharesdk.framework.PlatformActionListener;

public class OnekeyShare {

	private String title;
	private String text;
	private String url;
	private String imagePath;
	private PlatformActionListener callback;

	public void setTitle(String title) {
		this.title = title;
	}

	public void setText(String text) {
		this.text = text;
	}

	/** The picture's local file; null for none. */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	/** The link of the title; the chooser has one link only, the one of setUrl when set. */
	public void setTitleUrl(String titleUrl) {
		if (url == null) {
			url = titleUrl;
		}
	}

	/** The chooser has one look only. */
	public void setTheme(OnekeyShareTheme theme) {
	}

	/** The chooser is always shown as a dialog. */
	public void setDialogMode() {
	}

	public void setCallback(PlatformActionListener callback) {
		this.callback = callback;
	}

	public void show(Context context) {
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_SUBJECT, title);
		StringBuilder body = new StringBuilder();
		if (text != null) {
			body.append(text);
		}
		if (url != null) {
			body.append(body.length() > 0 ? "\n" : "").append(url);
		}
		intent.putExtra(Intent.EXTRA_TEXT, body.toString());
		if (imagePath != null && new File(imagePath).exists()) {
			intent.setType("image/*");
			intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(imagePath)));
		} else {
			intent.setType("text/plain");
		}
		Intent chooser = Intent.createChooser(intent, title);
		if (!(context instanceof Activity)) {
			chooser.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		}
		try {
			context.startActivity(chooser);
		} catch (RuntimeException e) {
			if (callback != null) {
				callback.onError(null, 0, e);
			}
		}
	}
}
