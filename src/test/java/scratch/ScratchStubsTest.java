package scratch;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import org.robolectric.RuntimeEnvironment;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.Places;
import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;
import com.sun.net.httpserver.HttpServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileWriter;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ScratchStubsTest {
	@Test
	public void location() {
		Context c = RuntimeEnvironment.getApplication();
		Places.add("科技园", "深圳市南山区科技园", "0755-1", 22.54, 113.95, "深圳市", "0755", "440305");
		final List<AMapLocation> got = new ArrayList<>();
		LocationManagerProxy p = LocationManagerProxy.getInstance(c);
		p.requestLocationUpdates("lbs", 1000, 10, new AMapLocationListener() {
			public void onLocationChanged(AMapLocation l) { got.add(l); }
			public void onLocationChanged(Location l) {}
			public void onStatusChanged(String s, int i, Bundle b) {}
			public void onProviderEnabled(String s) {}
			public void onProviderDisabled(String s) {}
		});
		LocationManager lm = (LocationManager) c.getSystemService(Context.LOCATION_SERVICE);
		Location l = new Location(LocationManager.GPS_PROVIDER);
		l.setLatitude(22.541); l.setLongitude(113.951); l.setTime(System.currentTimeMillis());
		shadowOf(lm).simulateLocation(l);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(1, got.size());
		assertEquals("0755", got.get(0).getExtras().getString("citycode"));
		assertEquals("深圳市", got.get(0).getCity());
		System.out.println("best=" + p.getBestProvider(new android.location.Criteria(), true) + " last=" + p.getLastKnownLocation("gps"));
		p.getGpsStatus(null);
		p.addGpsStatusListener(e -> {});
		p.destory();
	}

	@Test
	public void http() throws Exception {
		HttpServer s = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		final String[] seen = new String[2];
		s.createContext("/", ex -> {
			seen[0] = ex.getRequestURI().toString();
			seen[1] = new String(ex.getRequestBody().readAllBytes(), "UTF-8");
			int code = ex.getRequestURI().getPath().endsWith("nf") ? 404 : 200;
			byte[] b = "{\"code\":0,\"message\":\"好\"}".getBytes("UTF-8");
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=utf-8");
			ex.sendResponseHeaders(code, b.length);
			OutputStream o = ex.getResponseBody(); o.write(b); o.close();
		});
		s.start();
		try {
			String base = "http://127.0.0.1:" + s.getAddress().getPort();
			final Object[] res = new Object[3];
			RequestParams rp = new RequestParams();
			rp.addBodyParameter("a", "中 文");
			rp.addQueryStringParameter("q", "1");
			new HttpUtils().send(HttpRequest.HttpMethod.POST, base + "/x.action", rp, new RequestCallBack<String>() {
				public void onStart() { res[2] = getRequestUrl(); }
				public void onSuccess(ResponseInfo<String> r) { res[0] = r.result; }
				public void onFailure(HttpException e, String m) { res[1] = e.getExceptionCode() + " " + m; }
			});
			await(res);
			assertEquals("{\"code\":0,\"message\":\"好\"}", res[0]);
			assertEquals("/x.action?q=1", seen[0]);
			assertEquals("a=%E4%B8%AD+%E6%96%87", seen[1]);
			assertTrue(((String) res[2]).endsWith("?q=1"));
			File f = File.createTempFile("upl", ".txt");
			try (FileWriter w = new FileWriter(f)) { w.write("FILEDATA"); }
			RequestParams mp = new RequestParams();
			mp.addBodyParameter("uid", "7");
			mp.addBodyParameter("file", f);
			final Object[] r2 = new Object[3];
			new HttpUtils().send(HttpRequest.HttpMethod.POST, base + "/nf", mp, new RequestCallBack<String>() {
				public void onSuccess(ResponseInfo<String> r) { r2[0] = r.result; }
				public void onFailure(HttpException e, String m) { r2[1] = e.getExceptionCode() + " " + m; }
			});
			await(r2);
			assertEquals("404 Not Found", r2[1]);
			assertTrue(seen[1], seen[1].contains("FILEDATA") && seen[1].contains("name=\"uid\""));
			final Object[] r3 = new Object[3];
			new HttpUtils().send(HttpRequest.HttpMethod.POST, "http://127.0.0.1:1/z", new RequestCallBack<String>() {
				public void onSuccess(ResponseInfo<String> r) { r3[0] = r.result; }
				public void onFailure(HttpException e, String m) { r3[1] = e.getExceptionCode() + " " + m; }
			});
			await(r3);
			System.out.println("ioerr=" + r3[1]);
		} finally { s.stop(0); }
	}

	private static void await(Object[] res) throws InterruptedException {
		for (int i = 0; i < 100 && res[0] == null && res[1] == null; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}
}
