/*
 * Runs group rides end to end against a backend reached over HTTP. A captain, a team and a member
 * are made on the server. startRide opens the team's detail screen and the ride screen, with
 * GpsService created and bound by hand. riders asks the server who in the team holds a position.
 * Each test then feeds or waits for fixes, ends the ride through its dialogs, and checks what the
 * server, the local DataHelper store and the shared preferences hold afterwards. rideScreen and
 * the captain, mid and rider fields carry state from the helpers to the test that called them.
 */
package com.privibex.mobile.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.EditText;
import android.widget.TextView;

import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.BikeGroupDetailActivity;
import com.privibex.mobile.activity.v2new.GroupStartBikeActivity;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.EndBikeDialog;
import com.privibex.mobile.service.GpsService;
import com.privibex.mobile.service.UploadLocService;
import com.valdelin.mobile.R;

import org.json.JSONArray;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;
import java.util.List;

import backend.Backend;

/** A group ride from the team's detail screen: positions up and back, the end of the ride. */
@RunWith(RobolectricTestRunner.class)
public class GroupRideTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** The riders of mid whose position the server holds. */
	private static String riders(String uid, String mid, double lat, double lon) {
		// Each call also reports uid at lat, lon, because the tests rely on it to place a member
		// on the map. For example, riders(rider, mid, 22.5405, 114.0505) before a ride puts the
		// rider's marker at 22.5405.
		JSONArray all = (JSONArray) TeamsTest.server("lbsMUser", "uid", uid, "mid", mid, "lat", "" + lat, "lon", "" + lon);
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < all.length(); i++) {
			s.append(all.optJSONObject(i).optString("uid")).append(' ');
		}
		// Uids come back in the server's order, joined by single spaces; trim drops the trailing
		// one.
		return s.toString().trim();
	}

	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Kept so the first test can pause, stop and destroy the ride screen it started.
	 */
	private ActivityController<GroupStartBikeActivity> rideScreen;

	/** 开始 on the detail screen of my first team, with GpsService run as the system would run it once the ride screen starts and binds it. */
	private GroupStartBikeActivity startRide() {
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Robolectric does not run bound services by itself. The service is created here and its
		// binder registered, so the ride screen's bindService receives this instance's onBind
		// result.
		ServiceController<GpsService> gps = Robolectric.buildService(GpsService.class).create();
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class),
				gps.get().onBind(new Intent()));
		BikeGroupDetailActivity detail = TeamsTest.openTeam();
		detail.findViewById(R.id.btn_start).performClick();
		rideScreen = Robolectric.buildActivity(GroupStartBikeActivity.class, TeamsTest.next(detail)).setup();
		GroupStartBikeActivity ride = rideScreen.get();
		// The ride screen must also start GpsService. The assertion takes that start request off
		// the queue, and startCommand delivers it by hand.
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		// Flags 0, start id 1: the first and only start of this service instance.
		gps.startCommand(0, 1);
		return ride;
	}

	/**
	 * Set by riderLoggedIn; the second test uses locals of the same names instead.
	 */
	private String captain, mid, rider;

	/** A captain's team 环湖车队, with its rider logged in here. */
	private void riderLoggedIn() throws Exception {
		// The captain exists only on the server. Login happens as the rider, so this device
		// belongs to the rider.
		captain = Backend.addUser("13800000001", "123456");
		mid = TeamsTest.team(captain, "环湖车队");
		rider = TeamsTest.login("13800000002");
		TeamsTest.server("addMUser", "uid", rider, "mid", mid);
	}

	@Test
	public void aRiderEndsAShortRideWithoutNamingItAndNothingIsSaved() throws Exception {
		riderLoggedIn();
		GroupStartBikeActivity ride = startRide();
		// Three one-second steps of the main looper let whatever the ride screen has scheduled run
		// before the server is polled.
		for (int s = 0; s < 3; s++) {
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		}
		// Polls as the captain until the server lists the rider, which shows this device's
		// position went up.
		TestSupport.waitUntil("my position", () -> riders(captain, mid, 22.54, 114.05).contains(rider));
		// the map is panned away: following would come back in 3 minutes, but the ride ends first
		MapView map = (MapView) ride.findViewById(R.id.bmapView);
		map.getMap().moveCamera(CameraUpdateFactory.changeLatLng(new LatLng(22.6, 114.1)));
		map.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_MOVE, 10, 10, 0));
		ride.findViewById(R.id.btn_end).performClick();
		// For this short, unnamed ride the confirm dialog shows the del_tip text.
		assertEquals(ride.getString(R.string.del_tip), ((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_content)).getText());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("ride closed", ride::isFinishing);
		// Asked as the captain, the answer is the captain alone, because ending the ride removed
		// the rider's position.
		assertEquals(captain, riders(captain, mid, 22.54, 114.05));
		assertEquals(0, new DataHelper(app).getSportsData(rider).size());
		rideScreen.pause().stop().destroy();
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
		// Listeners are counted after the screen is destroyed and again after three simulated
		// minutes. Equal counts mean nothing left over from the panned map registered for updates
		// once the screen was gone.
		int listening = shadowOf(lm).getLocationUpdateListeners().size();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(3));
		assertEquals(listening, shadowOf(lm).getLocationUpdateListeners().size());
	}

	@Test
	public void myPositionGoesUpTheOthersComeBackAndTheEndSavesTheRide() throws Exception {
		// Here the captain is the one logged in on this device, and the rider exists only on the
		// server.
		String captain = TeamsTest.login("13800000001");
		String mid = TeamsTest.team(captain, "环湖车队");
		String rider = Backend.addUser("13800000002", "123456");
		TeamsTest.server("addMUser", "uid", rider, "mid", mid);
		// Plants the other member at 22.5405, 114.0505 before the ride starts.
		riders(rider, mid, 22.5405, 114.0505);

		GroupStartBikeActivity ride = startRide();
		MapView map = (MapView) ride.findViewById(R.id.bmapView);
		LocationManager lm = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);

		// riding north-east at 10 m/s; the other rider shows on the map, I am not counted twice
		TextView count = (TextView) ride.findViewById(R.id.tv_zrs);
		// There are 30 fixes one second apart, each 0.0001° further north and east. Over 29 steps
		// the track spans 0.0029° each way, about 320 m north and 300 m east, roughly 440 m in a
		// straight line.
		for (int s = 0; s < 30; s++) {
			Location here = new Location(LocationManager.GPS_PROVIDER);
			here.setLatitude(22.54 + s * 0.0001);
			here.setLongitude(114.05 + s * 0.0001);
			here.setSpeed(10);
			here.setAltitude(20);
			// Wall time advances one second per fix, matching the looper step below.
			here.setTime(System.currentTimeMillis() + s * 1000);
			here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			shadowOf(lm).simulateLocation(here);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
			// A short real sleep gives work off the main looper time to progress between fixes.
			Thread.sleep(30);
		}
		// Polls the count label until it reads two riders.
		TestSupport.waitUntil("the other rider", () -> count.getText().toString().contains("2 人"));
		// Exact equality works because the marker takes the planted latitude as it is.
		assertTrue(map.getMap().getMarkers().stream().anyMatch(m -> m.getPosition().latitude == 22.5405));
		// Asked as the rider, both members now hold positions, and the captain's came from this
		// ride's fixes.
		assertEquals(captain + " " + rider, riders(rider, mid, 22.5405, 114.0505));

		// the end: confirm, name the ride (I am the captain), the server lets my position go
		ride.findViewById(R.id.btn_end).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// After the confirm, the latest dialog is the EndBikeDialog where the ride is named.
		EndBikeDialog end = (EndBikeDialog) ShadowDialog.getLatestDialog();
		((EditText) end.findViewById(R.id.et_name)).setText("周末环湖");
		end.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("ride closed", ride::isFinishing);
		// Only the rider is left, because ending the ride removed the captain's position.
		assertEquals(rider, riders(rider, mid, 22.5405, 114.0505));
		List<SportsDataBean> saved = new DataHelper(app).getSportsData(captain);
		assertEquals(1, saved.size());
		// Mileage is stored as a string, so it is parsed before being compared with 0.05.
		assertTrue(Double.parseDouble(saved.get(0).getMileage()) >= 0.05);
		// The default given here is true, so reading false shows the end wrote isdw explicitly.
		assertFalse(app.getSharedPreferences("is_nologin", 0).getBoolean("isdw", true));
	}

	/** After a restart the uid in memory is empty: the location service sends the ride's last point under the stored uid. */
	@Test
	public void theLastPointGoesUpUnderTheStoredUid() throws Exception {
		riderLoggedIn();
		// A restart mid-ride is set up from three pieces: one stored track point for the rider,
		// the start time and team in preferences, and an empty uid in memory.
		new DataHelper(app).saveSportDtail(new SportDetail("22.55", "114.06", "0", "0", rider, "2026-12-17 08:00:00", "", "", "", "", "", "0"));
		app.getSharedPreferences("is_nologin", 0).edit().putString("start_time", "2026-12-17 08:00:00").putString("mid", mid).commit();
		Privibex_constant.uid = "";
		// Only onCreate runs; no start command is delivered, so the upload must begin from
		// creation alone.
		ServiceController<UploadLocService> service = Robolectric.buildService(UploadLocService.class).create();
		// Polls as the captain until the rider's point shows up on the server.
		TestSupport.waitUntil("my position", () -> riders(captain, mid, 22.54, 114.05).contains(rider));
		service.destroy();
	}
}
