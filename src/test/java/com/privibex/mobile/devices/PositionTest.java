/*
 * Drives the tracker's position features through the real screens, with the Backend fixture
 * supplying fixes and trips. Every test starts from one logged-in account, `me`, that owns one
 * bound tracker. Robolectric does not launch the activities a screen starts, so each test reads
 * the captured intent and builds the next activity by hand; getNextStartedActivity also consumes
 * that intent. Time moves only when the test advances the main looper's clock through later(), so
 * delayed and repeating work in the screens runs only while the test ticks it.
 */
package com.privibex.mobile.devices;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.PowerManager;
import android.os.Vibrator;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.MyLocaltionActivity;
import com.privibex.mobile.activity.WelcomeActivity;
import com.privibex.mobile.activity.guanjia.HistoryTractActivity;
import com.privibex.mobile.activity.guanjia.HistoryTractDetailActivity;
import com.privibex.mobile.activity.v2new.AlarmActivity;
import com.privibex.mobile.activity.v2new.DoteyManageFragment;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.dialog.JieBangDialog;
import com.privibex.mobile.service.ScreenOnService;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

import backend.Backend;
import cn.sharesdk.framework.ShareSDK;

/** Live position, theft alarm, track history, sharing a track. */
@RunWith(RobolectricTestRunner.class)
public class PositionTest {

	/**
	 * The devices screen. Only livePosition and historyAndShare open it; theftAlarm leaves it
	 * null.
	 */
	private DoteyManageFragment screen;
	/**
	 * Uid returned by TestSupport.login; historyAndShare uses it to read saved road books back
	 * from the local database.
	 */
	private String me;

	/**
	 * Resets shared test state, logs in and binds one tracker. The bind uses the same id and third
	 * value that addDevice was given. No fix is reported here, so a test sees "no position" until
	 * it calls report itself.
	 */
	@Before
	public void setUp() {
		TestSupport.reset();
		me = TestSupport.login("13800000001", "123456");
		Backend.addDevice("1000000001", "S1", "8888", "3").battery(50).status("1");
		Devices.bind(me, "1000000001", "8888");
	}

