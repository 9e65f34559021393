/*
 * Robolectric tests of opening the app: the first run through WelcomeActivity and the guide to the
 * main screen, a later start that restores the session from preferences after
 * StartSupport.newProcess, menu entries swapping the main screen's content fragment, and entries
 * that send a logged-out rider to LoginActivity. Screens are followed through the intents they
 * start, and nextScreen consumes each intent it reads.
 */
package com.privibex.mobile.start;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.GuideActivity;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.WelcomeActivity;
import com.privibex.mobile.activity.guanjia.SportDataActivity;
import com.privibex.mobile.activity.v2new.ContentFragment;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.activity.v2new.FlipViewAnim;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.activity.v2new.NewsTypeActivity;
import com.privibex.mobile.common.Privibex_constant;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;

/** Opening the app. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	@Test
	public void firstStartShowsTheGuideThenTheRideHome() {
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// This advances the main looper's clock by 1.5 s, after which WelcomeActivity has started
		// the guide.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		GuideActivity guide = StartSupport.follow(welcome);
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		// On the first page the start button is invisible. It is tapped only after the pager has
		// moved to page 2.
		assertEquals(View.INVISIBLE, guide.findViewById(R.id.btn_start).getVisibility());
		pager.setCurrentItem(2);
		guide.findViewById(R.id.btn_start).performClick();

		MainActivityforv1 main = StartSupport.follow(guide);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(StartSupport.content(main) instanceof ContentFragment);
		assertEquals("注册或登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
		// the ride home starts a ride (countdown first) and leads to the records; messages need a login
		main.findViewById(R.id.btn_start).performClick();
		// nextScreen reads and consumes each intent, so every tap below is checked on its own.
		assertEquals(FlipViewAnim.class.getName(), StartSupport.nextScreen(main));
		main.findViewById(R.id.rl_record).performClick();
		assertEquals(SportDataActivity.class.getName(), StartSupport.nextScreen(main));
		main.findViewById(R.id.btn_right).performClick();
		assertEquals(LoginActivity.class.getName(), StartSupport.nextScreen(main));
	}

	@Test
	public void laterStartGoesStraightToTheMainScreenWithTheSavedSession() {
		MainActivityforv1 first = StartSupport.launchLoggedIn("13800000001", "secret1");
		String uid = Privibex_constant.uid;
		// totals the ride screens saved
		first.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit().putInt("cs", 3).putLong("ys", 3725)
				.putFloat("zlc", 12.5f).commit();
		// Only memory is reset here. The totals written above and the login stay in preferences
		// and the database for the next launch.
		StartSupport.newProcess();

		MainActivityforv1 main = StartSupport.launch();
		assertEquals(uid, Privibex_constant.uid);
		assertFalse(Privibex_constant.LOGINTOKEN.isEmpty());
		// The stored 12.5f is shown with two decimals, as "12.50".
		assertEquals("12.50", ((TextView) main.findViewById(R.id.tv_totalMileage)).getText().toString());
		assertEquals("骑行次数\n3 次", ((TextView) main.findViewById(R.id.tv_cs)).getText().toString());
		// 3725 s is 1 h (3600), 2 min (120) and 5 s, shown as 01:02:05.
		assertEquals("骑行时长\n01:02:05", ((TextView) main.findViewById(R.id.tv_shichang)).getText().toString());
		assertEquals("已登录", ((TextView) main.findViewById(R.id.tv_login)).getText().toString());
	}

	@Test
	public void aMenuEntrySwapsTheContent() {
		MainActivityforv1 main = StartSupport.launchLoggedIn("13800000002", "secret2");
		StartSupport.menu(main, R.id.ll_sb);
		// ll_sb swaps in DoteyManageFragment, and ll_qx swaps ContentFragment back in.
		assertTrue(StartSupport.content(main) instanceof DoteyManageFragment);
		StartSupport.menu(main, R.id.ll_qx);
		assertTrue(StartSupport.content(main) instanceof ContentFragment);
		main.findViewById(R.id.btn_right).performClick();
		assertEquals(NewsTypeActivity.class.getName(), StartSupport.nextScreen(main));
	}

	@Test
	public void anEntryThatNeedsLoginSendsALoggedOutRiderToLogin() {
		StartSupport.notFirstRun();
		MainActivityforv1 main = StartSupport.launch();
		for (int id : new int[] { R.id.ll_ls, R.id.ll_sb, R.id.ll_dw, R.id.iv_head }) {
			StartSupport.menu(main, id);
			assertEquals(LoginActivity.class.getName(), StartSupport.nextScreen(main));
			// A refused entry starts LoginActivity and leaves ContentFragment in place, and each
			// pass consumes its own intent.
			assertTrue(StartSupport.content(main) instanceof ContentFragment);
		}
	}
}
