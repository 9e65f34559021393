/*
 * Drives the monthly ride-history screen against rides seeded two ways: localRide writes them into
 * the phone's database, serverRide posts them as the screen's upload does, and serverRides reads
 * back what the server holds. The list, header, child, count and text helpers read the screen's
 * expandable list and its total fields. count is polled through TestSupport.waitUntil because the
 * list fills only after setup. SportDataAllTest reuses localRide and serverRide to seed its own
 * rides.
 */
package com.privibex.mobile.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.LoginActivity;
import com.privibex.mobile.activity.guanjia.SportDataActivity;
import com.privibex.mobile.activity.v2new.SportDataAllActivity;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.http.HttpClientUtils;
import com.valdelin.mobile.R;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;
import java.util.Map;

/** Ride history by month, upload of the rides not uploaded, long-press delete, totals. */
@RunWith(RobolectricTestRunner.class)
public class SportDataTest {

	private DataHelper db;

	@Before
	public void setUp() {
		TestSupport.reset();
		db = new DataHelper(RuntimeEnvironment.getApplication());
	}

	/** A ride as GpsService leaves it: the summary row (not uploaded) and two track points. */
	static void localRide(DataHelper db, String uid, String start, String km, String seconds) {
		// The summary row carries the start time twice, then the given distance and seconds; the
		// track points run from distance 0.00 at 22.5,114.05 to the full distance at 22.51,114.05.
		db.saveSportsData(new SportsDataBean(uid, start, start, km, seconds, "18.00", "25.0", "12-8", "100.0",
				"00:01:00", "0.05", "", "0", "20-40"));
		db.saveSportDtail(new SportDetail("22.5", "114.05", "18.3", "30", uid, start, "0.00", "", "", "", "", ""));
		db.saveSportDtail(new SportDetail("22.51", "114.05", "20.3", "40", uid, start, km, "", "", "", "", ""));
	}

	static ExpandableListView list(SportDataActivity screen) {
		return screen.getExpandableListView();
	}

	static String header(SportDataActivity screen, int group) {
		// Builds the group row fresh from the adapter and joins its two text fields with one
		// space, giving strings such as "2026年12月 1次 里程:18.00km".
		View v = list(screen).getExpandableListAdapter().getGroupView(group, true, null, list(screen));
		return ((TextView) v.findViewById(R.id.text)).getText() + " " + ((TextView) v.findViewById(R.id.tv_right)).getText();
	}

	@SuppressWarnings("unchecked")
	static String child(SportDataActivity screen, int group, int child, String key) {
		// Each child is a map of strings; the tests read its "id", "isup" and "date" entries.
		return ((Map<String, String>) list(screen).getExpandableListAdapter().getChild(group, child)).get(key);
	}

	static int count(SportDataActivity screen) {
		ExpandableListAdapter a = list(screen).getExpandableListAdapter();
		int n = 0;
		// Until the screen sets an adapter the loop does not run and the count is 0, so waits on a
		// count keep polling.
		for (int g = 0; a != null && g < a.getGroupCount(); g++) {
			n += a.getChildrenCount(g);
		}
		return n;
	}

