package com.privibex.mobile.devices;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.activity.v2new.MenuFragment;
import com.valdelin.mobile.R;

import org.robolectric.Robolectric;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/** What the device tests share: calls made by others (the tracker, another rider) and the devices screen. */
final class Devices {

	private Devices() {
	}

	/** A call to the backend stand-in made outside this app (another rider's phone); answers the reply. */
	static String call(String url) {
		try (InputStream in = new URL(url).openStream()) {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buf = new byte[4096];
			for (int n; (n = in.read(buf)) > 0;) {
				out.write(buf, 0, n);
			}
			return new String(out.toByteArray(), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new AssertionError(e);
		}
	}

	/** Binds a tracker to a rider as its owner (the rider's own phone, outside the screen under test). */
	static void bind(String uid, String imei, String password) {
		call("http://oldappapi.example:800/api/bindDevice.action?id=" + uid + "&imei=" + imei + "&password=" + password);
	}

	/** The main screen's menu entry "设备": DoteyManageFragment as the content. */
	static DoteyManageFragment open() {
		MainActivityforv1 main = Robolectric.buildActivity(MainActivityforv1.class).setup().get();
		MenuFragment.rl_sb.performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (DoteyManageFragment) main.getSupportFragmentManager().findFragmentById(R.id.content);
	}

	static ListView list(DoteyManageFragment screen) {
		return ((PullToRefreshListView) screen.getView().findViewById(R.id.listview)).getRefreshableView();
	}

	/** Waits until the list shows this many trackers (besides its header) and answers row i, laid out as on screen. */
	static View row(DoteyManageFragment screen, int count, int i) {
		final ListView list = list(screen);
		waitUntil("the device list", () -> list.getAdapter() != null && rows(list) == count);
		return child(list, i);
	}

	/** The rows of a list, its header left out. */
	static int rows(ListView list) {
		return list.getCount() - list.getHeaderViewsCount();
	}

	/** Row i of a list (its header rows left out), laid out as on screen. */
	static View child(ListView list, int i) {
		list.requestLayout();
		list.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(2000, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 480, 2000);
		return list.getChildAt(list.getHeaderViewsCount() + i);
	}
}
