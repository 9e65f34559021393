/*
 * Checks that a failing reply given to BaseActivity.doSuccess reaches both doFailResult overloads,
 * with the reply's code passed to the int one.
 */
package com.privibex.mobile.later;

import static org.junit.Assert.assertEquals;

import com.privibex.mobile.activity.BaseActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The later screens' onError(int) became doFailResult(int): it gets the reply's code, and doFailResult() still runs. */
@RunWith(RobolectricTestRunner.class)
public class FailCodeTest {

	/**
	 * Records what each overload receives. The int override calls super, so the test also covers
	 * the base class going on to doFailResult().
	 */
	public static class Screen extends BaseActivity {
		int code;
		int plain;

		@Override
		protected void doFailResult(int code) {
			this.code = code;
			super.doFailResult(code);
		}

		@Override
		protected void doFailResult() {
			plain++;
		}

		/**
		 * Lets the test feed a raw reply into doSuccess.
		 */
		void reply(String json) {
			doSuccess(json);
		}
	}

	@Test
	public void theReplyCodeIsHandedOn() {
		Screen screen = Robolectric.buildActivity(Screen.class).setup().get();
		// A reply with code 2001 must count as a failure: code ends as 2001 and plain as 1.
		screen.reply("{\"code\":2001,\"message\":\"车队名称已存在\",\"response\":\"\"}");
		assertEquals(2001, screen.code);
		assertEquals(1, screen.plain);
	}
}
