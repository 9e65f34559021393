/*
 * Robolectric tests that drive account flows through the app's screens against the Backend test
 * server: logging in, registering by SMS code or by email, logging out, being forced out by the
 * server's session codes, and leaving with back twice. Login state is checked in three places that
 * have to agree: the "is_nologin" preferences file, the static fields of Privibex_constant, and
 * the user row that DataHelper reads. assertLoggedOut groups these checks and also expects
 * LoginActivity to be the next started screen.
 */
package com.privibex.mobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.KeyEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.RegisterActivity;
import com.privibex.mobile.activity.v2new.ContentFragment;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.activity.v2new.MineFragment;
import com.privibex.mobile.activity.wode.OpinionActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.service.GpsService;
import com.privibex.mobile.util.MD5;
import com.privibex.xutils.XutiLRequestListener;
import com.privibex.xutils.Xutils_HttpUtils;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowProcess;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.time.Duration;

import backend.Backend;

/** Log in, register, log out (also forced), exit. */
@RunWith(RobolectricTestRunner.class)
public class AccountTest {

	/**
	 * The boolean "is_nologin" in this file reads true after a login and false after a logout, as
	 * the asserts below show.
	 */
	private final SharedPreferences session = RuntimeEnvironment.getApplication().getSharedPreferences("is_nologin",
			Context.MODE_PRIVATE);

	@Before
	public void setUp() {
		TestSupport.reset();
		// This runs before any activity is built, so WelcomeActivity already sees isFirstRun as
		// false in privibexSH.
		StartSupport.notFirstRun();
	}

