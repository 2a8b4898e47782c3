/*
 * Walks the account screens against the server session in api: launch with automatic login, the
 * login form and its checks, logout, and the password and phone changes. Each test checks what the
 * screen shows (dialog texts, the next activity, whether the old one finishes) and then the
 * lasting effect. That effect is read from the username and password kept in shared preferences,
 * and from what the server now accepts, through direct calls such as clientGet with a token or a
 * fresh api.login.
 */
package com.prinetro.qilin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.Test;
import org.robolectric.Shadows;

import android.view.View;

import com.prinetro.qilin.activity.AccountManageActivity;
import com.prinetro.qilin.activity.LoginActivity;
import com.prinetro.qilin.activity.MainActivity;
import com.prinetro.qilin.activity.PasswordSaveActivity;
import com.prinetro.qilin.activity.PhoneChangeActivity;
import com.prinetro.qilin.model.User;

import xtom.frame.util.XtomSharedPreferencesUtil;

/** Jobs 1-4: start and automatic login, login, logout, password and phone change. */
public class SessionTest extends ScreenTest {

	private String pref(String key) {
		// The login screen keeps the credentials under username and password; after a logout both
		// read as an empty string.
		return XtomSharedPreferencesUtil.get(api.application, key);
	}

	/** The Qilin tab's title once its building has loaded. */
	private String firstTab(MainActivity main) throws Exception {
		final View tab = tab(main, R.id.radiobutton0);
		// The title leaves its default 企邻 once the building has loaded, and then holds the
		// building's name.
		await(() -> !text(tab.findViewById(R.id.text_title)).equals("企邻"));
		return text(tab.findViewById(R.id.text_title));
	}

	private AccountManageActivity accountManage(String phone) throws Exception {
		MainActivity main = login(phone);
		// The account page is reached from the tab radiobutton4 through fl_account_manage.
		click(tab(main, R.id.radiobutton4).findViewById(R.id.fl_account_manage));
		return next(main, AccountManageActivity.class);
	}

	@Test
	public void job1_storedCredentialsLogInWithoutTheForm() throws Exception {
		XtomSharedPreferencesUtil.save(api.application, "username", STAFF);
		XtomSharedPreferencesUtil.save(api.application, "password", "123456");
		// With credentials stored, LoginActivity logs in by itself and starts MainActivity while
		// ll_login stays hidden.
		LoginActivity launcher = start(LoginActivity.class, null);
		MainActivity main = next(launcher, MainActivity.class);
		assertFalse(launcher.findViewById(R.id.ll_login).isShown());
		assertEquals("天元大厦", firstTab(main));
		User user = api.application.getUser_2();
		assertEquals("3", user.getId());
		// The token of the automatic login must be accepted by the server, shown by a successful
		// clientGet for the user's own id.
		assertTrue(api.call(w -> w.clientGet(user.getToken(), "3")).events.contains("success"));
	}

	@Test
	public void job2_loginFormKeepsTheCredentialsAndOpensMyBuilding() throws Exception {
		MainActivity main = login(ADMIN);
		assertEquals("天元大厦", firstTab(main));
		// The form stores the typed username and the password as typed, which the next automatic
		// login uses.
		assertEquals(ADMIN, pref("username"));
		assertEquals("123456", pref("password"));
		String token = api.application.getUser_2().getToken();
		assertTrue(api.call(w -> w.clientGet(token, "1")).events.contains("success"));
	}

	@Test
	public void loginFormChecksItsFieldsAndShowsARefusal() throws Exception {
		LoginActivity login = start(LoginActivity.class, null);
		await(() -> login.findViewById(R.id.et_username).isShown());
		// Each tap fills one more field, so the checks come in order: phone, password, then the
		// server's refusal, which leaves the form shown, starts no activity and sets no user.
		click(login, R.id.btn_login);
		awaitDialog("请输入手机号");
		type(login.findViewById(R.id.et_username), ADMIN);
		click(login, R.id.btn_login);
		awaitDialog("请输入密码");
		type(login.findViewById(R.id.et_password), "654321");
		click(login, R.id.btn_login);
		awaitDialog("用户名或密码错误");
		assertTrue(login.findViewById(R.id.ll_login).isShown());
		assertEquals(null, Shadows.shadowOf(login).getNextStartedActivity());
		assertEquals(null, api.application.getUser_2());
	}

	@Test
	public void refusedStoredCredentialsShowTheFormWithTheUsername() throws Exception {
		XtomSharedPreferencesUtil.save(api.application, "username", ADMIN);
		XtomSharedPreferencesUtil.save(api.application, "password", "old");
		LoginActivity login = start(LoginActivity.class, null);
		// A stored password the server refuses brings the form back with the stored username
		// filled in.
		awaitDialog("用户名或密码错误");
		assertTrue(login.findViewById(R.id.ll_login).isShown());
		assertEquals(ADMIN, text(login.findViewById(R.id.et_username)));
	}

