/*
 * Feeds a two-page welcome carousel to a ViewPager. The constructor fixes the background images
 * and inflates one reusable page view per position, each tagged with a holder. instantiateItem
 * binds the holder for its position and attaches the view, and destroyItem detaches it again. Both
 * pages end by starting MainActivity when type is 2 and LoginActivity for any other type.
 */
package com.prinetro.qilin.adapter;

import android.content.Context;
import android.content.Intent;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.prinetro.qilin.R;
import com.prinetro.qilin.activity.LoginActivity;
import com.prinetro.qilin.activity.MainActivity;

import java.util.ArrayList;

public class WelcomePagerAdapter extends PagerAdapter {
	private Context context;
	private ArrayList<View> images = new ArrayList<View>();
	/**
	 * Number of pages; initImageView inflates exactly this many views and getCount reports it to
	 * the pager.
	 */
	private int count = 2;// 轮播图数量
	private LayoutInflater inflater;
	private int[] imageIds;
	private int type;

	public WelcomePagerAdapter(Context context, ViewPager viewPager, int type) {
		super();
		this.context = context;
		this.type = type;
		// Keep this in step with count, because setData indexes imageIds by pager position and
		// every page needs an entry.
		imageIds = new int[2];
		imageIds[0] = R.drawable.start1;
		imageIds[1] = R.drawable.start2;
		inflater = LayoutInflater.from(context);
		initImageView();
	}

	/**
	 * 获取图片数量
	 */
	@Override
	public int getCount() {
		return count;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		// Views are created once and reused, so the list index equals the pager position, and
		// position must be 0 or 1.
		View view = images.get(position);
		ViewHolder holder = (ViewHolder) view.getTag();
		holder.setData(position);
		try {
			container.addView(view);
		} catch (Exception e) {
		}
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// A page's key object is its own view, since instantiateItem returns the view itself.
		return view == object;
	}

	/**
	 * 初始化轮播ImageView
	 */
	public void initImageView() {
		// Rebuilds the list from scratch, so calling this again drops the earlier views.
		images = new ArrayList<View>();
		for (int i = 0; i < count; i++) {
			View imageView = inflater.inflate(R.layout.item_welcome, null);
			imageView.setTag(new ViewHolder(imageView));
			images.add(imageView);
		}
	}

	class ViewHolder {
		ImageView iv_bg, iv_goto;
		TextView iv_skip;

		public ViewHolder(View view) {
			iv_bg = (ImageView) view.findViewById(R.id.iv_bg);
			iv_goto = (ImageView) view.findViewById(R.id.iv_goto);
			iv_skip = (TextView) view.findViewById(R.id.iv_skip);
		}

		private void setData(int position) {
			iv_bg.setImageDrawable(context.getResources().getDrawable(
					imageIds[position]));
			// The first page offers only the skip text and the last page only the go arrow. Each
			// hides the other control, and both send the user to the same screen chosen by type.
			if (position == 0) {
				iv_goto.setVisibility(View.GONE);
				iv_skip.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						if (type == 2) {
							context.startActivity(new Intent(context,
									MainActivity.class));
						} else {
							context.startActivity(new Intent(context,
									LoginActivity.class));
						}
					}
				});
			} else {
				iv_skip.setVisibility(View.GONE);
				iv_goto.setOnClickListener(new OnClickListener() {
					
					@Override
					public void onClick(View v) {
						if (type == 2) {
							context.startActivity(new Intent(context,
									MainActivity.class));
						} else {
							context.startActivity(new Intent(context,
									LoginActivity.class));
						}
					}
				});
			}
		}

	}
}
