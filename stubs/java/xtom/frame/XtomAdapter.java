/*
 * Stand-in for xtom.frame.XtomAdapter of the xtom framework: the base of the app's plain list
 * adapters, which keeps the context it was made with.
 */
package xtom.frame;

import android.content.Context;
import android.widget.BaseAdapter;

public abstract class XtomAdapter extends BaseAdapter {

	protected Context mContext;

	public XtomAdapter(Context context) {
		mContext = context;
	}
}