	/**
	 * The text is set directly on the view, and the cast fails if that id is not an EditText in
	 * the screen's layout.
	 */
	private static void type(android.app.Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	private static void waitForToast(String text) {
		// Only the latest toast is compared, and it must match exactly, so a matching toast that a
		// newer one has replaced does not count.
		TestSupport.waitUntil("toast " + text, () -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	@Test
	public void logInFromTheMenuAfterAWrongPassword() throws Exception {
		String uid = Backend.addUser("13900000001", "secret1");
		// the weight set in the profile on another phone
		new URL("http://appapi.example:800/Privibex/modifyUser.action?weight=72&id=" + uid).openStream().close();
		MainActivityforv1 main = StartSupport.launch();
		StartSupport.menu(main, R.id.tv_login);
		LoginActivity login = StartSupport.follow(main);
		type(login, R.id.et_username, "13900000001");
		type(login, R.id.et_pwd, "wrong1");
		login.findViewById(R.id.btn_login).performClick();
		waitForToast("密码错误");
		// With default false, this passes whether the key is absent or false.
		assertFalse(session.getBoolean("is_nologin", false));

		type(login, R.id.et_pwd, "secret1");
		login.findViewById(R.id.btn_login).performClick();
		// Login runs asynchronously, so the test polls until the screen finishes itself.
		TestSupport.waitUntil("login", login::isFinishing);
		assertTrue(session.getBoolean("is_nologin", false));
		// The uid held in memory and the uid in preferences must be the same value.
		assertEquals(Privibex_constant.uid, session.getString("uid", ""));
		assertEquals("13900000001", new DataHelper(main).getUserInfo().getPhone());
		// The weight set on the server reaches all three stores: preferences, the
		// Privibex_constant field and the database row.
		assertEquals("72", session.getString("weight", ""));
		assertEquals("72", Privibex_constant.userWeight);
		assertEquals("72", new DataHelper(main).getUserInfo().getWeight());
		assertNull(StartSupport.nextScreen(login));// back to the main screen that is open
		// This pause and resume cycle stands in for the login screen closing on top of main. After
		// it, the menu label reads as logged in and is disabled.
		StartSupport.returnTo(main);
		assertEquals("已登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
		assertFalse(main.findViewById(R.id.tv_login).isEnabled());
	}

	@Test
	public void registerByPhoneWithTheSmsCode() {
		MainActivityforv1 main = StartSupport.launch();
		StartSupport.menu(main, R.id.tv_login);
		LoginActivity login = StartSupport.follow(main);
		login.findViewById(R.id.btn_right).performClick();
		RegisterActivity register = StartSupport.follow(login);
		type(register, R.id.et_email, "13900000002");
		register.findViewById(R.id.btn_send).performClick();
		waitForToast("短信发送成功！");
		// "12345" is a code the server did not issue, so registration is refused.
		type(register, R.id.et_code, "12345");
		type(register, R.id.et_pwd, "secret2");
		type(register, R.id.et_repwd, "secret2");
		register.findViewById(R.id.btn_register).performClick();
		waitForToast("验证码错误");
		assertFalse(session.getBoolean("is_nologin", false));

		// Backend.smsCode returns the code that the send button made the server issue for this
		// number.
		type(register, R.id.et_code, Backend.smsCode("13900000002"));
		register.findViewById(R.id.btn_register).performClick();
		TestSupport.waitUntil("register", register::isFinishing);
		// A successful registration closes the login screen underneath it as well.
		assertTrue(login.isFinishing());
		assertTrue(session.getBoolean("is_nologin", false));
		// Both sides are lowercased, so only the hex digits of the MD5 have to match, not their
		// case.
		assertEquals(MD5.getMD5("secret2").toLowerCase(), Backend.user(Privibex_constant.uid, "password").toLowerCase());
		assertEquals("13900000002", new DataHelper(main).getUserInfo().getPhone());
	}

	@Test
	public void registerByEmail() {
		// The screen is built without a main screen under it, and choosing email means no SMS code
		// is typed.
		RegisterActivity register = org.robolectric.Robolectric.buildActivity(RegisterActivity.class).setup().get();
		register.findViewById(R.id.rd_email).performClick();
		type(register, R.id.et_email, "rider@example.com");
		type(register, R.id.et_pwd, "secret3");
		type(register, R.id.et_repwd, "secret3");
		register.findViewById(R.id.btn_register).performClick();
		TestSupport.waitUntil("register", register::isFinishing);
		assertEquals("rider@example.com", Backend.user(Privibex_constant.uid, "email"));
		assertEquals("rider@example.com", new DataHelper(register).getUserInfo().getEmail());
		// The token kept in preferences must equal the one held in memory.
		assertEquals(session.getString("token", ""), Privibex_constant.LOGINTOKEN);
	}

	@Test
	public void logOutFromMine() {
		MainActivityforv1 main = StartSupport.launchLoggedIn("13900000004", "secret4");
		StartSupport.menu(main, R.id.iv_head);
		assertTrue(StartSupport.content(main) instanceof MineFragment);
		// rl_exit asks for confirmation in a dialog, and btn_left confirms it. The idle call then
		// runs the work the confirmation posts.
		StartSupport.menu(main, R.id.rl_exit);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		shadowOf(Looper.getMainLooper()).idle();

		assertLoggedOut(main);
		assertTrue(StartSupport.content(main) instanceof ContentFragment);

		// logging in again from the login screen that is left opens the main screen again
		LoginActivity login = org.robolectric.Robolectric.buildActivity(LoginActivity.class).setup().get();
		type(login, R.id.et_username, "13900000004");
		type(login, R.id.et_pwd, "secret4");
		login.findViewById(R.id.btn_login).performClick();
		TestSupport.waitUntil("login", login::isFinishing);
		MainActivityforv1 again = StartSupport.follow(login);
		assertEquals("已登录", ((TextView) again.findViewById(R.id.tv_login)).getText().toString());
	}

	/** The server answers code 5 once the account has logged in on another phone. */
	@Test
	public void aLoginOnAnotherPhoneLogsThisOneOut() throws Exception {
		MainActivityforv1 main = StartSupport.launchLoggedIn("13900000005", "secret5");
		HttpURLConnection other = (HttpURLConnection) new URL("http://appapi.example:800/api/login.action").openConnection();
		other.setDoOutput(true);
		try (OutputStream out = other.getOutputStream()) {
			// The password is sent as MD5 in a form body, the same way the app logs in.
			out.write(("account=13900000005&password=" + MD5.getMD5("secret5")).getBytes(StandardCharsets.UTF_8));
		}
		// Reading the response code ensures the second login has finished before the app's next
		// request.
		assertEquals(200, other.getResponseCode());

		StartSupport.menu(main, R.id.iv_head);
		// Sending feedback is the app's next server call, and the server answers it with code 5.
		StartSupport.menu(main, R.id.rl_opinion);
		OpinionActivity opinion = StartSupport.follow(main);
		type(opinion, R.id.et_content, "轨迹很准");
		opinion.findViewById(R.id.btn_right).performClick();
		// The reply is asynchronous, so the test waits for a showing dialog that has the confirm
		// button.
		TestSupport.waitUntil("the logout dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(R.id.btn_left) != null);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertLoggedOut(opinion);
		// Nothing is stored, because the server rejected the feedback request.
		assertTrue(Backend.feedback().isEmpty());
	}

	/** Xutils_HttpUtils (the fragments' requests) logs out on 3, 4 and 5 like BaseActivity. */
	@Test
	public void fragmentRequestsLogOutOnCodes3To5() {
		MainActivityforv1 main = StartSupport.launchLoggedIn("13900000006", "secret6");
		for (int code = 3; code <= 5; code++) {
			// Each pass marks the session logged in again and sets uid to "42", so assertLoggedOut
			// only sees what that pass's code changed.
			session.edit().putBoolean("is_nologin", true).commit();
			Privibex_constant.uid = "42";
			new Xutils_HttpUtils(main, new XutiLRequestListener() {
				public void doFail() {
				}

				public void doFail(int c) {
				}

				public void doResultSuccess(String result) {
				}

				public void doResultFail(int c) {
				}
			}).doSuccess("{\"code\":" + code + ",\"message\":\"\",\"response\":\"\"}");
			Dialog dialog = ShadowDialog.getLatestDialog();
			// This is checked without idling the looper, so the dialog must be shown synchronously
			// inside doSuccess.
			assertTrue(dialog.isShowing());
			dialog.findViewById(R.id.btn_left).performClick();
			assertLoggedOut(main);
		}
	}

	private void assertLoggedOut(android.app.Activity from) {
		// Default true means a missing key fails the check, not only an explicit true.
		assertFalse(session.getBoolean("is_nologin", true));
		assertEquals("001", Privibex_constant.uid);
		assertEquals("", Privibex_constant.LOGINTOKEN);
		assertNull(new DataHelper(from).getUserInfo());
		// nextScreen consumes the started intent, so a second call would see the screen started
		// after it.
		assertEquals(LoginActivity.class.getName(), StartSupport.nextScreen(from));
	}

	@Test
	public void backTwiceExitsAndStopsARunningRide() {
		MainActivityforv1 main = StartSupport.launch();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press only shows the toast; the screen stays open.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		// a ride is running
		MainActivityforv1.isEnd = false;
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		// With a ride running, the second press asks for confirmation. Confirming stops
		// GpsService, finishes the screen, stores isEnd true and kills the process.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();

		assertEquals(GpsService.class.getName(),
				shadowOf(RuntimeEnvironment.getApplication()).getNextStoppedService().getComponent().getClassName());
		assertTrue(main.isFinishing());
		assertTrue(session.getBoolean("isEnd", false));
		// ShadowProcess only records the kill request, so the test JVM keeps running.
		assertTrue(ShadowProcess.wasKilled(android.os.Process.myPid()));
	}
}
