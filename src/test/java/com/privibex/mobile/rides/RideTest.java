package com.privibex.mobile.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.widget.EditText;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.desmond.squarecamera.CameraActivity;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.FlipViewAnim;
import com.privibex.mobile.activity.v2new.NowTractActivity;
import com.privibex.mobile.activity.v2new.TractPicEditActivity;
import com.privibex.mobile.bean.ServiceParcel;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.service.GpsService;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLocationManager;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** A solo ride recorded by GpsService from the GPS, shown live on NowTractActivity, with a photo. */
@RunWith(RobolectricTestRunner.class)
// GpsService's clock is Robolectric's, so each fix is one second after the last
@Config(instrumentedPackages = "com.privibex.mobile.service")
public class RideTest {

	private Application app;
	private ShadowLocationManager gps;
	private double lat = 22.5;

	@Before
	public void setUp() {
		TestSupport.reset();
		app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
		gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
	}

	/** Starts and binds GpsService as the ride home does: what 1 hands it the rider and the weight. */
	static GpsService startGpsService(String uid, String weight) throws Exception {
		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
		Message msg = Message.obtain(null, 1);
		Bundle bundle = new Bundle();
		bundle.putParcelable("bean", new ServiceParcel(uid, weight));
		msg.setData(bundle);
		msg.replyTo = new Messenger(new Handler(Looper.getMainLooper()));
		new Messenger(service.get().onBind(new Intent())).send(msg);
		shadowOf(Looper.getMainLooper()).idle();
		// the service's first tick runs on a thread of its own: wait until it has handed the next ticks to the main looper
		for (int i = 0; i < 2000 && shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().isZero(); i++) {
			Thread.sleep(5);
		}
		return service.get();
	}

	/** One GPS fix a second: moving north at speed m/s (about speed metres a fix), altitude alt. */
	private void ride(int seconds, float speed, double alt) throws InterruptedException {
		for (int i = 0; i < seconds; i++) {
			// GpsService takes a speed only when System.currentTimeMillis() has moved since the last fix
			Thread.sleep(1);
			lat += Math.max(speed, 1) / 111320.0;
			Location l = new Location(LocationManager.GPS_PROVIDER);
			l.setLatitude(lat);
			l.setLongitude(114.05);
			l.setAltitude(alt + i % 3);
			l.setSpeed(speed);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(android.os.SystemClock.elapsedRealtimeNanos());
			gps.simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
		}
	}

	@Test
	public void soloRideIsRecordedShownAndKeepsAPhoto() throws Exception {
		String uid = TestSupport.login("13800000001", "123456");
		// 3-2-1 countdown before the ride starts
		FlipViewAnim countdown = Robolectric.buildActivity(FlipViewAnim.class).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		assertTrue(countdown.isFinishing());
		assertEquals(101, shadowOf(countdown).getResultCode());
		assertEquals("1", ((TextView) countdown.findViewById(R.id.iv_1)).getText().toString());

		GpsService service = startGpsService(uid, "70");
		NowTractActivity map = Robolectric.buildActivity(NowTractActivity.class).setup().get();
		ride(20, 5f, 30);

		assertEquals("0.05km", ((TextView) map.findViewById(R.id.tv_zlc)).getText().toString());
		TestSupport.waitUntil("live line", () -> !mapOf(map).getPolylines().isEmpty());

		// a photo on the way: camera, then a description
		File picture = new File(app.getCacheDir(), "ride.jpg");
		new FileOutputStream(picture).close();
		CameraActivity.picture = Uri.fromFile(picture);
		map.findViewById(R.id.iv_right).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.ll_save).performClick();
		Intent edit = passResult(map, CameraActivity.class);
		CameraActivity.picture = null;
		assertEquals(TractPicEditActivity.class.getName(), edit.getComponent().getClassName());
		TractPicEditActivity editor = Robolectric.buildActivity(TractPicEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.et_desc)).setText("山顶");
		editor.findViewById(R.id.btn_right).performClick();
		shadowOf(map).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		ride(20, 5f, 30);
		// the rider stops: the ride is written
		ride(3, 0f, 30);
		DataHelper db = new DataHelper(app);
		List<SportsDataBean> rides = db.getSportsData(uid);
		assertEquals(1, rides.size());
		SportsDataBean r = rides.get(0);
		assertEquals("0.15", r.getMileage());
		assertEquals("0", r.getIsupload());
		// top speed: the fix's speed + 0.5 m/s in km/h, + 0.5
		assertEquals("20.3", r.getMaxspeed());
		assertEquals("35", r.getHaoshi());
		// calories from the 70 kg handed over on binding (50 kg would give 13.1)
		assertEquals("18.3", r.getReliang());
		assertTrue(r.getEndtime(), r.getEndtime() != null && r.getEndtime().compareTo(r.getStarttime()) >= 0);
		List<SportDetail> photos = db.getSportsDetailPic(r.getStarttime(), uid);
		assertEquals(1, photos.size());
		assertEquals("山顶", photos.get(0).getTemp1());
		assertEquals(picture.getPath(), photos.get(0).getTemp3());
		assertFalse(db.getSportsDetailByIds(r.getStarttime(), uid, "").isEmpty());
		boolean marked = false;
		for (com.amap.api.maps.model.Marker m : mapOf(map).getMarkers()) {
			marked |= m.getTitle() != null && m.getTitle().contains("山顶");
		}
		assertTrue(marked);
		service.onDestroy();
	}

	/** Distance and time sums: a pause writes the ride; riding on and stopping again updates that row. */
	@Test
	public void aPauseCountsAsStopTimeAndTheNextStopUpdatesTheRide() throws Exception {
		GpsService service = startGpsService("001", "50");
		ride(25, 5f, 30);
		ride(5, 0f, 30);
		DataHelper db = new DataHelper(app);
		assertEquals("0.07", db.getSportsData("001").get(0).getMileage());
		ride(20, 5f, 30);
		ride(3, 0f, 30);
		List<SportsDataBean> rides = db.getSportsData("001");
		assertEquals(1, rides.size());
		SportsDataBean r = rides.get(0);
		// 180 m in 40 s of riding (the first 5 s of a ride are not counted); the pause is stop time
		assertEquals("0.18", r.getMileage());
		assertEquals("40", r.getHaoshi());
		assertEquals("15.79", r.getAverage());
		assertTrue(r.getStoptime(), Integer.parseInt(r.getStoptime().substring(6)) >= 8);
		service.onDestroy();
	}

	static com.amap.api.maps.AMap mapOf(Activity a) {
		return ((com.amap.api.maps.MapView) a.findViewById(R.id.bmapView)).getMap();
	}

	/** Runs the activity that screen started for a result and hands its result back; answers what screen starts next. */
	static Intent passResult(Activity screen, Class<? extends Activity> expected) {
		Intent started = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(expected.getName(), started.getComponent().getClassName());
		Activity a = Robolectric.buildActivity(expected, started).setup().get();
		shadowOf(screen).receiveResult(started, shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
		Intent next = shadowOf(screen).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}
}
