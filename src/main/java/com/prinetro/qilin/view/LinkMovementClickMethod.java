package com.prinetro.qilin.view;

import android.text.Selection;
import android.text.Spannable;
import android.text.method.LinkMovementMethod;
import android.text.method.MovementMethod;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.TextView;

/**
 * LinkMovementMethod for TextViews that also have an OnLongClickListener: a press that lasted long
 * enough to be a long click does not also fire the clickable span under the finger.
 */
public class LinkMovementClickMethod extends LinkMovementMethod {
	private static LinkMovementClickMethod sInstance;

	public static MovementMethod getInstance() {
		if (sInstance == null)
			sInstance = new LinkMovementClickMethod();
		return sInstance;
	}

	@Override
	public boolean onTouchEvent(TextView widget, Spannable buffer,
			MotionEvent event) {
		if (event.getAction() == MotionEvent.ACTION_UP
				&& event.getEventTime() - event.getDownTime() >= ViewConfiguration
						.getLongPressTimeout()) {
			// The long click listener has had this press.
			Selection.removeSelection(buffer);
			return true;
		}
		return super.onTouchEvent(widget, buffer, event);
	}
}
