package com.privibex.mobile.latersocial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.location.Location;
import android.location.LocationManager;
import android.net.Uri;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.desmond.squarecamera.CameraActivity;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v5new.AddStoreActivity;
import com.privibex.mobile.activity.v5new.BikeStroeMapActivity;
import com.privibex.mobile.activity.v5new.PothoListActvity;
import com.privibex.mobile.activity.v5new.ViewPagerActivity;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import backend.Backend;

/** Jobs 59–61: the v5 bike stores. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Job 60: a licence photo from the camera goes up, then the application shows as under review. */
	@Test
	public void registerStore() throws Exception {
		TestSupport.login("13800000001", "secret1");
		AddStoreActivity screen = Robolectric.buildActivity(AddStoreActivity.class).setup().get();
		screen.findViewById(R.id.tv_store_up_zzh).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_save)
				.performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		File picture = new File(screen.getCacheDir(), "licence.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		TestSupport.waitUntil("the upload", () -> Backend.uploads().size() == 1);
		assertTrue(Backend.uploads().get(0).endsWith("licence.jpg"));

		screen.findViewById(R.id.btn_conform).performClick();
		TestSupport.waitUntil("the status", () -> screen.findViewById(R.id.ll_status).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, screen.findViewById(R.id.sc_1).getVisibility());
	}

	/** Job 61: the walking route from where the phone is to the store, drawn and described. */
	@Test
	public void walkingRouteToStore() {
		TestSupport.login("13800000001", "secret1");
		Intent intent = new Intent().putExtra("flag", 2).putExtra("lat", 22.54).putExtra("lon", 113.95);
		BikeStroeMapActivity screen = Robolectric.buildActivity(BikeStroeMapActivity.class, intent).setup().get();
		AMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(22.53);
		here.setLongitude(113.95);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		TestSupport.waitUntil("the route", () -> map.getPolylines().size() == 1);
		TextView time = (TextView) screen.findViewById(R.id.tv_dis);
		assertTrue(time.getText().toString(), time.getText().toString().contains("(1.11公里)"));
		assertEquals("途径点：直行-->", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
	}

	/** Job 61: the store's photos, then one full screen. */
	@Test
	public void storePhotos() {
		PothoListActvity screen = Robolectric.buildActivity(PothoListActvity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gl_pics);
		grid.performItemClick(null, 2, 2);
		Intent next = shadowOf(screen).getNextStartedActivity();
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, next).setup().get();
		assertEquals(3, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
