/*
 * Stand-in for xtom.frame.util.XtomToastUtil of the xtom framework: short toasts.
 */
package xtom.frame.util;

import android.content.Context;
import android.widget.Toast;

public class XtomToastUtil {

	public static void showShortToast(Context context, String msg) {
		Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
	}
}
