/*
 * Stand-in for xtom.frame.view.XtomRefreshLoadmoreLayout of the xtom framework: a vertical layout
 * around a list that adds a header ("下拉刷新" / "正在刷新") and a footer ("加载更多" / "正在加载").
 * Pulling down at the top of the list starts a refresh; pulling up at its end, or scrolling to its
 * last item, starts a load-more. Each lasts until refreshSuccess() / loadmoreSuccess().
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

public class XtomRefreshLoadmoreLayout extends LinearLayout {

	public interface OnStartListener {
		void onStartRefresh(XtomRefreshLoadmoreLayout v);

		void onStartLoadmore(XtomRefreshLoadmoreLayout v);
	}

	private static final int IDLE = 0, REFRESHING = 1, LOADING = 2;

	private LinearLayout header;
	private LinearLayout footer;
	/** The list found inside, or else the first child: what "top" and "end" refer to. */
	private View content;
	private OnStartListener listener;
	private boolean refreshable = true;
	private boolean loadmoreable = true;
	private int state = IDLE;
	/** 1 while pulling down, -1 while pulling up, 0 otherwise. */
	private int pull;
	private float downY;
	/** Whether the list's last item was in view at the last scroll report. */
	private boolean endInView;
	private final int touchSlop;
	private final int pullDistance;

	public XtomRefreshLoadmoreLayout(Context context) {
		this(context, null);
	}

	public XtomRefreshLoadmoreLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		pullDistance = (int) (50 * getResources().getDisplayMetrics().density);
		header = bar(context);
		footer = bar(context);
	}

	private static LinearLayout bar(Context context) {
		LinearLayout bar = new LinearLayout(context);
		bar.setGravity(Gravity.CENTER);
		int padding = (int) (8 * context.getResources().getDisplayMetrics().density);
		bar.setPadding(padding, padding, padding, padding);
		bar.addView(new ProgressBar(context, null, android.R.attr.progressBarStyleSmall));
		TextView text = new TextView(context);
		text.setPadding(padding, 0, 0, 0);
		bar.addView(text);
		bar.setVisibility(GONE);
		return bar;
	}

	private static void showBar(LinearLayout bar, String text, boolean busy) {
		bar.getChildAt(0).setVisibility(busy ? VISIBLE : GONE);
		((TextView) bar.getChildAt(1)).setText(text);
		bar.setVisibility(VISIBLE);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		// The children fill the room left between the header and the footer.
		for (int i = 0; i < getChildCount(); i++) {
			LayoutParams params = (LayoutParams) getChildAt(i).getLayoutParams();
			if (params.height == ViewGroup.LayoutParams.MATCH_PARENT) {
				params.height = 0;
				params.weight = 1;
			}
		}
		content = findList(this);
		if (content == null && getChildCount() > 0) {
			content = getChildAt(0);
		}
		addView(header, 0, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		addView(footer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		if (content instanceof AbsListView) {
			// A scroll listener that the app sets on the list later replaces this one.
			((AbsListView) content).setOnScrollListener(new AbsListView.OnScrollListener() {
				@Override
				public void onScrollStateChanged(AbsListView view, int scrollState) {
				}

				@Override
				public void onScroll(AbsListView view, int first, int visible, int total) {
					boolean end = total > 0 && first + visible >= total && scrolled(view);
					if (end && !endInView && loadmoreable) {
						startLoadmore();
					}
					endInView = end;
				}
			});
		}
	}

	private static View findList(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof AbsListView) {
				return child;
			}
			if (child instanceof ViewGroup) {
				View list = findList((ViewGroup) child);
				if (list != null) {
					return list;
				}
			}
		}
		return null;
	}

	/** Whether the list has been moved away from its top. */
	private static boolean scrolled(AbsListView list) {
		return list.getFirstVisiblePosition() > 0
				|| (list.getChildCount() > 0 && list.getChildAt(0).getTop() < list.getPaddingTop());
	}

	private boolean atTop() {
		if (content instanceof AbsListView) {
			return !scrolled((AbsListView) content);
		}
		return content == null || !content.canScrollVertically(-1);
	}

	private boolean atEnd() {
		if (content instanceof AbsListView) {
			AbsListView list = (AbsListView) content;
			int count = list.getChildCount();
			return count == 0 || (list.getLastVisiblePosition() == list.getCount() - 1
					&& list.getChildAt(count - 1).getBottom() <= list.getHeight() - list.getPaddingBottom());
		}
		return content == null || !content.canScrollVertically(1);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			return startPull(ev.getY() - downY);
		}
		return false;
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		float dy = ev.getY() - downY;
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			downY = ev.getY();
			pull = 0;
			break;
		case MotionEvent.ACTION_MOVE:
			if (pull == 0) {
				startPull(dy);
			}
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			boolean far = ev.getActionMasked() == MotionEvent.ACTION_UP && Math.abs(dy) >= pullDistance;
			if (pull > 0) {
				if (far) {
					startRefresh();
				} else {
					header.setVisibility(GONE);
				}
			} else if (pull < 0) {
				if (far) {
					startLoadmore();
				} else {
					footer.setVisibility(GONE);
				}
			}
			pull = 0;
			break;
		}
		return true;
	}

	/** Takes over the gesture when it pulls the list beyond its top or end. */
	private boolean startPull(float dy) {
		if (state == IDLE) {
			if (dy > touchSlop && refreshable && atTop()) {
				pull = 1;
				showBar(header, "下拉刷新", false);
			} else if (dy < -touchSlop && loadmoreable && atEnd()) {
				pull = -1;
				showBar(footer, "加载更多", false);
			}
		}
		return pull != 0;
	}

	private void startRefresh() {
		if (state != IDLE) {
			return;
		}
		state = REFRESHING;
		showBar(header, "正在刷新", true);
		if (listener != null) {
			listener.onStartRefresh(this);
		}
	}

	private void startLoadmore() {
		if (state != IDLE) {
			return;
		}
		state = LOADING;
		showBar(footer, "正在加载", true);
		if (listener != null) {
			listener.onStartLoadmore(this);
		}
	}

	public void setOnStartListener(OnStartListener listener) {
		this.listener = listener;
	}

	/** Ends a refresh; does nothing when none is running. */
	public void refreshSuccess() {
		if (state == REFRESHING) {
			state = IDLE;
			header.setVisibility(GONE);
		}
	}

	/** Ends a load-more; does nothing when none is running. */
	public void loadmoreSuccess() {
		if (state == LOADING) {
			state = IDLE;
			footer.setVisibility(GONE);
		}
	}

	public void setRefreshable(boolean refreshable) {
		this.refreshable = refreshable;
	}

	public void setLoadmoreable(boolean loadmoreable) {
		this.loadmoreable = loadmoreable;
	}
}
