/*
 * Drives SettingActivity and the cache page it opens, checking results in the is_nologin
 * preferences file that the login in setUp fills. One test turns off voice, checks the stored
 * value and how a second screen shows it, then writes a 2048-byte cache file and a cached list
 * entry and clears both from the cache page. The other test connects RongIM, logs out and checks
 * that the session, the token and the stored user are gone.
 */
package com.privibex.mobile.later;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.SettingActivity;
import com.privibex.mobile.activity.v4new.FragmentContains;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.myview.ShSwitchView;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import io.rong.imkit.RongIM;
import io.rong.imlib.RongIMClient;

/** App settings — voice and pop-up switches kept in preferences, cache clearing, logout. */
@RunWith(RobolectricTestRunner.class)
public class SettingActivityTest {
	/**
	 * The is_nologin preferences file, read to check switch values and the login state.
	 */
	private SharedPreferences session;

	@Before
	public void setUp() {
		TestSupport.reset();
		TestSupport.login("13800000001", "secret1");
		session = RuntimeEnvironment.getApplication().getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
	}

	@Test
	public void switchesAndCacheAreKept() throws Exception {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// One click turns voice off. The stored value reads false even with true as the default.
		screen.findViewById(R.id.switch_voice).performClick();
		assertFalse(session.getBoolean("set_isvoice", true));
		// 再打开时开关照偏好显示
		SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
		assertFalse(((ShSwitchView) again.findViewById(R.id.switch_voice)).isOn());
		// The bounce switch is never touched, so it must still show on.
		assertTrue(((ShSwitchView) again.findViewById(R.id.switch_bounce)).isOn());

		screen.findViewById(R.id.rl_hjsz).performClick();
		Intent cache = shadowOf(screen).getNextStartedActivity();
		assertEquals(FragmentContains.class.getName(), cache.getComponent().getClassName());
		File cached = new File(screen.getCacheDir(), "img/a.jpg");
		cached.getParentFile().mkdirs();
		// 2048 bytes are expected to show as 2.05 kB, since 2048 / 1000 = 2.048 rounds to 2.05.
		new FileOutputStream(cached).write(new byte[2048]);
		session.edit().putString("cache_data_ls_zb", "[{\"rid\":\"1\"}]").commit();
		FragmentContains page = Robolectric.buildActivity(FragmentContains.class, cache).setup().get();
		ListView rows = (ListView) page.findViewById(R.id.lv_page);
		assertEquals("缓存大小：2.05 kB", rows.getAdapter().getItem(0));
		// Position 1 is the clear row. It must delete the cached files and set the cached list
		// string to empty; afterwards row 0 reads 0 B.
		rows.performItemClick(null, 1, 1);
		assertFalse(cached.exists());
		assertEquals("", session.getString("cache_data_ls_zb", null));
		assertEquals("缓存大小：0 B", ((ListView) page.findViewById(R.id.lv_page)).getAdapter().getItem(0));
	}

	@Test
	public void logoutClearsTheSession() {
		SettingActivity screen = Robolectric.buildActivity(SettingActivity.class).setup().get();
		// Gives RongIM a token, so the logout has one to clear.
		RongIM.connect("rong-token", new RongIMClient.ConnectCallback() {
			@Override
			public void onSuccess(String userId) {
			}
		});
		screen.findViewById(R.id.rl_exit).performClick();
		// btn_left confirms the logout.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		assertTrue(screen.isFinishing());
		assertFalse(session.getBoolean("is_nologin", true));
		// After logout the uid goes back to the same value in both the preferences and
		// Privibex_constant.
		assertEquals("001", session.getString("uid", null));
		assertEquals("001", Privibex_constant.uid);
		assertNull(RongIM.getToken());
		assertNull(new DataHelper(screen).getUserInfo());
	}
}
