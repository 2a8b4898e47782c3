/*
 * Stand-in for xtom.frame.util.XtomSharedPreferencesUtil of the xtom framework: string settings kept
 * in one SharedPreferences file of the app.
 */
package xtom.frame.util;

import android.content.Context;
import android.content.SharedPreferences;

public class XtomSharedPreferencesUtil {

	private static SharedPreferences preferences(Context context) {
		return context.getSharedPreferences("xtom", Context.MODE_PRIVATE);
	}

	/** The saved value, or null when none was saved. */
	public static String get(Context context, String key) {
		return preferences(context).getString(key, null);
	}

	public static void save(Context context, String key, String value) {
		preferences(context).edit().putString(key, value).commit();
	}
}
