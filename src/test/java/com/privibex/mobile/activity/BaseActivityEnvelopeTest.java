/*
 * Calls BaseActivity.doSuccess directly with hand-written JSON replies and records which hook it
 * reaches. Code 0 with every key reaches doSuccessResult. Any other code, or a missing key, shows
 * a toast and reaches doFailResult. Codes 3 to 5 instead show a dialog that logs the rider out.
 * setUp builds a fresh Screen for each test. The logout test seeds the static session fields, the
 * user table and the is_nologin preference again on each pass of its loop.
 */
package com.privibex.mobile.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;

import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The reply envelope as BaseActivity.doSuccess reads it. */
@RunWith(RobolectricTestRunner.class)
public class BaseActivityEnvelopeTest {

	/**
	 * Records instead of acting: success holds the last reply handed on and failures counts fail
	 * callbacks, so the asserts can tell which path doSuccess took.
	 */
	public static class Screen extends BaseActivity {
		String success;
		int failures;

		@Override
		protected void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
		}

		@Override
		protected void doSuccessResult(String result) {
			success = result;
		}

		@Override
		protected void doFailResult() {
			failures++;
		}
	}

	private Screen screen;

	@Before
	public void setUp() {
		screen = Robolectric.buildActivity(Screen.class).setup().get();
	}

	@Test
	public void codeZeroHandsOnTheWholeReply() {
		// The reply carries code, message, response and extra. The whole string is expected to be
		// handed on, not only response.
		String reply = "{\"code\":0,\"message\":\"\",\"response\":{\"id\":1},\"extra\":{}}";
		screen.doSuccess(reply);
		assertEquals(reply, screen.success);
		assertEquals(0, screen.failures);
	}

	@Test
	public void otherCodesShowTheMessageAndFail() {
		screen.doSuccess("{\"code\":201,\"message\":\"设备不存在\",\"response\":\"\"}");
		assertEquals("设备不存在", ShadowToast.getTextOfLatestToast());
		// With an empty message the toast falls back to the app's error_server string, so both the
		// server's text and the fallback are covered.
		screen.doSuccess("{\"code\":2,\"message\":\"\",\"response\":\"\"}");
		assertEquals(screen.getString(R.string.error_server), ShadowToast.getTextOfLatestToast());
		assertEquals(2, screen.failures);
		assertNull(screen.success);
	}

	@Test
	public void missingKeysAreASystemError() {
		// Code 0 alone is not enough: a reply without message is reported as 系统异常 and counted as
		// one failure.
		screen.doSuccess("{\"code\":0,\"response\":\"\"}");
		assertEquals("系统异常", ShadowToast.getTextOfLatestToast());
		assertNull(screen.success);
		assertEquals(1, screen.failures);
	}

	@Test
	public void codes3To5LogOutAfterTheDialog() {
		for (int code = 3; code <= 5; code++) {
			Privibex_constant.uid = "42";
			Privibex_constant.LOGINTOKEN = "t";
			new DataHelper(screen).saveUserInfo(new UserBean("n", "o", "", 42));
			screen.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit().putBoolean("is_nologin", true)
					.putString("uid", "42").commit();

			// The dialog shows before anything is cleared, so uid must still be "42". Only the
			// left button's click resets uid to "001", empties the token, deletes the saved user,
			// writes is_nologin false and starts LoginActivity.
			screen.doSuccess("{\"code\":" + code + ",\"message\":\"x\",\"response\":\"\"}");
			Dialog dialog = ShadowDialog.getLatestDialog();
			assertTrue(dialog.isShowing());
			assertEquals("42", Privibex_constant.uid);
			dialog.findViewById(R.id.btn_left).performClick();

			assertEquals("001", Privibex_constant.uid);
			assertEquals("", Privibex_constant.LOGINTOKEN);
			assertFalse(new DataHelper(screen).HaveUserInfo());
			// The default here is true, so reading false proves false was written and the key was
			// not just removed.
			assertFalse(screen.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).getBoolean("is_nologin", true));
			assertEquals(LoginActivity.class.getName(),
					shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
		}
		// None of codes 3 to 5 goes through doFailResult.
		assertEquals(0, screen.failures);
	}
}
