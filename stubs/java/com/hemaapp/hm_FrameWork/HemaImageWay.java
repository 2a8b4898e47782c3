/*
 * Stand-in for com.hemaapp.hm_FrameWork.HemaImageWay: lets the user take a photo (into a temporary
 * file, returned by getCameraImage) or pick one from the album, through Android's own intents.
 * The results come back to the activity or fragment with the request codes given here. Subclasses
 * in the app read albumRequestCode and reach their host's members by plain names, so nothing else
 * here is visible to them.
 */
package com.hemaapp.hm_FrameWork;

import java.io.File;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;

import xtom.frame.util.XtomBaseUtil;
import xtom.frame.util.XtomFileUtil;

public class HemaImageWay {

	protected int albumRequestCode;
	private int cameraRequestCode;
	private Activity hostActivity;
	private Fragment hostFragment;
	private String cameraImagePath;

	public HemaImageWay(Activity activity, int albumRequestCode, int cameraRequestCode) {
		this.hostActivity = activity;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	public HemaImageWay(Fragment fragment, int albumRequestCode, int cameraRequestCode) {
		this.hostFragment = fragment;
		this.albumRequestCode = albumRequestCode;
		this.cameraRequestCode = cameraRequestCode;
	}

	private Activity host() {
		return hostActivity != null ? hostActivity : hostFragment.getActivity();
	}

	private void startForResult(Intent intent, int requestCode) {
		if (hostFragment != null) {
			hostFragment.startActivityForResult(intent, requestCode);
		} else {
			hostActivity.startActivityForResult(intent, requestCode);
		}
	}

	/** Asks whether to take a photo or open the album. */
	public void show() {
		new AlertDialog.Builder(host()).setItems(new String[] { "拍照", "从相册选择" },
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						if (which == 0) {
							camera();
						} else {
							album();
						}
					}
				}).show();
	}

	/** Starts the camera, which writes the photo to a new temporary file. */
	public void camera() {
		cameraImagePath = XtomFileUtil.getTempFileDir(host()) + XtomBaseUtil.getFileName() + ".jpg";
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(cameraImagePath)));
		startForResult(intent, cameraRequestCode);
	}

	/** Starts a picker of one image; its Uri comes back as the result's data. */
	public void album() {
		Intent intent = new Intent(Intent.ACTION_PICK);
		intent.setDataAndType(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, "image/*");
		startForResult(intent, albumRequestCode);
	}

	/** The file of the last photo asked of the camera, or null. */
	public String getCameraImage() {
		return cameraImagePath;
	}
}
