/*
 * Stand-in for xtom.frame.XtomActivityManager of the xtom framework: keeps the live activities
 * (the app's base activity adds itself in onCreate and removes itself in onDestroy) so that they
 * can all be closed at once.
 */
package xtom.frame;

import java.util.ArrayList;

import android.app.Activity;

public class XtomActivityManager {

	private static final ArrayList<Activity> activities = new ArrayList<Activity>();

	public static void add(Activity activity) {
		if (!activities.contains(activity)) {
			activities.add(activity);
		}
	}

	public static void remove(Activity activity) {
		activities.remove(activity);
	}

	/** Finishes every activity added so far. */
	public static void finishAll() {
		for (Activity activity : new ArrayList<Activity>(activities)) {
			activity.finish();
		}
		activities.clear();
	}
}
