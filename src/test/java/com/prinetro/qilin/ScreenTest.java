package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prinetro.qilin.activity.LoginActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.server.StandInServer;

/**
 * Base of the screen tests: a fresh stand-in server for each test, the app started from its
 * launcher, and the ways a user moves on (screens started, dialogs, answers awaited).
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

	/** Starts an activity (set up, resumed) with an intent, or a plain one when null. */
	protected <T extends Activity> T start(Class<T> type, Intent intent) {
		ActivityController<T> controller = intent == null ? Robolectric.buildActivity(type)
				: Robolectric.buildActivity(type, intent);
		started.add(controller);
		return controller.setup().get();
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

	private static Dialog dialogWith(String text) {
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
		if (view instanceof android.view.ViewGroup) {
			android.view.ViewGroup group = (android.view.ViewGroup) view;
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
}
