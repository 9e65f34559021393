/*
 * Exercises the fence screens opened from a device row's fence button, against the Backend test
 * server. fenceScreen registers a located device of a given type, binds it and clicks the row's
 * button. Type "3" opens the single-fence location screen, and type "4" opens the multi-fence map
 * with its list screen. The small helpers read back the map, its markers, text views and the
 * server's fence records, while idle waits for the progress dialog to close. Server state is
 * checked through Api.call on the fence actions.
 */
package com.privibex.mobile.laterdev;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.Marker;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.D1YunGouWeiLanLocationActivity;
import com.privibex.mobile.activity.v2new.DeviceListActivity;
import com.privibex.mobile.activity.v4new.AS1WLListActivity;
import com.privibex.mobile.activity.v4new.AS1WLSettingActivity;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import backend.Backend;

/** Electronic fences, opened from the device list's 围栏 button. */
@RunWith(RobolectricTestRunner.class)
public class FencesTest {
	/**
	 * One IMEI shared by all tests, registered anew in each after setUp resets the backend.
	 */
	private static final String IMEI = "860000000000002";
	private String uid;

	@Before
	public void setUp() {
		TestSupport.reset();
		uid = TestSupport.login("13800000002", "123456");
	}

	/** A located device of this type, bound, and its fence screen opened from the list; waits for its first reply. */
	private <T extends Activity> T fenceScreen(String type, Class<T> screen) {
		// report gives the device a position before it is bound, so the fence screens have a
		// centre; the first test later reads the latitude 22.54 back from the stored fence.
		Backend.addDevice(IMEI, "S002", "111111", type).report(22.54, 114.05, "深圳");
		Api.call("bindDevice", "id", uid, "imei", IMEI, "password", "111111");
		DeviceListActivity list = Robolectric.buildActivity(DeviceListActivity.class).setup().get();
		ListView rows = (ListView) list.findViewById(R.id.listview);
		waitUntil("the device list", () -> rows.getCount() == 1);
		// Clicks the fence button on row 0 as the adapter builds it, once the list has exactly one
		// row.
		rows.getAdapter().getView(0, null, rows).findViewById(R.id.btn_wl).performClick();
		return Api.next(list, screen);
	}

	/**
	 * The latest dialog is the progress dialog of the last request; its closing is taken as the
	 * reply having arrived.
	 */
	private static void idle() {
		waitUntil("the reply", () -> !ShadowDialog.getLatestDialog().isShowing());
	}

	/**
	 * Markers carry their fence id in the snippet, so a fence's marker is found by matching it; if
	 * none matches, an AssertionError fails the test.
	 */
	private static Marker marker(Activity screen, String fenceId) {
		for (Marker m : map(screen).getMarkers()) {
			if (fenceId.equals(m.getSnippet())) {
				return m;
			}
		}
		throw new AssertionError("no marker for fence " + fenceId);
	}

	/**
	 * Reads fence number index from the server's list for this IMEI; optJSONObject gives null past
	 * the end of the array.
	 */
	private static JSONObject fence(int index) {
		return Api.call("getfzwlOrder", "imei", IMEI).optJSONArray("response").optJSONObject(index);
	}

