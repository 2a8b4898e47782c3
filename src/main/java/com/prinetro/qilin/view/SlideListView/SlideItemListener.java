/*
 * Callbacks for when a sliding list row at a position closes or opens.
 */
package com.prinetro.qilin.view.SlideListView;

public interface SlideItemListener {
	public void onClosed(int position,boolean fromUser);
	public void onOpend(int position,boolean toRight);
}
