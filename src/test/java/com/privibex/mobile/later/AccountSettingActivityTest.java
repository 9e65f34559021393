/*
 * Checks what AccountSettingActivity hands back to its caller. Choosing rd_email registers with
 * the nickname from the nick extra and returns type 2 with that nickname. Typing an existing
 * account binds to it and returns type 1 with the trimmed account and the password, but only once
 * a password is given. The first case also checks result code 10001.
 */
package com.privibex.mobile.later;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;

import com.privibex.mobile.activity.v2new.AccountSettingActivity;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;

/** After a third-party login the caller asks for an account to bind, or a nickname to register with. */
@RunWith(RobolectricTestRunner.class)
public class AccountSettingActivityTest {

	/**
	 * Each call builds a fresh screen carrying the nick extra.
	 */
	private AccountSettingActivity open() {
		Intent intent = new Intent().putExtra("nick", "骑手小王");
		return Robolectric.buildActivity(AccountSettingActivity.class, intent).setup().get();
	}

	@Test
	public void nicknameOrBoundAccountIsHandedBack() {
		AccountSettingActivity screen = open();
		// Choosing rd_email fills et_email with the nickname.
		screen.findViewById(R.id.rd_email).performClick();
		EditText account = (EditText) screen.findViewById(R.id.et_email);
		assertEquals("骑手小王", account.getText().toString());
		screen.findViewById(R.id.btn_register).performClick();
		ShadowActivity shadow = shadowOf(screen);
		assertTrue(screen.isFinishing());
		assertEquals(10001, shadow.getResultCode());
		assertEquals(2, shadow.getResultIntent().getIntExtra("type", 0));
		assertEquals("骑手小王", shadow.getResultIntent().getStringExtra("account"));

		// 绑定已有账户：没有密码不返回
		screen = open();
		account = (EditText) screen.findViewById(R.id.et_email);
		// The returned account has no surrounding spaces, so the screen trims what is typed.
		account.setText(" 13800000001 ");
		screen.findViewById(R.id.btn_register).performClick();
		// With no password the press changes nothing: the screen stays open and sets no result.
		assertFalse(screen.isFinishing());
		assertNull(shadowOf(screen).getResultIntent());
		((EditText) screen.findViewById(R.id.et_pwd)).setText("secret1");
		screen.findViewById(R.id.btn_register).performClick();
		Intent data = shadowOf(screen).getResultIntent();
		assertEquals(1, data.getIntExtra("type", 0));
		assertEquals("13800000001", data.getStringExtra("account"));
		assertEquals("secret1", data.getStringExtra("pw"));
	}
}
