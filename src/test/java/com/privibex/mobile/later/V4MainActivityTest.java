/*
 * Opens the v4 main screen after login, with a newer release offered by the backend and a chat
 * token stored. It checks which tab page shows after each tab click, that RongIM reports the
 * stored token, and that the update dialog's left button starts an activity on the download link.
 * shownTab idles the looper, requires exactly five pages with at most one visible, and returns
 * that page's title.
 */
package com.privibex.mobile.later;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v4new.MainActivityforv1;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import backend.Backend;
import io.rong.imkit.RongIM;

/** The v4 main screen: five tabs, the chat connection and the update check. */
@RunWith(RobolectricTestRunner.class)
public class V4MainActivityTest {

	/** The title of the one tab page that shows. */
	private static String shownTab(MainActivityforv1 screen) {
		// Idling first lets queued tab switches finish before visibility is read.
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup pages = (ViewGroup) screen.findViewById(R.id.activity_main_contains);
		assertEquals(5, pages.getChildCount());
		String shown = null;
		for (int i = 0; i < pages.getChildCount(); i++) {
			View page = pages.getChildAt(i);
			if (page.getVisibility() == View.VISIBLE) {
				// Fails if a second visible page is found.
				assertEquals(null, shown);
				TextView title = (TextView) page.findViewById(R.id.text_title);
				shown = title.getText().toString();
			}
		}
		// Null if no page is visible.
		return shown;
	}

	@Test
	public void opensWithItsTabs() {
		TestSupport.reset();
		TestSupport.login("13800000001", "secret1");
		// The release notes given here must appear in the update dialog.
		Backend.release(2, "http://www.appserver.example/privibex.apk", "修复了轨迹");
		// RongIM must report this stored token once the screen is set up.
		RuntimeEnvironment.getApplication().getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit()
				.putString("rong_privibex_token", "rong-1").commit();

		MainActivityforv1 screen = Robolectric.buildActivity(MainActivityforv1.class).setup().get();
		assertEquals("首页", shownTab(screen));
		assertEquals("rong-1", RongIM.getToken());

		screen.findViewById(R.id.activity_main_tab3).performClick();
		assertEquals("数据", shownTab(screen));
		screen.findViewById(R.id.activity_main_tab2).performClick();
		assertEquals("社区", shownTab(screen));
		// Opening the community tab must set the conversation list types.
		assertNotNull(RongIM.getInstance().getConversationListTypes());
		screen.findViewById(R.id.activity_main_tab4).performClick();
		assertEquals("记录", shownTab(screen));

		// 版本检查：服务器上的版本 2 比本机 versionCode 1 新
		TestSupport.waitUntil("update check", () -> MainActivityforv1.hasUpdate);
		TextView tip = (TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_content);
		assertTrue(tip.getText().toString().contains("修复了轨迹"));
		// btn_left must start an activity whose data is the apk link.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		Intent download = shadowOf(screen).getNextStartedActivity();
		assertEquals("http://www.appserver.example/privibex.apk", download.getDataString());
	}
}
