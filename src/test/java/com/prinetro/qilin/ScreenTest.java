package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityThread;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import com.prinetro.qilin.activity.LoginActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.model.SysInitInfo;
import com.prinetro.qilin.model.User;
import com.prinetro.qilin.server.StandInServer;

/**
 * Base of the screen tests: a fresh stand-in server for each test, the app started from its
 * launcher, and the ways a user moves on (screens started, dialogs, answers awaited); the server's
 * state read through a login of its own or from its tables.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ScreenTest {

	/** Seeded accounts (password 123456): a super admin of company 1, its staff member, and a user without a building. */
	public static final String ADMIN = "13800000001", STAFF = "13800000003", NO_BUILDING = "13800000006";

	protected StandInServer server;
	protected ServerSession api;
	private final List<ActivityController<?>> started = new ArrayList<ActivityController<?>>();

	@Before
	public void startServer() throws Exception {
		api = new ServerSession();
		server = api.server;
		// A fresh process: no location service of an earlier test's application, location allowed.
		Field location = BaseLocation.class.getDeclaredField("instance");
		location.setAccessible(true);
		location.set(null, null);
		Shadows.shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
				Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		// Used by touch, as a phone is. Robolectric's windows are not in touch mode, and the gestures
		// here go to the views, not through the window: a list's setSelection would then select a row
		// as a D-pad does, and each layout during a smooth scroll would snap back to it without end.
		((ActivityThread) RuntimeEnvironment.getActivityThread()).getInstrumentation().setInTouchMode(true);
	}

	/** A token of the seeded account, for the server's side of a test (the app's user stays). */
	protected String token(String phone) throws Exception {
		if (api.application.getSysInitInfo() == null) {
			api.application.setSysInitInfo(api.call(w -> w.init()).array(SysInitInfo.class).get(0));
		}
		return api.call(w -> w.clientLogin(phone, "123456")).array(User.class).get(0).getToken();
	}

	/** The phone's location service reports a fix (to the app's listeners, while they listen). */
	protected static void locate(double lat, double lng) {
		LocationManager manager = (LocationManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.LOCATION_SERVICE);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(lat);
		fix.setLongitude(lng);
		fix.setTime(System.currentTimeMillis());
		Shadows.shadowOf(manager).simulateLocation(fix);
		ShadowLooper.idleMainLooper();
	}

	@After
	public void stopAll() {
		for (ActivityController<?> controller : started) {
			try {
				controller.pause().stop().destroy();
			} catch (RuntimeException e) {
				// already finished
			}
		}
		api.stop();
	}

	/** The launcher: the login form, a seeded account, and the MainActivity that it opens. */
	protected MainActivity login(String phone) throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		final EditText username = (EditText) login.findViewById(R.id.et_username);
		await(() -> username.isShown());
		username.setText(phone);
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		return next(click(login, R.id.btn_login), MainActivity.class);
	}

	/** The 楼内 feed tab of the user. */
	protected MainActivity feed(String phone) throws Exception {
		MainActivity main = login(phone);
		tab(main, R.id.radiobutton1);
		return main;
	}

	/** The settings tab of the user, once it shows the profile. */
	protected MainActivity settings(String phone) throws Exception {
		MainActivity main = login(phone);
		tab(main, R.id.radiobutton4);
		await(() -> text(shown(main, R.id.tv_name)).length() > 0);
		return main;
	}

	/** Starts an activity (set up, resumed) with an intent, or a plain one when null. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
	}

	/** Recreates the activity as Android does after it was killed in the background: a new one from its saved state. */
	@SuppressWarnings("unchecked")
	protected <T extends Activity> T recreate(T activity) {
		for (ActivityController<?> controller : started) {
			if (controller.get() == activity) {
				return (T) controller.recreate().get();
			}
		}
		throw new AssertionError("not started here");
	}

	/** The activity that from started next, started in its turn. */
	protected <T extends Activity> T next(final Activity from, Class<T> type) throws Exception {
		final Intent[] intent = new Intent[1];
		await(() -> (intent[0] = Shadows.shadowOf(from).getNextStartedActivity()) != null);
		assertEquals(type.getName(), intent[0].getComponent().getClassName());
		return start(type, intent[0]);
	}

	/** Clicks the view and lets the main looper run. */
	protected <T extends Activity> T click(T activity, int id) {
		activity.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
		return activity;
	}

	/** Clicks the view and lets the main looper run. */
	protected static void click(View view) {
		view.performClick();
		ShadowLooper.idleMainLooper();
	}

	/** Types the text into the EditText (its watchers run). */
	protected static void type(View edit, String text) {
		((EditText) edit).setText(text);
		ShadowLooper.idleMainLooper();
	}

	/** The text that the TextView shows. */
	protected static String text(View view) {
		return ((TextView) view).getText().toString();
	}

	/** The text of the last toast, or null. */
	protected static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** Lets the looper run the work posted for the next seconds (the 2 s dialogs and closes, the chat's 5 s poll). */
	protected static void later(int seconds) {
		ShadowLooper.idleMainLooper(seconds, TimeUnit.SECONDS);
	}

	/** Pulls a refresh layout with a finger: down (dy > 0) for a refresh, up (dy < 0) for a load-more. */
	protected static void pull(View layout, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = layout.getWidth() / 2, y = layout.getHeight() / 2;
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 10, MotionEvent.ACTION_MOVE, x, y + dy, 0));
		layout.dispatchTouchEvent(MotionEvent.obtain(t, t + 20, MotionEvent.ACTION_UP, x, y + dy, 0));
		ShadowLooper.idleMainLooper();
	}

	/** Switches MainActivity to the tab of the radio button and returns the view of the fragment it shows. */
	protected static View tab(MainActivity main, int radio) throws Exception {
		click(main.findViewById(radio));
		final Fragment[] shown = new Fragment[1];
		await(() -> {
			for (Fragment f : main.getSupportFragmentManager().getFragments()) {
				if (f.isVisible()) {
					shown[0] = f;
				}
			}
			return shown[0] != null && shown[0].getView() != null;
		});
		return shown[0].getView();
	}

	/** The first shown view of the id under the activity's window (tabs keep their hidden fragments), else null. */
	@SuppressWarnings("unchecked")
	protected static <V extends View> V shown(Activity activity, int id) {
		return (V) shown(activity.getWindow().getDecorView(), id);
	}

	private static View shown(View view, int id) {
		if (view.getId() == id && view.isShown()) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = shown(((ViewGroup) view).getChildAt(i), id);
			if (found != null) {
				return found;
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

	/** The text of each row of a list (AdapterView) as its adapter makes it, the empty row included. */
	protected static List<String> rows(View list) {
		AdapterView<?> view = (AdapterView<?>) list;
		List<String> rows = new ArrayList<String>();
		for (int i = 0; view.getAdapter() != null && i < view.getAdapter().getCount(); i++) {
			rows.add(texts(row(view, i)));
		}
		return rows;
	}

	/** Taps the first row of a list that shows the text: the row's own listener, else the list's item click. */
	protected static void clickRow(View list, String text) {
		AdapterView<?> view = (AdapterView<?>) list;
		for (int i = 0; i < view.getAdapter().getCount(); i++) {
			View row = row(view, i);
			if (texts(row).contains(text)) {
				if (!row.performClick()) {
					view.performItemClick(row, i, view.getAdapter().getItemId(i));
				}
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no row shows " + text + ": " + rows(list));
	}

	/** Taps the entry of the latest popup menu (view/PopupMenu) that shows the label. */
	protected static void choose(String label) {
		clickRow(Shadows.shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.listview), label);
	}

	/** The texts of the shown TextViews in the view, joined by spaces. */
	protected static String texts(View view) {
		if (view.getVisibility() != View.VISIBLE) {
			return "";
		}
		if (view instanceof TextView) {
			return ((TextView) view).getText().toString();
		}
		StringBuilder out = new StringBuilder();
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				String text = texts(group.getChildAt(i));
				if (!text.isEmpty()) {
					out.append(out.length() > 0 ? " " : "").append(text);
				}
			}
		}
		return out.toString();
	}

	/**
	 * Goes back from an activity to the one that started it, as Android does: the one behind is
	 * stopped, restarted, gets the result that from set (if any), and resumes.
	 */
	protected <T extends Activity> T back(Activity from, T to) {
		ActivityController<?> controller = null;
		for (ActivityController<?> c : started) {
			if (c.get() == to) {
				controller = c;
			}
		}
		controller.pause().stop().restart();
		ShadowActivity shadow = Shadows.shadowOf(from);
		if (shadow.getResultIntent() != null) {
			Shadows.shadowOf(to).receiveResult(from.getIntent(), shadow.getResultCode(), shadow.getResultIntent());
		}
		controller.resume();
		ShadowLooper.idleMainLooper();
		return to;
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	protected static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}

	/** Waits for a dialog that shows the text (a TextDialog or a ButtonDialog), and returns it. */
	protected static Dialog awaitDialog(final String text) throws Exception {
		final Dialog[] found = new Dialog[1];
		await(() -> (found[0] = dialogWith(text)) != null);
		return found[0];
	}

	/** The shown dialog that holds the text, else null. */
	protected static Dialog dialogWith(String text) {
		for (Dialog dialog : ShadowDialog.getShownDialogs()) {
			if (dialog.isShowing() && contains(dialog.getWindow().getDecorView(), text)) {
				return dialog;
			}
		}
		return null;
	}

	private static boolean contains(View view, String text) {
		if (view instanceof TextView && ((TextView) view).getText().toString().contains(text)) {
			return true;
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++) {
				if (contains(group.getChildAt(i), text)) {
					return true;
				}
			}
		}
		return false;
	}

	/** Confirms a ButtonDialog that shows the text, by its right button. */
	protected static void confirm(String text) throws Exception {
		Dialog dialog = awaitDialog(text);
		View right = dialog.findViewById(R.id.dialog_right);
		assertNotNull(right);
		right.performClick();
		ShadowLooper.idleMainLooper();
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
