package com.privibex.mobile;

import static org.robolectric.Shadows.shadowOf;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.services.core.Places;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.privibex.mobile.activity.ActivityTaskManager;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.common.Privibex_constant;
import com.valdelin.mobile.R;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import backend.Backend;

/** What the job tests share: the backend stand-in, a clean session, waiting for background work, a logged-in rider. */
public final class TestSupport {

	private TestSupport() {
	}

	/** Drops the requests an earlier test left unanswered, empties the backend stand-in (starting it if needed), the map search's places, the recorded shares and the session left by a test before. */
	public static void reset() {
		HttpUtils.cancelAll();
		Backend.reset();
		Places.clear();
		ShareSDK.clear();
		ActivityTaskManager.getInstance().closeAllActivity();
		Privibex_constant.uid = "001";
		Privibex_constant.LOGINTOKEN = "";
		Privibex_constant.CHANID = "";
		Privibex_constant.userWeight = "50";
		Privibex_constant.isPub = "0";
		Privibex_constant.rid = "";
		Privibex_constant.bitmap = "";
		Privibex_constant.cs = 0;
		Privibex_constant.ys = 0;
		Privibex_constant.zlc = 0;
		Privibex_constant.isUpdate = true;
	}

	/**
	 * Runs the main looper, where the background HTTP calls answer, until the condition holds and every request sent
	 * is answered, so that a late answer can't change the screen after the wait; fails after 30 s.
	 */
	public static void waitUntil(String what, BooleanSupplier condition) {
		long end = System.currentTimeMillis() + 30000;
		while (!condition.getAsBoolean() || HttpHandler.pending()) {
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting for " + what);
			}
			shadowOf(Looper.getMainLooper()).idle();
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Registers a rider on the backend and logs in through LoginActivity as a rider does; answers the rider's uid. */
	public static String login(String phone, String password) {
		Backend.addUser(phone, password);
		LoginActivity screen = Robolectric.buildActivity(LoginActivity.class).setup().get();
		((EditText) screen.findViewById(R.id.et_username)).setText(phone);
		((EditText) screen.findViewById(R.id.et_pwd)).setText(password);
		final SharedPreferences session = screen.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		session.edit().putBoolean("is_nologin", false).commit();
		screen.findViewById(R.id.btn_login).performClick();
		waitUntil("login", () -> session.getBoolean("is_nologin", false));
		// with no main screen open the login opens one; the tests open their own screens
		Intent main = shadowOf(screen).peekNextStartedActivity();
		if (main != null && main.getComponent().getClassName().equals(MainActivityforv1.class.getName())) {
			shadowOf(screen).getNextStartedActivity();
			shadowOf(screen).getNextStartedActivityForResult();// Robolectric lists every start there too
		}
		return Privibex_constant.uid;
	}

	/** A content provider of the phone (its pictures, its contacts) that only answers queries. */
	public abstract static class QueryProvider extends ContentProvider {
		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String selection, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String selection, String[] args) {
			return 0;
		}
	}
}