	private static AMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	private static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** One fence round the device: the radius follows the zoom within 50 m … 100 km; set, then shown and cleared. */
	@Test
	public void oneFenceRoundTheDevice() {
		D1YunGouWeiLanLocationActivity screen = fenceScreen("3", D1YunGouWeiLanLocationActivity.class);
		idle();
		// Zoom 3 pushes the radius label to its ceiling and zoom 19 to its floor; the label's
		// ending shows which bound was reached.
		map(screen).moveCamera(CameraUpdateFactory.zoomTo(3));
		waitUntil("the widest radius", () -> text(screen, R.id.tv_dis).endsWith("100 km"));
		map(screen).moveCamera(CameraUpdateFactory.zoomTo(19));
		waitUntil("the smallest radius", () -> text(screen, R.id.tv_dis).endsWith("50 m"));
		// btn_right orders the fence with the radius last shown, 50 m, which the server then holds
		// as paramOne "50" with paramTwo "2".
		screen.findViewById(R.id.btn_right).performClick();
		waitUntil("the fence order", screen::isFinishing);
		// needRefresh is a static field of DeviceListActivity that the fence screen leaves true
		// after a successful order.
		assertTrue(DeviceListActivity.needRefresh);
		JSONObject fence = Api.call("findSZWL", "imei", IMEI).optJSONObject("response");
		assertEquals("2", fence.optString("paramTwo"));
		assertEquals("50", fence.optString("paramOne"));
		assertEquals("22.54", fence.optString("latitude"));

		// A new instance built from the same intent opens the screen again; it now finds the fence
		// set and offers to clear it.
		D1YunGouWeiLanLocationActivity again = Robolectric
				.buildActivity(D1YunGouWeiLanLocationActivity.class, screen.getIntent()).setup().get();
		waitUntil("the fence shown", () -> "已设防".equals(text(again, R.id.tv_status)));
		assertEquals("撤防", text(again, R.id.btn_right));
		// The camera is moved before waiting for the fence's circle on the map.
		map(again).moveCamera(CameraUpdateFactory.zoomTo(15));
		waitUntil("its circle", () -> map(again).getCircles().size() > 0);
		again.findViewById(R.id.btn_right).performClick();
		waitUntil("the fence cleared", again::isFinishing);
		// Clearing keeps the fence record on the server but sets its paramTwo to "0".
		assertEquals("0", Api.call("findSZWL", "imei", IMEI).optJSONObject("response").optString("paramTwo"));
	}

