package com.prinetro.qilin.view.SlideListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewParent;
import android.widget.FrameLayout;
import android.widget.ListAdapter;
import android.widget.ListView;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

/**
 * ListView whose rows (built by SlideBaseAdapter) slide sideways: a horizontal swipe moves a row's
 * front view to uncover the back view behind it, e.g. the delete button. One row is open at a
 * time; touching another row or changing the data closes it. Row images load through addTask,
 * like XtomListView.
 */
public class SlideListView extends ListView {

	/** Which back view a row may uncover: NONE, the left one, or the right one. */
	public enum SlideMode {
		NONE, LEFT, RIGHT
	}

	private XtomImageWorker imageWorker;
	private SlideBaseAdapter slideAdapter;
	private int touchSlop;
	private float downX, downY;
	private boolean sliding;
	private SlideItem touched, opened;
	private DataSetObserver observer = new DataSetObserver() {
		@Override
		public void onChanged() {
			closeOpened(false);
		}

		@Override
		public void onInvalidated() {
			closeOpened(false);
		}
	};

	public SlideListView(Context context) {
		this(context, null);
	}

	public SlideListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
	}

	/**
	 * Loads the image of slot index of the row at position.
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		if (imageWorker == null)
			imageWorker = new XtomImageWorker(getContext());
		imageWorker.loadImage(task);
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (slideAdapter != null)
			slideAdapter.unregisterDataSetObserver(observer);
		slideAdapter = adapter instanceof SlideBaseAdapter ? (SlideBaseAdapter) adapter : null;
		if (slideAdapter != null)
			slideAdapter.registerDataSetObserver(observer);
		super.setAdapter(adapter);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downX = ev.getX();
			downY = ev.getY();
			sliding = false;
			touched = rowAt(ev);
			if (opened != touched)
				closeOpened(true);
			break;
		case MotionEvent.ACTION_MOVE:
			if (startSliding(ev))
				return true;
			break;
		}
		return super.onInterceptTouchEvent(ev);
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		int action = ev.getActionMasked();
		if (!sliding && action == MotionEvent.ACTION_MOVE)
			startSliding(ev);
		if (!sliding)
			return super.onTouchEvent(ev);
		if (action == MotionEvent.ACTION_MOVE) {
			touched.moveTo(ev.getX() - downX);
		} else if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			sliding = false;
			opened = touched.settle() ? touched : null;
		}
		return true;
	}

	/** Starts a slide once the finger has moved sideways more than it has moved up or down. */
	private boolean startSliding(MotionEvent ev) {
		if (sliding || touched == null || touched.mode == SlideMode.NONE)
			return sliding;
		float dx = ev.getX() - downX, dy = ev.getY() - downY;
		if (Math.abs(dx) <= touchSlop || Math.abs(dx) <= Math.abs(dy)) {
			// A gesture that went up or down first stays a scroll.
			if (Math.abs(dy) > touchSlop)
				touched = null;
			return false;
		}
		sliding = true;
		// Later moves count from here, plus wherever the front already was.
		downX = ev.getX() - touched.front.getTranslationX();
		ViewParent parent = getParent();
		if (parent != null)
			parent.requestDisallowInterceptTouchEvent(true);
		// The list itself must not take the gesture for a tap, long press or scroll.
		MotionEvent cancel = MotionEvent.obtain(ev);
		cancel.setAction(MotionEvent.ACTION_CANCEL);
		super.onTouchEvent(cancel);
		cancel.recycle();
		return true;
	}

	private SlideItem rowAt(MotionEvent ev) {
		int position = pointToPosition((int) ev.getX(), (int) ev.getY());
		if (position == INVALID_POSITION || slideAdapter == null)
			return null;
		View child = getChildAt(position - getFirstVisiblePosition());
		int index = position - getHeaderViewsCount();
		if (!(child instanceof SlideItem) || index < 0 || index >= slideAdapter.getCount())
			return null;
		SlideItem item = (SlideItem) child;
		item.mode = slideAdapter.getSlideModeInPosition(index);
		return item;
	}

	/** Closes the open row, if any: smoothly, or at once when the rows are about to be rebound. */
	private void closeOpened(boolean smooth) {
		if (opened != null)
			opened.close(smooth);
		opened = null;
	}

	/**
	 * A row: the left and right back views under the front view, which slides over them.
	 */
	static class SlideItem extends FrameLayout {
		View front, left, right;
		SlideMode mode = SlideMode.NONE;

		SlideItem(Context context, View front, View left, View right) {
			super(context);
			this.front = front;
			this.left = left;
			this.right = right;
			addBack(left, Gravity.LEFT);
			addBack(right, Gravity.RIGHT);
			addView(front);
		}

		private void addBack(View back, int gravity) {
			FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) back.getLayoutParams();
			lp.gravity = gravity | Gravity.CENTER_VERTICAL;
			lp.height = LayoutParams.MATCH_PARENT;
			addView(back, lp);
		}

		/** Puts the front at x, kept within what the mode lets it uncover. */
		void moveTo(float x) {
			float min = mode == SlideMode.RIGHT ? -right.getWidth() : 0;
			float max = mode == SlideMode.LEFT ? left.getWidth() : 0;
			front.setTranslationX(Math.max(min, Math.min(max, x)));
		}

		/** Opens the row fully if it is at least half open, else closes it; true when open. */
		boolean settle() {
			float x = front.getTranslationX();
			float target = 0;
			if (x < 0 && -x >= right.getWidth() / 2f)
				target = -right.getWidth();
			else if (x > 0 && x >= left.getWidth() / 2f)
				target = left.getWidth();
			front.animate().translationX(target).setDuration(150);
			return target != 0;
		}

		void close(boolean smooth) {
			front.animate().cancel();
			if (smooth)
				front.animate().translationX(0).setDuration(150);
			else
				front.setTranslationX(0);
		}
	}
}
