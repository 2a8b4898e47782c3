/*
 * Static helpers for screens: showing and hiding the soft keyboard for an EditText, working out an
 * age from a birth date, and giving a ListView a fixed height equal to all its rows.
 */
package com.prinetro.qilin.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

public class ToolsUtils {

	public static void hideSoftInput(Context context, EditText editText) {
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// Hiding uses the field's window token, so it takes effect only while the field is
		// attached to a window.
		manager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
	}

	public static void showSoftInput(Context context, EditText editText) {
		// Focus is requested first because the input method shows for the focused view.
		editText.requestFocus();
		InputMethodManager manager = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		manager.showSoftInput(editText, InputMethodManager.SHOW_IMPLICIT);
	}

	/**
	 * Full years from a "yyyy-MM-dd" birth date to today; negative for a date in the future.
	 */
	public static int getAge(String date) {
		Calendar birth = Calendar.getInstance();
		try {
			// The pattern uses the default locale and time zone; text that doesn't match makes
			// parse throw, and -1 is returned.
			birth.setTime(new SimpleDateFormat("yyyy-MM-dd").parse(date));
		} catch (ParseException e) {
			return -1;
		}
		Calendar now = Calendar.getInstance();
		int age = now.get(Calendar.YEAR) - birth.get(Calendar.YEAR);
		// Age drops by one while today's day of year is before the birthday's: born on day 200,
		// today day 100 thirty years later, gives 30 - 1 = 29.
		if (now.get(Calendar.DAY_OF_YEAR) < birth.get(Calendar.DAY_OF_YEAR)) {
			age--;
		}
		return age;
	}

	/**
	 * Sizes a list placed inside a scrolling page to the height of all its rows.
	 */
	public static void setListViewHeightBasedOnChildren(ListView listView) {
		ListAdapter adapter = listView.getAdapter();
		if (adapter == null) {
			return;
		}
		int height = 0;
		for (int i = 0; i < adapter.getCount(); i++) {
			// Passing null as the reused view makes the adapter build a fresh row for each
			// position.
			View item = adapter.getView(i, null, listView);
			// measure(0, 0) asks each row for its unconstrained natural size.
			item.measure(0, 0);
			height += item.getMeasuredHeight();
		}
		ViewGroup.LayoutParams params = listView.getLayoutParams();
		// n rows have n-1 dividers: three rows of 100 px with 2 px dividers give 300 + 2*2 = 304.
		params.height = height + listView.getDividerHeight() * (adapter.getCount() - 1);
		listView.setLayoutParams(params);
	}
}
