/*
 * Stand-in for xtom.frame.XtomObject of the xtom framework, which no registry serves: the base of the
 * app's models and helpers, with the JSON and log helpers that they call.
 */
package xtom.frame;

import org.json.JSONException;
import org.json.JSONObject;

import android.util.Log;

public class XtomObject {

	/**
	 * The key's value as a string, or null when the key is missing or JSON null.
	 */
	protected String get(JSONObject jsonObject, String name) throws JSONException {
		return jsonObject.isNull(name) ? null : jsonObject.getString(name);
	}

	/**
	 * True for null and for the empty string.
	 */
	protected boolean isNull(String str) {
		return str == null || str.length() == 0;
	}

	protected void log_i(String msg) {
		Log.i(getClass().getSimpleName(), String.valueOf(msg));
	}

	protected void log_w(String msg) {
		Log.w(getClass().getSimpleName(), String.valueOf(msg));
	}
}
