/*
 * Moves the pager forward one page on a fixed delay while enabled, by posting a Runnable that
 * reposts itself on a Handler. setCanrun starts or cancels that loop, and a touch press pauses it
 * until the finger lifts.
 */
package com.prinetro.qilin.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 可自动滚动的ViewPager
 * 
 */
public class AutoScrollViewPager extends ViewPager {
	private Handler mHandler = new Handler();
	private boolean canrun = false;
	private long scrollTime = 2000;

	/**
	 * Each run advances one page and queues the next run, so the loop continues until
	 * removeCallbacks drops it.
	 */
	Runnable run = new Runnable() {

		@Override
		public void run() {
			setCurrentItem(getCurrentItem() + 1);
			mHandler.postDelayed(run, scrollTime);
		}
	};

	public AutoScrollViewPager(Context context) {
		super(context);
		init();
	}

	public AutoScrollViewPager(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	/**
	 * canrun is still false here, so scrolling starts only after setCanrun(true).
	 */
	private void init() {
		if (canrun)
			startScroll();
	}

	/**
	 * A loop already queued is removed first, so one self-reposting loop runs at a time.
	 */
	public void startScroll() {
		mHandler.removeCallbacks(run);
		mHandler.postDelayed(run, scrollTime);
	}

	public void stopScroll() {
		mHandler.removeCallbacks(run);
	}

	public boolean isCanrun() {
		return canrun;
	}

	/**
	 * 默认为false
	 * 
	 * @param canrun
	 */
	public void setCanrun(boolean canrun) {
		this.canrun = canrun;
		if (this.canrun)
			startScroll();
		else
			stopScroll();
	}

	public long getScrollTime() {
		return scrollTime;
	}

	/**
	 * A new delay applies from the next repost; a run already queued keeps its old delay.
	 */
	public void setScrollTime(long scrollTime) {
		this.scrollTime = scrollTime;
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			stopScroll();
			break;
		case MotionEvent.ACTION_UP:
			if (canrun)
				startScroll();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}
}
