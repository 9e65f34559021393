package com.privibex.mobile.start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import backend.Backend;

/**
 * The start (README): the backend stand-in, then the app as the launcher opens it on a new phone,
 * followed from WelcomeActivity through the first-run guide to the main screen. Pictures go to
 * target/start-*.png. Not part of the test run (its name doesn't end in Test).
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StartApp {

	@Test
	public void start() throws Exception {
		TestSupport.reset();
		// the server knows this app's version (versionCode 1), so the start's update check finds it current
		Backend.release(1, "http://api.example:800/apk/privibex.apk", "");
		Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage("com.valdelin.mobile");
		Activity welcome = Robolectric.buildActivity(Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class), launcher)
				.setup().get();
		save(welcome, "1-welcome");
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1500));
		Activity guide = StartSupport.follow(welcome);
		System.out.println("start: WelcomeActivity -> " + guide.getClass().getSimpleName());
		save(guide, "2-guide");
		ViewPager pager = (ViewPager) guide.findViewById(R.id.vp_guide);
		pager.setCurrentItem(pager.getAdapter().getCount() - 1, false);
		guide.findViewById(R.id.btn_start).performClick();
		MainActivityforv1 main = StartSupport.follow(guide);
		System.out.println("start: GuideActivity -> " + main.getClass().getSimpleName());
		TestSupport.waitUntil("the main screen", () -> main.findViewById(R.id.btn_start) != null);
		save(main, "3-main");
		MainActivityforv1.mSlidingMenu.showMenu();
		shadowOf(Looper.getMainLooper()).idle();
		save(main, "4-menu");
	}

	/** Draws the screen's whole window into target/start-NAME.png. */
	private static void save(Activity screen, String name) throws Exception {
		View decor = screen.getWindow().getDecorView();
		int width = screen.getResources().getDisplayMetrics().widthPixels;
		int height = screen.getResources().getDisplayMetrics().heightPixels;
		decor.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(height, View.MeasureSpec.EXACTLY));
		decor.layout(0, 0, width, height);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		File file = new File("target/start-" + name + ".png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("start: saved " + file.getAbsolutePath());
	}
}
