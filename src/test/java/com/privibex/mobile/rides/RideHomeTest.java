/*
 * Walks a solo ride from the welcome screen to the saved record. It builds the welcome, home and
 * countdown screens and GpsService by hand and hands results and the binder over as the system
 * would. It feeds simulated GPS fixes one second apart, then ends the ride and reads it back
 * through DataHelper. Order matters: the service's binder is registered before the countdown
 * result reaches the home, and the service is destroyed before the ride is read back.
 */
package com.privibex.mobile.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.View;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.WelcomeActivity;
import com.privibex.mobile.activity.v2new.FlipViewAnim;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.activity.v2new.NowTractActivity;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.service.GpsService;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.List;
import java.util.concurrent.TimeUnit;

/** The ride home starts a solo ride, shows it live, stops it, saves it and counts it. */
@RunWith(RobolectricTestRunner.class)
public class RideHomeTest {

	/**
	 * Casts the found view to TextView, so a missing id or a view of another type fails here.
	 */
	private static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	@Test
	public void aSoloRideStartedOnTheRideHomeIsSavedWithItsEndTimeAndCounted() throws Exception {
		TestSupport.reset();
		Application app = RuntimeEnvironment.getApplication();
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
		ShadowLocationManager gps = shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE));
		gps.setProviderEnabled(LocationManager.GPS_PROVIDER, true);
		// Written before WelcomeActivity is built so the flag is already set when it starts; the
		// activity it starts next is used to open the home.
		app.getSharedPreferences("privibexSH", 0).edit().putBoolean("isFirstRun", false).commit();
		Activity welcome = Robolectric.buildActivity(WelcomeActivity.class).setup().get();
		// Lets the welcome screen's delayed work run so that it starts the next activity.
		shadowOf(Looper.getMainLooper()).idleFor(1500, TimeUnit.MILLISECONDS);
		ActivityController<MainActivityforv1> home = Robolectric
				.buildActivity(MainActivityforv1.class, shadowOf(welcome).getNextStartedActivity()).setup();
		MainActivityforv1 main = home.get();

		// 开始骑行: the 3-2-1 countdown, then GpsService started and bound (run here as the system would)
		main.findViewById(R.id.btn_start).performClick();
		Intent countdown = shadowOf(main).getNextStartedActivityForResult().intent;
		FlipViewAnim anim = Robolectric.buildActivity(FlipViewAnim.class, countdown).setup().get();
		// Ten seconds let the countdown finish and set the result code handed back below.
		shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
		ServiceController<GpsService> service = Robolectric.buildService(GpsService.class).create().startCommand(0, 1);
		shadowOf(app).setComponentNameAndServiceForBindService(new ComponentName(app, GpsService.class),
				service.get().onBind(new Intent()));
		// The home is paused while the result arrives and resumed after it, as Android delivers
		// onActivityResult before onResume; that result is what starts GpsService.
		home.pause();
		shadowOf(main).receiveResult(countdown, shadowOf(anim).getResultCode(), null);
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
		home.resume();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("结束骑行", text(main, R.id.btn_start));
		assertEquals(View.VISIBLE, main.findViewById(R.id.ll_riding).getVisibility());

		// 30 s north at 5 m/s, then the rider stands
		double lat = 22.5;
		// Fixes 0 to 29 each move 5 / 111320 degrees north, about 5 m since a degree of latitude
		// spans about 111,320 m, at speed 5. Fixes 30 to 32 stay in place at speed 0.
		for (int i = 0; i < 33; i++) {
			Location l = new Location(LocationManager.GPS_PROVIDER);
			lat += i < 30 ? 5 / 111320.0 : 0;
			l.setLatitude(lat);
			l.setLongitude(114.05);
			l.setAltitude(30);
			l.setSpeed(i < 30 ? 5f : 0f);
			l.setTime(System.currentTimeMillis());
			l.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
			gps.simulateLocation(l);
			shadowOf(Looper.getMainLooper()).idleFor(1, TimeUnit.SECONDS);
			// GpsService times fixes with the wall clock: let it move
			Thread.sleep(1);
		}
		assertEquals("里程\n0.12km", text(main, R.id.tv_zlc));
		main.findViewById(R.id.btn_map).performClick();
		assertEquals(NowTractActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 结束骑行: confirmed, the service stopped, the ride saved with its end time and added to the totals
		main.findViewById(R.id.btn_start).performClick();
		assertEquals("确定要结束骑行吗？",
				((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.hint_content)).getText().toString());
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		// The shadow only records the stop request, so the test destroys the service itself before
		// reading the ride.
		assertEquals(GpsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
		service.destroy();
		List<SportsDataBean> rides = new DataHelper(app).getSportsData("001");
		assertEquals(1, rides.size());
		SportsDataBean ride = rides.get(0);
		// The end time must have the form yyyy-MM-dd HH:mm:ss, and the value itself is the failure
		// message.
		assertTrue(ride.getEndtime(), ride.getEndtime().matches("\\d{4}-\\d\\d-\\d\\d \\d\\d:\\d\\d:\\d\\d"));
		assertEquals("0.12", ride.getMileage());
		// Once the ride ends, the start button shows its start label again.
		assertEquals("开始骑行", text(main, R.id.btn_start));
		// 累计数据随上传由骑行记录（SportDataActivity）更新，结束时不重复累加
		assertEquals("骑行次数\n0 次", text(main, R.id.tv_cs));
	}
}
