package com.privibex.mobile.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.AddNewGroupActivity;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Teams: create one, join one by name and password. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Fills AddNewGroupActivity (type 1 create, 2 join) and sends it; answers whether the screen closed. */
	static boolean group(int type, String name, String desc, String password) {
		AddNewGroupActivity screen = Robolectric
				.buildActivity(AddNewGroupActivity.class, new Intent().putExtra("type", type)).setup().get();
		((EditText) screen.findViewById(R.id.et_name)).setText(name);
		((EditText) screen.findViewById(R.id.et_desc)).setText(desc);
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		ShadowToast.reset();
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("reply", () -> ShadowToast.getLatestToast() != null);
		return screen.isFinishing();
	}

	@Test
	public void createThenJoinByNameAndPassword() {
		TestSupport.login("13800000001", "123456");
		assertTrue(group(1, "环湖车队", "周末环湖", "8888"));
		TestSupport.login("13800000002", "123456");
		assertFalse(group(2, "环湖车队", "", "1234"));
		assertEquals("车队密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(group(2, "环湖车队", "", "8888"));
		assertEquals("操作成功!", ShadowToast.getTextOfLatestToast());
	}
}