	@Test
	public void aRefusedReloginLeadsBackToTheLoginScreen() throws Exception {
		MainActivity main = login(NO_BUILDING);
		View tab = tab(main, R.id.radiobutton0);
		// NO_BUILDING has no building, so the first tab offers ll_add_company instead.
		await(() -> tab.findViewById(R.id.ll_add_company).isShown());
		// Elsewhere the account joins a company and gets a new password; 刷新 then finds a
		// building, and the stored password no longer logs in.
		String token = token(NO_BUILDING);
		api.call(w -> w.companyJoin(token, "4"));
		api.call(w -> w.passwordSave(token, "123456", "654321"));
		click(tab.findViewById(R.id.btn_freash));
		awaitDialog("获取用户信息失败,进行重新登录");
		// The switch to LoginActivity comes after the dialog, so time is advanced before it is
		// looked for.
		later(2);
		next(main, LoginActivity.class);
		assertTrue(main.isFinishing());
	}

	@Test
	public void job3_logoutClearsTheCredentialsAndEndsTheToken() throws Exception {
		AccountManageActivity account = accountManage(STAFF);
		// The token is read before logout so the server can be asked about it afterwards.
		String token = api.application.getUser_2().getToken();
		click(account, R.id.btn_exit);
		confirm("确定退出当前登录?");
		awaitDialog("退出登录成功");
		assertEquals("", pref("username"));
		assertEquals("", pref("password"));
		later(2);
		next(account, LoginActivity.class);
		assertTrue(account.isFinishing());
		// The server answers the old token with error code 401, so the logout ended it on the
		// server as well.
		assertEquals(401, api.call(w -> w.clientGet(token, "3")).result.getError_code());
	}

	@Test
	public void job4_passwordChange() throws Exception {
		PasswordSaveActivity page = next(click(accountManage(STAFF), R.id.fl_chage_password),
				PasswordSaveActivity.class);
		// The page checks in order an empty old password, a repeat unlike the new one, then a
		// wrong old password refused by the server; fields keep their text between taps, so each
		// step changes only what it needs.
		click(page, R.id.button_title_right);
		awaitDialog("请输入原密码");
		type(page.findViewById(R.id.et_old), "123456");
		type(page.findViewById(R.id.et_new), "abcdef");
		type(page.findViewById(R.id.et_repeat), "abcdeg");
		click(page, R.id.button_title_right);
		awaitDialog("两次输入的新密码不一致");
		type(page.findViewById(R.id.et_old), "111111");
		type(page.findViewById(R.id.et_repeat), "abcdef");
		click(page, R.id.button_title_right);
		awaitDialog("原密码不正确");
		type(page.findViewById(R.id.et_old), "123456");
		click(page, R.id.button_title_right);
		awaitDialog("密码修改成功");
		// On success the stored password follows the change, and the server logs user 3 in with
		// the new one.
		assertEquals("abcdef", pref("password"));
		assertEquals("3", api.login(STAFF, "abcdef").getId());
		later(2);
		assertTrue(page.isFinishing());
	}

	@Test
	public void job4_phoneChangeWithTheTextedCode() throws Exception {
		PhoneChangeActivity page = next(click(accountManage(STAFF), R.id.fl_chage_phone),
				PhoneChangeActivity.class);
		click(page, R.id.btn_code);
		awaitDialog("请输入原手机号");
		type(page.findViewById(R.id.et_old_phone), STAFF);
		type(page.findViewById(R.id.et_new_phone), "13900000009");
		// The code is read from standard output, as a line SMS to <number>] 企邻验证码：<digits>, so
		// System.out is captured while it is requested and restored in finally even if the dialog
		// never comes.
		PrintStream out = System.out;
		ByteArrayOutputStream sms = new ByteArrayOutputStream();
		System.setOut(new PrintStream(sms, true, "UTF-8"));
		try {
			click(page, R.id.btn_code);
			awaitDialog("验证码已发送");
		} finally {
			System.setOut(out);
		}
		Matcher code = Pattern.compile("SMS to 13900000009\\] 企邻验证码：(\\d+)").matcher(sms.toString("UTF-8"));
		assertTrue(sms.toString("UTF-8"), code.find());
		type(page.findViewById(R.id.et_code), code.group(1));
		click(page, R.id.button_title_right);
		awaitDialog("手机号更换成功");
		// The stored username follows the new phone, and the server logs the same user in with it
		// and the unchanged password.
		assertEquals("13900000009", pref("username"));
		assertEquals("3", api.login("13900000009", "123456").getId());
	}
}
