package com.privibex.mobile.laterteam;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.NumberPicker;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Scanner;

/** What the laterteam tests share: starting screens, dialogs, lists, and what another rider does on the server. */
final class Later {

	private Later() {
	}

	/** Logs in as the rider of this phone (password 123456), after whoever was logged in, as LoginActivity does. */
	static String as(String phone) {
		// TestSupport.login waits for is_nologin, which a previous login already set
		RuntimeEnvironment.getApplication().getSharedPreferences("is_nologin", 0).edit().putBoolean("is_nologin", false).commit();
		return TestSupport.login(phone, "123456");
	}

	static <T extends Activity> T open(Class<T> screen, Intent intent) {
		return Robolectric.buildActivity(screen, intent).setup().get();
	}

	/** Opens the screen that from started (by startActivity or startActivityForResult). */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent intent = shadowOf(from).getNextStartedActivity();
		if (intent == null || !intent.getComponent().getClassName().equals(screen.getName())) {
			throw new AssertionError("expected " + screen.getSimpleName() + ", got " + intent);
		}
		return open(screen, intent);
	}

	/** Hands the result that child set back to parent, as Android does when child finishes. */
	static void back(Activity parent, Activity child) {
		Intent started = shadowOf(parent).getNextStartedActivityForResult().intent;
		shadowOf(parent).receiveResult(started, shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
	}

	/** Clicks a button (btn_left / btn_right) of the dialog showing now. */
	static void confirm(int button) {
		TestSupport.waitUntil("a dialog", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing()
				&& ShadowDialog.getLatestDialog().findViewById(button) != null);
		Dialog dialog = ShadowDialog.getLatestDialog();
		dialog.findViewById(button).performClick();
	}

	/** Clicks item id of the popup menu showing now. */
	static void menu(int id) {
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(id).performClick();
	}

	static ListView list(Activity screen, int id) {
		View v = screen.findViewById(id);
		return v instanceof PullToRefreshListView ? ((PullToRefreshListView) v).getRefreshableView() : (ListView) v;
	}

	/** The rows of a list, its header and footer left out. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
	}

	/** Text of the view id in the row drawn for position (header counted). */
	static String rowText(ListView list, int position, int id) {
		View row = list.getAdapter().getView(position, null, list);
		return ((TextView) row.findViewById(id)).getText().toString();
	}

	static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** A call to the server as another rider's app makes it; answers the envelope. */
	static JSONObject server(String action, String... kv) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i + 1 < kv.length; i += 2) {
				body.append(i == 0 ? "" : "&").append(kv[i]).append('=').append(URLEncoder.encode(kv[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:800/app/" + action + ".action").openConnection();
			c.setDoOutput(true);
			c.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
			try (OutputStream out = c.getOutputStream()) {
				out.write(body.toString().getBytes("UTF-8"));
			}
			try (InputStream in = c.getInputStream(); Scanner s = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
				return new JSONObject(s.next());
			}
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Turns the time wheel that from opened to the day after its first one, and hands the time back. */
	static void pickTime(Activity from) {
		WheelActivity wheel = next(from, WheelActivity.class);
		((NumberPicker) ((LinearLayout) wheel.findViewById(R.id.ll_wheel)).getChildAt(0)).setValue(1);
		wheel.findViewById(R.id.btn_right).performClick();
		back(from, wheel);
	}

	/** An event of team mid made by owner, from tomorrow to the day after; answers its id. */
	static String event(String owner, String mid, String... kv) {
		java.text.SimpleDateFormat f = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
		long day = 24 * 3600 * 1000L;
		String[] base = { "uid", owner, "mid", mid, "name", "周末环湖骑行", "descp", "环湖一圈", "startdate",
				f.format(new java.util.Date(System.currentTimeMillis() + day)), "enddate",
				f.format(new java.util.Date(System.currentTimeMillis() + 2 * day)), "citycode", "0571", "paddress",
				"西湖", "plat", "30.25", "plon", "120.15", "linkman", "张三", "linkphone", "13800000001", "issign", "1" };
		String[] all = java.util.Arrays.copyOf(base, base.length + kv.length);
		System.arraycopy(kv, 0, all, base.length, kv.length);
		try {
			return server("saveMEvent", all).getJSONObject("response").getString("id");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Makes uid and fuid friends: uid asks, fuid agrees. */
	static void friends(String uid, String fuid) {
		try {
			server("applyUAFriend", "uid", uid, "fuid", fuid);
			String ask = server("findUAFriend", "uid", fuid).getJSONArray("response").getJSONObject(0).getString("id");
			server("addUFriend", "uid", fuid, "id", ask, "type", "agree");
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Taps the row at position as a rider does (the row view is handed to the listener). */
	static void tap(ListView list, int position) {
		list.performItemClick(list.getAdapter().getView(position, null, list), position, position);
	}

	/** A team of the city 4403 made by owner and passed by the platform's review; answers its id. */
	static String team(String owner, String name, String isjoin) {
		try {
			String mid = server("saveMotorcade", "uid", owner, "name", name, "citycode", "440300", "phone", "13800000001")
					.getJSONObject("response").getString("id");
			backend.Backend.approveTeam(name);
			if (!"0".equals(isjoin)) {
				server("modifyMotorcade", "uid", owner, "id", mid, "isjoin", isjoin);
			}
			return mid;
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}
}
