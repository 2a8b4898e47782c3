package com.prinetro.qilin;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;

public class BaseUtil {

	/**
	 * The time of a chat message ("yyyy-MM-dd HH:mm:ss"): only the hour today, 昨天 and the hour
	 * yesterday, else month and day, with the year when it is not this year.
	 */
	public static String transTimeChat(String regdate) {
		Date date;
		try {
			date = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).parse(regdate);
		} catch (ParseException e) {
			return regdate;
		}
		Calendar then = Calendar.getInstance();
		then.setTime(date);
		Calendar now = Calendar.getInstance();
		String hour = new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
		if (then.get(Calendar.YEAR) != now.get(Calendar.YEAR)) {
			return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(date);
		}
		int days = now.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
		if (days == 0) {
			return hour;
		}
		if (days == 1) {
			return "昨天 " + hour;
		}
		return new SimpleDateFormat("MM-dd HH:mm", Locale.CHINA).format(date);
	}

	/**
	 * A byte count as KB, or as MB from 1024 KB on, with two decimals.
	 */
	public static String bytes2kb(long bytes) {
		float kb = bytes / 1024f;
		if (kb >= 1024) {
			return String.format(Locale.US, "%.2fMB", kb / 1024);
		}
		return String.format(Locale.US, "%.2fKB", kb);
	}

	/**
	 * Shows the fragment of a class in the container, adding it the first time with its class
	 * name as tag, and hides every other fragment of the manager.
	 */
	public static void showFragment(FragmentManager manager, int container,
			Class<? extends Fragment> clazz) {
		FragmentTransaction transaction = manager.beginTransaction();
		Fragment fragment = manager.findFragmentByTag(clazz.getName());
		if (fragment == null) {
			try {
				fragment = clazz.newInstance();
			} catch (Exception e) {
				throw new IllegalArgumentException(e);
			}
			transaction.add(container, fragment, clazz.getName());
		}
		for (Fragment f : manager.getFragments()) {
			if (f != fragment) {
				transaction.hide(f);
			}
		}
		transaction.show(fragment).commit();
	}
}
