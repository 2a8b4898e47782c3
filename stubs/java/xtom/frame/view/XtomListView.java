/*
 * Stand-in for xtom.frame.view.XtomListView of the xtom framework: a ListView that loads its rows'
 * images and reports its size changes.
 */
package xtom.frame.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ListView;

import xtom.frame.image.load.XtomImageTask;
import xtom.frame.image.load.XtomImageWorker;

public class XtomListView extends ListView {

	public interface XtomSizeChangedListener {
		void onSizeChanged(XtomListView view, int w, int h, int oldw, int oldh);
	}

	private XtomImageWorker imageWorker;
	private XtomSizeChangedListener sizeChangedListener;

	public XtomListView(Context context) {
		super(context);
	}

	public XtomListView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * Loads the image of slot index of the row at position now. A later task for the same image
	 * view, as when the row is recycled, replaces this one: only the latest result is shown.
	 */
	public void addTask(int position, int index, XtomImageTask task) {
		if (imageWorker == null) {
			imageWorker = new XtomImageWorker(getContext());
		}
		imageWorker.loadImage(task);
	}

	public void setXtomSizeChangedListener(XtomSizeChangedListener listener) {
		sizeChangedListener = listener;
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		if (sizeChangedListener != null) {
			sizeChangedListener.onSizeChanged(this, w, h, oldw, oldh);
		}
	}
}
