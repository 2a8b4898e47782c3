package com.prinetro.qilin.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.prinetro.qilin.view.AutoScrollViewPager;

import java.util.ArrayList;

/**
 * Pager that loops endlessly over a fixed list of image views.
 */
public class PosterPagerAdapter extends PagerAdapter {

	private ArrayList<ImageView> images;
	private int count;

	public PosterPagerAdapter(Context context,
			AutoScrollViewPager autoScrollViewPager, ArrayList<ImageView> images) {
		this.images = images;
		count = images.size();
	}

	@Override
	public int getCount() {
		// No image gets no page and a single image one page with no looping. Otherwise positions
		// run almost unbounded and wrap with modulo. For example, with 3 images, position 7 shows
		// index 1.
		if (count <= 1) {
			return count;
		}
		return Integer.MAX_VALUE;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// With two or three images a neighbouring page holds the same view: it moves to this page,
		// which the tag records.
		container.removeView(images.get(position % count));
		images.get(position % count).setTag(position);
		try {
			container.addView(images.get(position % count));
		} catch (Exception e) {

		}
		return images.get(position % count);
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		// A view that has moved on to another page stays there.
		if (Integer.valueOf(position).equals(((ImageView) object).getTag()))
			container.removeView((ImageView) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}
}
