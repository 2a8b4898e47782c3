/*
 * Shows a menu with the labels from list and maps the tapped row to the inherited camera or album
 * action. The Activity constructor leaves mFragment null and the Fragment constructor leaves
 * mContext null, so show() takes the activity from whichever one is set.
 */
package com.prinetro.qilin.view;

import android.app.Activity;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.AdapterView;

import com.hemaapp.hm_FrameWork.HemaImageWay;

import java.util.List;

public class ImageWay extends HemaImageWay {
	private Activity mContext;
	private Fragment mFragment;
    private List<String> list;

	public ImageWay(Activity context, int albumRequestCode, int cameraRequestCode, List<String> list) {
		super(context, albumRequestCode, cameraRequestCode);
		this.mContext = context;
        this.list=list;
	}

	public ImageWay(Fragment fragment, int albumRequestCode, int cameraRequestCode, List<String> list) {
		super(fragment, albumRequestCode, cameraRequestCode);
		this.mFragment = fragment;
        this.list=list;
	}

	@Override
	public void show() {
		final PopupMenu pop = new PopupMenu(mContext == null ? mFragment
				.getActivity() : mContext);
		pop.setitems(list);
		pop.setlistviewclick(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				// Row order is fixed: row 0 opens the camera and row 1 the album, so list must
				// hold its labels in that order; any other row only closes the menu.
				switch (position) {
				case 0:
					camera();
					break;
				case 1:
					album();
					break;
				}
				pop.dimiss();
			}
		});
		pop.show();
	}

}
