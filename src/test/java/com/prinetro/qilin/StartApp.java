package com.prinetro.qilin;

import java.util.concurrent.Callable;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.Shadows;
import org.robolectric.shadows.ShadowLooper;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.prinetro.qilin.activity.LoginActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.model.CompanyInfo;
import com.prinetro.qilin.model.FloorInfo;
import com.prinetro.qilin.server.StandInServer;

/**
 * The start command (see README): the stand-in server, then the app in its host, Robolectric:
 * LoginActivity, a login with a seeded account, MainActivity on its first tab, and what that tab
 * shows. Not a test: surefire runs it only when asked with -Dtest=StartApp.
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {

	@Test
	public void start() throws Exception {
		StandInServer server = StandInServer.start(0);
		System.setProperty("qilin.sys_root", server.url());
		LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
		final EditText username = (EditText) login.findViewById(R.id.et_username);
		await(() -> username.isShown());
		username.setText(System.getProperty("qilin.user", "13800000001"));
		((EditText) login.findViewById(R.id.et_password)).setText(System.getProperty("qilin.password", "123456"));
		login.findViewById(R.id.btn_login).performClick();
		final Intent[] next = new Intent[1];
		await(() -> (next[0] = Shadows.shadowOf(login).getNextStartedActivity()) != null);

		MainActivity main = Robolectric.buildActivity(MainActivity.class, next[0]).setup().get();
		final ListView floors = (ListView) main.findViewById(R.id.rcv_floor);
		await(() -> floors.getAdapter() != null);
		System.out.println("企邻 · " + ((TextView) main.findViewById(R.id.text_title)).getText());
		for (int i = 0; i < floors.getAdapter().getCount(); i++) {
			FloorInfo floor = (FloorInfo) floors.getAdapter().getItem(i);
			StringBuilder line = new StringBuilder("  " + floor.getName() + ":");
			for (CompanyInfo company : floor.getCompanylist()) {
				line.append("  ").append(company.getName());
			}
			System.out.println(line);
		}
		server.stop();
	}

	/** Runs the main looper until the condition holds (10 s at most). */
	private static void await(Callable<Boolean> condition) throws Exception {
		for (long end = System.currentTimeMillis() + 10000; !condition.call();) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out");
			}
			ShadowLooper.idleMainLooper();
			Thread.sleep(5);
		}
	}
}
