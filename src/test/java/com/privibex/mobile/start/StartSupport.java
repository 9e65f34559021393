package com.privibex.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;

import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.GuideActivity;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.common.Privibex_constant;
import com.valdelin.mobile.R;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.HashMap;
import java.util.Map;

/** The app's start for the start-area tests: the launcher, following started screens, the menu. */
final class StartSupport {

	private StartSupport() {
	}

	/** Opens the app as the launcher does and follows it (through the guide on a first run) to the main screen. */
	static MainActivityforv1 launch() {
		Context app = RuntimeEnvironment.getApplication();
		Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
		Activity welcome = Robolectric.buildActivity(activityClass(launcher), launcher).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Activity next = follow(welcome);
		if (next instanceof GuideActivity) {
			ViewPager pager = (ViewPager) next.findViewById(R.id.vp_guide);
			pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
			next.findViewById(R.id.btn_start).performClick();
			next = follow(next);
		}
		shadowOf(Looper.getMainLooper()).idle();
		return (MainActivityforv1) next;
	}

	/** Opens the screen that this one started, as Android would. */
	@SuppressWarnings("unchecked")
	static <T extends Activity> T follow(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(activityClass(next), next).setup();
		CONTROLLERS.put(controller.get(), controller);
		return (T) controller.get();
	}

	private static final Map<Activity, ActivityController<? extends Activity>> CONTROLLERS = new HashMap<>();

	/** Back on this screen after the one on top of it closed. */
	static void returnTo(Activity screen) {
		CONTROLLERS.get(screen).pause().resume();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static String nextScreen(Activity from) {
		Intent next = shadowOf(from).getNextStartedActivity();
		return next == null ? null : next.getComponent().getClassName();
	}

	/** Taps a menu row (or the avatar / login link) of the main screen. */
	static void menu(MainActivityforv1 main, int id) {
		main.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	static Fragment content(MainActivityforv1 main) {
		return main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** A rider who has used the app before: no guide, logged in through LoginActivity on the backend. */
	static MainActivityforv1 launchLoggedIn(String phone, String password) {
		notFirstRun();
		com.privibex.mobile.TestSupport.login(phone, password);
		return launch();
	}

	static void notFirstRun() {
		RuntimeEnvironment.getApplication().getSharedPreferences("privibexSH", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRun", false).commit();
	}

	/** What a new process of the app starts with: no session in memory, only what preferences and the database keep. */
	static void newProcess() {
		ActivityTaskManager.getInstance().closeAllActivity();
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0;
		Privibex_constant.bitmap = "";
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> activityClass(Intent intent) {
		try {
			return (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
		} catch (ClassNotFoundException e) {
			throw new AssertionError(e);
		}
	}
}
