package com.privibex.mobile.rides;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import cn.sharesdk.framework.ShareSDK;

import com.amap.api.maps.AMap;
import com.amap.api.maps.SupportMapFragment;
import com.amap.api.maps.model.Marker;
import com.amap.api.maps.model.Polyline;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.NowTractActivity;
import com.privibex.mobile.activity.v2new.SportDataAllActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import org.achartengine.GraphicalView;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

/** One ride's details: map, speed and altitude charts, photo points, share, a road book from the ride. */
@RunWith(RobolectricTestRunner.class)
public class SportDataAllTest {

	static final String BEGIN = "2026-12-01 08:00:00";

	static SportDataAllActivity open(String pid) {
		return Robolectric.buildActivity(SportDataAllActivity.class, new Intent().putExtra("did", pid)).setup().get();
	}

	static AMap map(SportDataAllActivity screen) {
		return ((SupportMapFragment) screen.getSupportFragmentManager().findFragmentById(R.id.map)).getMap();
	}

	static Marker marker(SportDataAllActivity screen, String text) {
		for (Marker m : map(screen).getMarkers()) {
			if (m.getTitle() != null && m.getTitle().contains(text)) {
				return m;
			}
		}
		return null;
	}

	static void charts(View v, List<GraphicalView> out) {
		if (v instanceof GraphicalView) {
			out.add((GraphicalView) v);
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				charts(((ViewGroup) v).getChildAt(i), out);
			}
		}
	}

	@Test
	public void detailsShowChartsKeepPhotoPointsShareAndMakeARoadBook() throws Exception {
		TestSupport.reset();
		Application app = RuntimeEnvironment.getApplication();
		DataHelper db = new DataHelper(app);
		String uid = TestSupport.login("13800000004", "123456");
		// an uploaded ride of three track points and a photo taken on it
		SportDataTest.localRide(db, uid, BEGIN, "18.00", "5400");
		db.saveSportDtail(new SportDetail("22.52", "114.06", "24.3", "50", uid, BEGIN, "18.00", "", "", "", "", ""));
		String pid = SportDataTest.serverRide(uid, BEGIN, "22.5,114.05,0.00,18.3,30");
		db.updateSportDataById(BEGIN, pid);
		File photo = new File(app.getCacheDir(), "p.jpg");
		new FileOutputStream(photo).write(new byte[] { 1, 2, 3 });
		db.saveSportDtail(new SportDetail("22.505", "114.05", "20", "35", uid, BEGIN, "路口", "1", photo.getPath(),
				"2026-12-01 08:30:00", "深南大道", "0"));

		SportDataAllActivity screen = open(pid);
		assertEquals(1, map(screen).getPolylines().size());
		assertTrue(marker(screen, "起点") != null && marker(screen, "终点") != null);
		// the start marker carries no photo fields: a tap on it is taken and shows nothing
		assertTrue(map(screen).performMarkerClick(marker(screen, "起点")));

		// speed and altitude against the distance
		screen.findViewById(R.id.ll_sudu).performClick();
		List<GraphicalView> charts = new ArrayList<GraphicalView>();
		TestSupport.waitUntil("charts", () -> {
			charts.clear();
			charts(screen.findViewById(R.id.activity_03_viewpager_vPager), charts);
			return charts.size() == 2;
		});
		for (GraphicalView chart : charts) {
			String title = chart.getDataset().getSeriesAt(0).getTitle();
			assertEquals(title, 3, chart.getDataset().getSeriesAt(0).getItemCount());
			assertEquals(title.equals("速度") ? 24.3 : 50, chart.getDataset().getSeriesAt(0).getY(2), 0.01);
		}

		// the photo point goes up from its info window
		map(screen).performMarkerClick(marker(screen, "路口"));
		screen.findViewById(R.id.isup).performClick();
		TestSupport.waitUntil("savePoint", () -> "上传成功！".equals(ShadowToast.getTextOfLatestToast()));

		// a road book named by the rider, saved on the phone with the ride's line and photo
		screen.findViewById(R.id.iv_share_lusu).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("周末环线");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("road book", () -> "操作成功！".equals(ShadowToast.getTextOfLatestToast()));
		List<LuShuBean> books = db.getBookRoadDetailsById(0, uid, "", "", 10);
		assertEquals(1, books.size());
		assertEquals("周末环线", books.get(0).getName());
		List<Routeinfo> points = db.getBookRoadLocById(books.get(0).getRid());
		assertEquals(3, points.size());// 起点 1、终点 2、照片 3
		assertEquals("路口", points.get(2).getTemp1());
		// ridden as the road book in use: its line and points are on the ride map
		app.getSharedPreferences("is_nologin", 0).edit().putString("rid", books.get(0).getRid()).commit();
		NowTractActivity ride = Robolectric.buildActivity(NowTractActivity.class).setup().get();
		TestSupport.waitUntil("road book on the ride map", () -> RideTest.mapOf(ride).getPolylines().size() == 1
				&& RideTest.mapOf(ride).getMarkers().size() == 3);

		// share to WeChat: a picture of the screen goes to the share box
		screen.findViewById(R.id.iv_right).performClick();
		screen.findViewById(R.id.iv_share_weixin).performClick();
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("shared", () -> ShareSDK.getShared().size() == 1);

		// on another phone the photo point comes from the server (getPoints)
		db.delSportsDetailById("2026-12-01 08:30:00", BEGIN);
		SportDataAllActivity other = open(pid);
		TestSupport.waitUntil("getPoints", () -> marker(other, "路口") != null);
		String url = marker(other, "路口").getTitle().split(",")[1];
		assertTrue(url, url.startsWith("http://api.example:800/") && url.length() > 24);
	}

	/** Rides picked on SportDataSelectActivity open together (type 2, pids): every track, summed distance and time. */
	@Test
	public void pickedRidesShowTogether() {
		TestSupport.reset();
		DataHelper db = new DataHelper(RuntimeEnvironment.getApplication());
		String uid = TestSupport.login("13800000006", "123456");
		// the first ride's track is on the phone, the second's (synced from the server) only on the server
		SportDataTest.localRide(db, uid, BEGIN, "18.00", "5400");
		db.saveSportDtail(new SportDetail("22.52", "114.06", "24.3", "50", uid, BEGIN, "18.00", "", "", "", "", ""));
		String first = SportDataTest.serverRide(uid, BEGIN, "22.5,114.05,0.00,18.3,30");
		db.updateSportDataById(BEGIN, first);
		String begin2 = "2026-12-02 08:00:00";
		SportDataTest.localRide(db, uid, begin2, "6.50", "1800");
		String second = SportDataTest.serverRide(uid, begin2, "22.6,114.1,0.00,18,30;22.61,114.1,3.00,20,40;22.62,114.11,6.50,22,50");
		db.updateSportDataById(begin2, second);
		db.delSportsDetailById(begin2);

		SportDataAllActivity screen = Robolectric.buildActivity(SportDataAllActivity.class, new Intent().putExtra("type", 2)
				.putExtra("checkType", 0).putExtra("pids", first + "," + second)).setup().get();
		TestSupport.waitUntil("both tracks", () -> map(screen).getPolylines().size() == 2);
		List<Polyline> lines = map(screen).getPolylines();
		assertEquals(22.62, lines.get(0).getPoints().get(1).latitude, 1e-9);// the second ride, from getPositionStatistics
		assertEquals(22.52, lines.get(1).getPoints().get(1).latitude, 1e-9);
		assertEquals("24.50km", ((TextView) screen.findViewById(R.id.tv_zlc)).getText().toString());
		assertEquals("02:00:00", ((TextView) screen.findViewById(R.id.tv_shichang)).getText().toString());
	}
}