	static String text(SportDataActivity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** Posts a ride to the server as the history screen uploads it; answers its server id. */
	static String serverRide(String uid, String begin, String locus) {
		// The mileage is sent as 18000 whatever the ride. The locus holds points split by
		// semicolons, each made of five comma-separated numbers; the one-point locus used in these
		// tests repeats the numbers localRide stores for its first track point.
		Map<String, String> m = new HashMap<String, String>();
		m.put("id", uid);
		m.put("beginDate", begin);
		m.put("mileage", "18000");
		m.put("locus", locus);
		try {
			return new JSONObject(HttpClientUtils.getDoPostURL(
					"http://api.ridelog.example:800/app/savePositionStatistics.action", m, "UTF-8", true))
					.getJSONObject("response").getString("id");
		} catch (JSONException e) {
			// A reply without response.id fails the test as an AssertionError.
			throw new AssertionError(e);
		}
	}

	/** The rider's rides on the server, asked as the history screen asks. */
	static JSONArray serverRides(String uid) {
		Map<String, String> q = new HashMap<String, String>();
		q.put("id", uid);
		q.put("pageIndex", "1");
		q.put("pageSize", "50");
		try {
			return new JSONObject(HttpClientUtils.getDoPostURL("http://api.ridelog.example:800/app/findPositionByMonth.action",
					q, "UTF-8", true)).getJSONArray("response");
		} catch (JSONException e) {
			throw new AssertionError(e);
		}
	}

	@Test
	public void historyUploadsDeletesAndSumsUp() {
		String uid = TestSupport.login("13800000002", "123456");
		// Worked totals: 12 + 6 + 18 = 36.00 km over 3600 + 1800 + 5400 = 10800 s, shown as
		// 03:00:00, and 36 km in 3 h is 12.00 km/h; the two November rides make 18.00 km.
		localRide(db, uid, "2026-11-03 08:00:00", "12.00", "3600");
		localRide(db, uid, "2026-11-20 08:00:00", "6.00", "1800");
		localRide(db, uid, "2026-12-01 08:00:00", "18.00", "5400");
		ActivityController<SportDataActivity> c = Robolectric.buildActivity(SportDataActivity.class, new Intent()).setup();
		SportDataActivity screen = c.get();
		TestSupport.waitUntil("rides", () -> count(screen) == 3);
		assertEquals("2026年12月 1次 里程:18.00km", header(screen, 0));
		assertEquals("2026年11月 2次 里程:18.00km", header(screen, 1));
		assertEquals("3", text(screen, R.id.tv_number));
		assertEquals("36.00", text(screen, R.id.tv_totalMileage));
		assertEquals("03:00:00", text(screen, R.id.tv_shichang));
		assertEquals("12.00km/h", text(screen, R.id.tv_aversudu));

		// one ride by its row's button, the others by the title bar's; an uploaded ride takes the server's id
		String localId = child(screen, 0, 0, "id");
		// The December ride is group 0's only row; its id was read before this upload so the wait
		// can see it replaced by the server's id.
		list(screen).getExpandableListAdapter().getChildView(0, 0, false, null, list(screen)).findViewById(R.id.tv_upload)
				.performClick();
		TestSupport.waitUntil("row upload", () -> count(screen) == 3 && !localId.equals(child(screen, 0, 0, "id")));
		assertEquals("1", child(screen, 0, 0, "isup"));
		screen.findViewById(R.id.btn_right).performClick();
		// The title-bar upload counts as done only when no local ride is left to upload and a
		// November row shows isup 1; uploading changes no distance, so the total stays 36.00.
		TestSupport.waitUntil("upload", () -> db.getNotUploadSportsData(uid).isEmpty() && count(screen) == 3
				&& "1".equals(child(screen, 1, 1, "isup")));
		assertEquals("36.00", text(screen, R.id.tv_totalMileage));

		// a ride's details, then back
		ExpandableListView.OnChildClickListener open = screen;
		// The screen is its own child-click listener; 0, 0 picks the December ride, whose server
		// id travels as "did".
		open.onChildClick(list(screen), null, 0, 0, 0);
		Intent details = shadowOf(screen).getNextStartedActivity();
		assertEquals(SportDataAllActivity.class.getName(), details.getComponent().getClassName());
		assertEquals(child(screen, 0, 0, "id"), details.getStringExtra("did"));
		// Stepping the controller through pause, stop, restart, start and resume plays the return
		// from the details screen.
		c.pause().stop().restart().start().resume();

		// long-press the December ride, confirm: gone here and on the server
		View row = list(screen).getExpandableListAdapter().getChildView(0, 0, false, null, list(screen));
		// Flat position 1 is passed with the December row's view; btn_left in the dialog confirms.
		list(screen).getOnItemLongClickListener().onItemLongClick(list(screen), row, 1, 0);
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		TestSupport.waitUntil("delete", () -> "删除成功!".equals(ShadowToast.getTextOfLatestToast()) && count(screen) == 2);
		assertEquals(2, db.getSportsData(uid).size());
		assertEquals("2026年11月 2次 里程:18.00km", header(screen, 0));
		// The delete also reaches the server, which holds two rides, as the phone does.
		assertEquals(2, serverRides(uid).length());
	}

	/** 801: the server has the ride already (an earlier reply was lost): it is marked uploaded, not sent twice. */
	@Test
	public void aRideTheServerHasIsMarkedUploaded() {
		String uid = TestSupport.login("13800000003", "123456");
		RuntimeEnvironment.getApplication().getSharedPreferences("is_nologin", 0).edit().putBoolean("isSportLoad", false).commit();
		// The server gets the ride before the phone's copy exists, so the upload meets a ride it
		// already holds and must not post it again.
		serverRide(uid, "2026-12-01 08:00:00", "22.5,114.05,0.00,18.3,30");
		localRide(db, uid, "2026-12-01 08:00:00", "18.00", "5400");
		SportDataActivity screen = Robolectric.buildActivity(SportDataActivity.class, new Intent()).setup().get();
		TestSupport.waitUntil("rides", () -> count(screen) == 1);
		assertEquals("0", child(screen, 0, 0, "isup"));
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("marked", () -> "1".equals(child(screen, 0, 0, "isup")));
		assertTrue(db.getNotUploadSportsData(uid).isEmpty());
		assertEquals(1, serverRides(uid).length());
	}

	/** Month groups, newest first, across a year's end; a ride without a start time is left out. Logged out: local rides only. */
	@Test
	public void ridesAreGroupedByMonth() {
		// Rider "001" has no login. These rides straddle the year's end, and the ride with an
		// empty start time is the one that leaves the count at 3.
		localRide(db, "001", "2025-12-31 23:00:00", "5.00", "900");
		localRide(db, "001", "2026-01-01 07:00:00", "1.50", "600");
		localRide(db, "001", "2026-01-15 07:00:00", "2.25", "600");
		localRide(db, "001", "", "9.00", "600");
		SportDataActivity screen = Robolectric.buildActivity(SportDataActivity.class, new Intent()).setup().get();
		TestSupport.waitUntil("rides", () -> count(screen) == 3);
		// January comes first as the newer month: 1.50 + 2.25 = 3.75 km, with the January 15 ride
		// on top.
		assertEquals("2026年01月 2次 里程:3.75km", header(screen, 0));
		assertEquals("2026-01-15 07:00:00", child(screen, 0, 0, "date"));
		assertEquals("2025年12月 1次 里程:5.00km", header(screen, 1));
		// When logged out, the title-bar button leads to LoginActivity.
		screen.findViewById(R.id.btn_right).performClick();
		assertEquals(LoginActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
	}
}