	/** Several named fences: one placed on the map and named, disarmed from its marker and armed again, which needs an alarm kind. */
	@Test
	public void namedFencesAndTheirGuardStates() {
		AS1WLSettingActivity screen = fenceScreen("4", AS1WLSettingActivity.class);
		// No fence is stored yet, so the single marker is not a fence; the wait marks the first
		// load as done.
		waitUntil("the fences", () -> map(screen).getMarkers().size() == 1);
		// The camera is centred on 22.55, 114.06, the point btn_center_point then takes for the
		// new fence.
		map(screen).moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.55, 114.06)));
		screen.findViewById(R.id.iv_more).performClick();
		((SeekBar) screen.findViewById(R.id.sb_bj)).setProgress(150);
		// Kept in a variable because entering is toggled three times: on here, then off and on
		// again while re-arming.
		View in = screen.findViewById(R.id.switch_wl_in);
		in.performClick();
		screen.findViewById(R.id.btn_center_point).performClick();
		screen.findViewById(R.id.btn_save).performClick();
		// Api.input supplies the fence's name, which the server keeps in bak.
		Api.input("家");
		// tv_dis counts the armed fences: "1个" after saving, "0个" after disarming.
		waitUntil("the new fence", () -> "1个".equals(text(screen, R.id.tv_dis)));
		String id = fence(0).optString("id");
		assertEquals("家", fence(0).optString("bak"));
		assertEquals("200", fence(0).optString("paramOne"));
		// With only the entering alarm on, paramTwo is "1"; with both entering and leaving on, it
		// becomes "3" below.
		assertEquals("1", fence(0).optString("paramTwo"));

		// Tapping the marker of an armed fence makes btn_over offer to disarm it.
		map(screen).performMarkerClick(marker(screen, id));
		assertEquals("撤防", text(screen, R.id.btn_over));
		screen.findViewById(R.id.btn_over).performClick();
		waitUntil("disarmed", () -> "0个".equals(text(screen, R.id.tv_dis)));
		assertEquals("0", fence(0).optString("paramTwo"));

		map(screen).performMarkerClick(marker(screen, id));
		assertEquals("设防", text(screen, R.id.btn_over));
		screen.findViewById(R.id.btn_over).performClick();
		// This click turns entering off, leaving no alarm kind, so the save is refused with a
		// toast; entering and leaving are then both switched on.
		in.performClick();
		screen.findViewById(R.id.btn_save).performClick();
		assertEquals("请至少开启一种围栏报警", ShadowToast.getTextOfLatestToast());
		in.performClick();
		screen.findViewById(R.id.switch_wl_out).performClick();
		screen.findViewById(R.id.btn_save).performClick();
		waitUntil("armed", () -> "1个".equals(text(screen, R.id.tv_dis)));
		assertEquals("3", fence(0).optString("paramTwo"));
	}

	/** The fence list: a fence switched off and on, then deleted; the map screen reloads on return. */
	@Test
	public void fenceListSwitchesAndDeletes() {
		AS1WLSettingActivity screen = fenceScreen("4", AS1WLSettingActivity.class);
		waitUntil("the fences", () -> map(screen).getMarkers().size() == 1);
		// A second fence is created straight on the server with paramTwo "2", which the list shows
		// as a leaving alarm.
		Api.call("fzwlOrder", "imei", IMEI, "paramOne", "120", "paramTwo", "2", "bak", "公司", "lat", "22.5", "lon", "114.0");
		screen.findViewById(R.id.iv_map).performClick();
		AS1WLListActivity list = Api.next(screen, AS1WLListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		// The list wraps its data adapter in a HeaderViewListAdapter, so counts and rows come from
		// the wrapped one, without header or footer.
		BaseAdapter adapter = (BaseAdapter) ((HeaderViewListAdapter) rows.getAdapter()).getWrappedAdapter();
		waitUntil("the list", () -> adapter.getCount() == 1);
		View row = adapter.getView(0, null, rows);
		assertEquals("公司", ((TextView) row.findViewById(R.id.tv_loc)).getText().toString());
		assertEquals("离开报警", ((TextView) row.findViewById(R.id.tv_typename)).getText().toString());

		// On this leaving fence, btn_set_1 switches it to entering ("1"), and the same button on a
		// rebuilt row switches it off ("0"); btn_set_3 deletes it.
		row.findViewById(R.id.btn_set_1).performClick();
		waitUntil("switched on as entering", () -> "1".equals(fence(0).optString("paramTwo")));
		// Each row is rebuilt with getView after idle, so the next click acts on a button that
		// reflects the record just changed.
		idle();
		adapter.getView(0, null, rows).findViewById(R.id.btn_set_1).performClick();
		waitUntil("switched off", () -> "0".equals(fence(0).optString("paramTwo")));
		idle();
		adapter.getView(0, null, rows).findViewById(R.id.btn_set_3).performClick();
		waitUntil("deleted", () -> adapter.getCount() == 0);
		assertEquals(0, Api.call("getfzwlOrder", "imei", IMEI).optJSONArray("response").length());

		list.findViewById(R.id.iv_left).performClick();
		// Leaving the list through iv_left sets result code 1002.
		assertEquals(1002, shadowOf(list).getResultCode());
	}

	/** 21 fences: the list shows a page of 20, and its footer loads the one left. */
	@Test
	public void fenceListLoadsTheNextPage() {
		AS1WLSettingActivity screen = fenceScreen("4", AS1WLSettingActivity.class);
		// 21 fences are created on the server, one more than the list's first page holds.
		for (int i = 1; i <= 21; i++) {
			Api.call("fzwlOrder", "imei", IMEI, "paramOne", "120", "paramTwo", "2", "bak", "围栏" + i, "lat", "22.5", "lon", "114.0");
		}
		screen.findViewById(R.id.iv_map).performClick();
		AS1WLListActivity list = Api.next(screen, AS1WLListActivity.class);
		ListView rows = (ListView) list.findViewById(R.id.listview);
		HeaderViewListAdapter all = (HeaderViewListAdapter) rows.getAdapter();
		waitUntil("the first page", () -> all.getWrappedAdapter().getCount() == 20);
		idle();
		// The outer adapter's last position is the footer; clicking it loads the one fence left,
		// making 21 in the wrapped adapter.
		all.getView(all.getCount() - 1, null, rows).performClick();
		idle();
		assertEquals(21, all.getWrappedAdapter().getCount());
	}
}