	/**
	 * Returns the AMap behind the bmapView MapView of any screen that has one. It serves both the
	 * live map and the trip detail.
	 */
	private static AMap map(android.app.Activity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	/**
	 * The position the test expects a marker to have for a reported fix: latitude lowered by 0.006
	 * and longitude by 0.0065. A report at 36.061, 103.834 is expected to show at 36.055,
	 * 103.8275.
	 */
	private static LatLng shown(double lat, double lon) {
		return new LatLng(lat - 0.006, lon - 0.0065);
	}

	/**
	 * Advances the main looper's clock by the given seconds, which runs any delayed or repeating
	 * posts that fall due in that time.
	 */
	private static void later(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	/** 当前位置 opens the map on the last fix, measures from the phone, then follows the tracker every 5 s. */
	@Test
	public void livePosition() throws InterruptedException {
		screen = Devices.open();
		Devices.row(screen, 1, 0).findViewById(R.id.rl_current_location).performClick();
		// This first click comes before any report, so the screen only toasts and starts no map.
		// waitUntil polls the latest toast until it matches.
		waitUntil("no fix yet", () -> "车辆位置信息不存在！".equals(ShadowToast.getTextOfLatestToast()));

		Backend.device("1000000001").report(36.061, 103.834, "兰州");
		Devices.row(screen, 1, 0).findViewById(R.id.rl_current_location).performClick();
		// peekNextStartedActivity leaves the intent in the queue, so getNextStartedActivity below
		// can still take it to build the map screen.
		waitUntil("the map", () -> shadowOf(screen.getActivity()).peekNextStartedActivity() != null);
		ActivityController<MyLocaltionActivity> opened = Robolectric.buildActivity(MyLocaltionActivity.class,
				shadowOf(screen.getActivity()).getNextStartedActivity()).setup();
		MyLocaltionActivity live = opened.get();
		AMap map = map(live);
		// The first marker must be the tracker, placed at the offset form of its last fix.
		assertEquals(shown(36.061, 103.834), map.getMarkers().get(0).getPosition());

		// A phone fix delivered through the shadow LocationManager. The screen is expected to
		// answer it with the straight-line distance text in tv_dis.
		Location phone = new Location(LocationManager.NETWORK_PROVIDER);
		phone.setLatitude(36.055);
		phone.setLongitude(103.8375);
		phone.setTime(System.currentTimeMillis());
		shadowOf((LocationManager) live.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(phone);
		waitUntil("the distance", () -> ((TextView) live.findViewById(R.id.tv_dis)).getText().toString().contains("您距离设备直线距离"));

		Backend.device("1000000001").report(36.07, 103.84, "兰州西");
		// Each poll advances one second until the periodic refresh picks up the new report. The
		// count check makes sure the refresh moves the existing marker instead of adding a second
		// one.
		waitUntil("the new fix", () -> { later(1); return map.getMarkers().size() == 1
				&& map.getMarkers().get(0).getPosition().equals(shown(36.07, 103.84)); });
		assertTrue(((TextView) live.findViewById(R.id.tv_address)).getText().toString().contains("兰州西"));

		// closed, it follows the tracker no more
		opened.pause().stop().destroy();
		Backend.device("1000000001").report(36.08, 103.85, "兰州北");
		// Twelve one-second ticks, well past the refresh period, with short real sleeps between
		// them so background work can finish. The marker must still show the 36.07, 103.84 fix.
		for (int i = 0; i < 12; i++) {
			later(1);
			Thread.sleep(50);
		}
		assertEquals(shown(36.07, 103.84), map.getMarkers().get(0).getPosition());
	}

	/** The alarm push starts the app with flag 2; the devices screen rings, wakes the screen and shows the tracker. */
	@Test
	public void theftAlarm() {
		Backend.device("1000000001").report(36.061, 103.834, "兰州");
		// ShadowMediaPlayer needs media info for every data source it is given. This provider
		// answers any source with a 1000 ms duration and no preparation delay, so the alarm sound
		// can start.
		ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
		// commit() writes synchronously, so isFirstRun is already false when WelcomeActivity is
		// built below.
		RuntimeEnvironment.getApplication().getSharedPreferences("privibexSH", Context.MODE_PRIVATE).edit()
				.putBoolean("isFirstRun", false).commit();
		Intent push = new Intent(RuntimeEnvironment.getApplication(), WelcomeActivity.class).putExtra("flag", 2)
				.putExtra("imei", "1000000001");
		WelcomeActivity welcome = Robolectric.buildActivity(WelcomeActivity.class, push).setup().get();
		// The test advances two seconds before reading the activity that the welcome screen
		// started.
		later(2);
		MainActivityforv1 main = Robolectric.buildActivity(MainActivityforv1.class,
				shadowOf(welcome).getNextStartedActivity()).setup().get();
		// Setting up the main screen from the pushed intent makes it start the alarm screen at
		// once, so no wait is needed before reading the intent.
		Intent ring = shadowOf(main).getNextStartedActivity();
		AlarmActivity alarm = Robolectric.buildActivity(AlarmActivity.class, ring).setup().get();
		assertEquals("设备ID:1000000001", ((TextView) alarm.findViewById(R.id.tv_id)).getText().toString());
		assertTrue(shadowOf((Vibrator) alarm.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
		Intent wake = shadowOf(alarm).getNextStartedService();
		assertEquals(ScreenOnService.class.getName(), wake.getComponent().getClassName());
		// create() runs only the service's onCreate, and the latest wake lock must already be held
		// after it.
		Robolectric.buildService(ScreenOnService.class, wake).create();
		PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
		assertTrue(lock.isHeld());

		// The right button must finish the alarm screen, start the live map and stop the
		// vibration.
		alarm.findViewById(R.id.btn_right).performClick();
		waitUntil("the map", alarm::isFinishing);
		Intent next = shadowOf(alarm).getNextStartedActivity();
		assertEquals(MyLocaltionActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(!shadowOf((Vibrator) alarm.getSystemService(Context.VIBRATOR_SERVICE)).isVibrating());
	}

	/** 轨迹 lists the tracker's trips with totals; one trip on the map, shared to WeChat and kept as a road book. */
	@Test
	public void historyAndShare() {
		// Two trips on different days. Each track call takes a start time, 60, and then
		// latitude/longitude pairs. The first trip has three points and the second has two.
		Backend.device("1000000001").track("2016-05-01 08:00:00", 60, 36.0, 103.8, 36.01, 103.8, 36.02, 103.8)
				.track("2016-05-02 08:00:00", 60, 36.0, 103.8, 36.0, 103.81);
		screen = Devices.open();
		Devices.row(screen, 1, 0).findViewById(R.id.rl_modify_gj).performClick();
		HistoryTractActivity history = Robolectric.buildActivity(HistoryTractActivity.class,
				shadowOf(screen.getActivity()).getNextStartedActivity()).setup().get();
		final TextView count = history.findViewById(R.id.tv_number);
		waitUntil("the totals", () -> count.getText().toString().equals("2"));
		ExpandableListView list = ((PullToRefreshExpandableListView) history.findViewById(R.id.listview)).getRefreshableView();
		// Both trips fall under group 0.
		assertEquals(2, list.getExpandableListAdapter().getChildrenCount(0));

		// Calls the list handler directly, with no child view, for group 0, child 1. The
		// three-point polyline expected below shows that child 1 is the first day's trip, so the
		// later day is listed first.
		history.onChildClick(list, null, 0, 1, 0);
		HistoryTractDetailActivity detail = Robolectric.buildActivity(HistoryTractDetailActivity.class,
				shadowOf(history).getNextStartedActivity()).setup().get();
		AMap map = map(detail);
		waitUntil("the track", () -> map.getPolylines().size() == 1);
		assertEquals(3, map.getPolylines().get(0).getPoints().size());

		// Counting before the click means the check below only needs one more share, whatever was
		// recorded earlier.
		int shared = ShareSDK.getShared().size();
		detail.findViewById(R.id.iv_right).performClick();
		detail.findViewById(R.id.iv_share_weixin).performClick();
		// Each poll advances a second until a popup window appears. later(3) then lets the popup's
		// pending work run before its right button is pressed.
		waitUntil("the screenshot", () -> { later(1); return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow() != null; });
		later(3);
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.btn_right).performClick();
		later(1);
		assertEquals(shared + 1, ShareSDK.getShared().size());

		detail.findViewById(R.id.iv_right).performClick();
		detail.findViewById(R.id.iv_share_lusu).performClick();
		// The road-book name is asked for in a JieBangDialog, with et_content as its input and
		// btn_right as its confirm button.
		waitUntil("the name dialog", () -> { later(1); return ShadowDialog.getLatestDialog() instanceof JieBangDialog; });
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("五一骑行");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		waitUntil("the road book", detail::isFinishing);
		// Reads the road books stored in the local DataHelper database for `me`. The first entry
		// must carry the name typed into the dialog.
		List<LuShuBean> books = new DataHelper(detail).getBookRoadDetailsById(0, me, "", "", 0);
		assertEquals("五一骑行", books.get(0).getName());
	}
}
