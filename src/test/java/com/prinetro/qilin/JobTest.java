package com.prinetro.qilin;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.app.Activity;
import android.app.Dialog;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.model.SysInitInfo;
import com.prinetro.qilin.model.User;

/**
 * Helpers of the tests of the posts, people, chat, message and settings jobs: the shown view of an
 * id (tabs keep their hidden fragments), rows as the adapter makes them, popup menus, results
 * handed back, and the server's state read through a login of its own or from its tables.
 */
public abstract class JobTest extends ScreenTest {

	/** Switches MainActivity to the tab of the radio button. */
	protected static MainActivity openTab(MainActivity main, int radio) {
		main.findViewById(radio).performClick();
		ShadowLooper.idleMainLooper();
		return main;
	}

	/** The first shown view of the id under the activity's window, else null. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V shown(Activity activity, int id) {
		return (V) shown(activity.getWindow().getDecorView(), id);
	}

	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = shown(((ViewGroup) view).getChildAt(i), id);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}

	/** Waits until the shown list of the id has an adapter with count rows that are not the empty row. */
	protected static AdapterView<?> list(Activity activity, int id, int count) throws Exception {
		await(() -> {
			AdapterView<?> list = shown(activity, id);
			return list != null && list.getAdapter() != null && !list.getAdapter().isEmpty()
					&& list.getAdapter().getCount() == count;
		});
		return shown(activity, id);
	}

	/** The row of the list as its adapter makes it. */
	protected static View row(AdapterView<?> list, int position) {
		return list.getAdapter().getView(position, null, list);
	}

	/** Clicks the shown view of the id and lets the main looper run. */
	protected static void tap(Activity activity, int id) {
		shown(activity, id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Clicks the view of the id in a row (or any view) and lets the main looper run. */
	protected static void tap(View parent, int id) {
		parent.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	/** The text of the TextView of the id in the view. */
	protected static String textOf(View parent, int id) {
		return ((TextView) parent.findViewById(id)).getText().toString();
	}

	/** The text of the shown TextView of the id. */
	protected static String textOf(Activity activity, int id) {
		return ((TextView) shown(activity, id)).getText().toString();
	}

	protected static void enter(Activity activity, int id, String text) {
		((EditText) shown(activity, id)).setText(text);
		ShadowLooper.idleMainLooper();
	}

	/** Taps the item of the latest popup menu (view/PopupMenu) that shows the label. */
	protected static void choose(String label) {
		AdapterView<?> items = (AdapterView<?>) Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
				.getContentView().findViewById(R.id.listview);
		for (int i = 0; i < items.getAdapter().getCount(); i++) {
			if (label.equals(items.getAdapter().getItem(i))) {
				items.performItemClick(row(items, i), i, i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no item " + label);
	}

	/** Pulls the view (a refresh layout) down by 300 px, as a finger would. */
	protected static void pullDown(View layout) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		int[] ys = { 100, 200, 400, 400 };
		for (int i = 0; i < actions.length; i++) {
			MotionEvent event = MotionEvent.obtain(t, t + 10 * i, actions[i], 100, ys[i], 0);
			layout.dispatchTouchEvent(event);
			event.recycle();
		}
		ShadowLooper.idleMainLooper();
	}

	/** Whether a shown dialog holds the text. */
	protected static boolean showing(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && shownText(dialog.getWindow().getDecorView()).contains(text)) {
				return true;
			}
		}
		return false;
	}

	private static String shownText(View view) {
		StringBuilder out = new StringBuilder(view instanceof TextView ? ((TextView) view).getText() : "");
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			out.append(shownText(((ViewGroup) view).getChildAt(i))).append('\n');
		}
		return out.toString();
	}

	protected static String lastToast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the work posted for the next seconds run (the 2 s dialogs, the chat's 5 s poll). */
	protected static void later(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** Hands the result that child set back to parent, which started it for a result. */
	protected static void handBack(Activity parent, Activity child) {
		Shadows.shadowOf(parent).receiveResult(child.getIntent(), Shadows.shadowOf(child).getResultCode(),
				Shadows.shadowOf(child).getResultIntent());
		ShadowLooper.idleMainLooper();
	}

	/** A token of the user, from a login of the test's own (the app's user is left as it is). */
	protected String token(String phone) throws Exception {
		if (api.application.getSysInitInfo() == null) {
			api.application.setSysInitInfo(api.call(w -> w.init()).array(SysInitInfo.class).get(0));
		}
		return api.call(w -> w.clientLogin(phone, "123456")).array(User.class).get(0).getToken();
	}

	/** The rows of a table of the stand-in server, for what no endpoint reads back. */
	@SuppressWarnings("unchecked")
	protected List<JSONObject> table(String name) throws Exception {
		Field db = server.getClass().getDeclaredField("db");
		db.setAccessible(true);
		List<JSONObject> rows = ((Map<String, List<JSONObject>>) db.get(server)).get(name);
		return rows == null ? new ArrayList<JSONObject>() : rows;
	}
}
