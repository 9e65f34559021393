/*
 * Seeds the place-search stub with four places, fakes one network fix and checks the bike-shop
 * page of the main screen. It covers the listed shops, the page title, a row's call button, and
 * the detail screen a row opens, with its map marker and call button. Each call button goes
 * through a confirm dialog before anything is started, which the call helper taps through.
 */
package com.privibex.mobile.teams;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.MapView;
import com.amap.api.services.core.Places;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.BikeStoreDetailActivity;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The 车店 page: bike shops within 2 km of where I am, a shop's detail, calling it. */
@RunWith(RobolectricTestRunner.class)
public class BikeShopsTest {

	@Before
	public void setUp() {
		TestSupport.reset();
		Places.add("福田单车店", "深南大道1号", "0755-1111", 22.541, 114.051, "深圳市", "0755", "440304");
		Places.add("车店·捷安特", "福华路8号", "", 22.548, 114.058, "深圳市", "0755", "440304");
		// The test expects two rows, so two seeds must drop out. This one is 0.1° of longitude
		// west of the fix, about 10 km at this latitude, far beyond 2 km.
		Places.add("南山车店", "科技园", "0755-3333", 22.54, 113.95, "深圳市", "0755", "440305");
		// This one is about 1 km from the fix but is no bike shop, so it should not be listed
		// either.
		Places.add("市民中心", "福中三路", "", 22.543, 114.059, "深圳市", "0755", "440304");
	}

	/** Calls what the ConfirmDialog of a phone button offers: answers the started intent. */
	private static Intent call(android.app.Activity screen) {
		// The right button of the latest dialog is the one that goes ahead. The call is then read
		// back as the next activity that screen started.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		return shadowOf(screen).getNextStartedActivity();
	}

	@Test
	public void nearbyShopsDetailAndCall() {
		MainActivityforv1 host = TeamsTest.menu(R.id.ll_cd).get();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.54);
		here.setLongitude(114.05);
		// The fix gets a current wall-clock time and a boot-relative age, as a real fix would
		// carry.
		here.setTime(System.currentTimeMillis());
		here.setElapsedRealtimeNanos(SystemClock.elapsedRealtimeNanos());
		LocationManager lm = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
		shadowOf(lm).simulateLocation(here);
		ListView list = ((PullToRefreshListView) host.findViewById(R.id.listview)).getRefreshableView();
		// The adapter appears only once the fix and the search have been answered, so the test
		// polls instead of checking at once.
		TestSupport.waitUntil("shops", () -> list.getAdapter() != null);
		// populateItems lays out the rows, so getChildAt can reach them.
		shadowOf(list).populateItems();
		// getCount includes the pull-down header, hence the two shops plus the header count.
		assertEquals(2 + list.getHeaderViewsCount(), list.getAdapter().getCount());
		// Child 0 is the header, so child 1 is the first shop, shown with a 1-based number in
		// front.
		assertEquals("1、福田单车店", ((TextView) list.getChildAt(1).findViewById(R.id.tv_name)).getText().toString());
		assertEquals("车店", ((TextView) host.findViewById(R.id.text_title)).getText().toString());

		list.getChildAt(1).findViewById(R.id.ll_tel).performClick();
		assertEquals("tel:0755-1111", call(host).getData().toString());

		list.performItemClick(list.getChildAt(1), 1, 0);
		BikeStoreDetailActivity detail = Robolectric
				.buildActivity(BikeStoreDetailActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
		assertEquals("福田单车店", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		assertEquals("深圳市深南大道1号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
		// The marker must sit exactly on the shop's seeded latitude, not on the user's fix.
		assertEquals(22.541, ((MapView) detail.findViewById(R.id.bmapView)).getMap().getMarkers().get(0).getPosition().latitude, 1e-9);
		detail.findViewById(R.id.tv_tel).performClick();
		// Only the action is checked here; the list's call above already checked the tel: URI.
		assertEquals(Intent.ACTION_CALL, call(detail).getAction());
	}
}
