/*
 * Stand-in for com.hemaapp.hm_FrameWork.showlargepic.ShowLargePicActivity: a full-screen viewer
 * that pages through the pictures of the extra "images" (ArrayList<Image>, the big URL when there
 * is one) or "imagelist" (ArrayList<String> of URLs), opened at "position". A tap closes it.
 */
package com.hemaapp.hm_FrameWork.showlargepic;

import java.util.ArrayList;

import android.app.Activity;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.hemaapp.hm_FrameWork.model.Image;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class ShowLargePicActivity extends Activity {

	private ArrayList<String> urls = new ArrayList<String>();
	private XtomImageWorker imageWorker;

	@SuppressWarnings("unchecked")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageWorker = new XtomImageWorker(this);
		ArrayList<Image> images = (ArrayList<Image>) getIntent().getSerializableExtra("images");
		if (images != null) {
			for (Image image : images) {
				String big = image.getImgurlbig();
				urls.add(big == null || big.length() == 0 ? image.getImgurl() : big);
			}
		} else if (getIntent().getStringArrayListExtra("imagelist") != null) {
			urls.addAll(getIntent().getStringArrayListExtra("imagelist"));
		}
		ViewPager pager = new ViewPager(this);
		pager.setBackgroundColor(Color.BLACK);
		pager.setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return urls.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				ImageView view = new ImageView(ShowLargePicActivity.this);
				view.setScaleType(ImageView.ScaleType.FIT_CENTER);
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						finish();
					}
				});
				container.addView(view);
				String url = urls.get(position);
				if (url != null && url.length() > 0) {
					imageWorker.loadImage(new XtomImageTask(view, url, ShowLargePicActivity.this));
				}
				return view;
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
		pager.setCurrentItem(getIntent().getIntExtra("position", 0));
		setContentView(pager);
	}
}
