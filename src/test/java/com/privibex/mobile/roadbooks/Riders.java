package com.privibex.mobile.roadbooks;

import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.graphics.Bitmap;
import android.app.Activity;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.LinearLayout;
import android.widget.NumberPicker;

import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.db.DataHelper;
import com.privibex.mobile.http.HttpPostUtils;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.io.File;
import java.io.FileOutputStream;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** What other riders' phones do on the server, this phone's saved books, and the road book page opened from the menu. */
final class Riders {

	private Riders() {
	}

	/** A POST to the app's server as another phone would send it (files go as multipart); answers the reply. */
	static JSONObject post(String action, Object... keyValues) throws Exception {
		Map<String, Object> form = new HashMap<String, Object>();
		for (int i = 0; i < keyValues.length; i += 2) {
			form.put((String) keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(HttpPostUtils.post("http://appapi.example:800/api/" + action + ".action", form, "UTF-8"));
	}

	/** A road book the rider uploaded from start to end with one photo point and its picture; answers its id. */
	static String route(String uid, String name, String area, String publish) throws Exception {
		File photo = new File(Privibex_constant.cacheDir, "up_" + System.nanoTime() + ".jpg");
		File shot = new File(Privibex_constant.cacheDir, "shot_" + System.nanoTime() + ".jpg");
		picture(photo.getPath());
		picture(shot.getPath());
		return post("saveRoute", "uid", uid, "name", name, "sareacode", area, "eareacode", area, "ispublish", publish,
				"distance", "3000", "isroute", "0", "createdate", "2016-05-01 08:00:00",
				"locus", "22.52,113.95,2016-05-01 08:00:00,深圳湾公园附近,1," + area
						+ ";22.54,113.97,2016-05-01 08:00:00,世界之窗附近,2," + area + ";",
				"alllocus", "22.52,113.95;22.53,113.96;22.54,113.97;",
				"latlng", "22.53,113.96,红树林," + photo.getName() + ",2016-05-01 08:00:00,红树林附近,3;",
				"file", shot, "file1", photo, "filenames", photo.getName() + ",")
				.getJSONObject("response").getString("id");
	}

	/**
	 * A book saved on this phone as the map screen saves it (not uploaded): start, end and a photo
	 * point with its picture, and the map picture; answers its rid.
	 */
	static String localBook(Context context, String uid, String name) throws Exception {
		String rid = uid + "_" + System.nanoTime();
		String shot = rid + ".jpg";
		String photo = Privibex_constant.cacheDir_lusu + rid + "_p.jpg";
		picture(Privibex_constant.mapShoot + shot);
		picture(photo);
		DataHelper db = new DataHelper(context);
		db.saveBookRoadDetail(new LuShuBean(rid, uid, "", "", "1", "0", "0", "0", "0", "", "0", name,
				"2016-05-01 08:00:00", shot, "", "1", "3000", "0", "22.52,113.95;22.53,113.96;22.54,113.97;", "", "", "0",
				"0", "0", "0", "0"));
		List<Routeinfo> points = new ArrayList<Routeinfo>();
		points.add(new Routeinfo(rid, "2016-05-01 08:00:00", "", "", "22.52", "113.95", "深圳湾公园附近", "1", "", "0", "440305"));
		points.add(new Routeinfo(rid, "2016-05-01 08:00:00", "", "", "22.54", "113.97", "世界之窗附近", "2", "", "0", "440305"));
		points.add(new Routeinfo(rid, "2016-05-01 08:00:00", photo, "", "22.53", "113.96", "红树林附近", "3", "红树林", "1", "440304"));
		db.saveBookRoadLoc(points, rid);
		return rid;
	}

	/** A small JPEG at that path. */
	static void picture(String path) throws Exception {
		File f = new File(path);
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
	}

	static ActivityController<MainActivityforv1> host;

	/** The main screen opened and its menu's 路书 entry tapped: the road book page. */
	static BookRoadFragment open() {
		host = Robolectric.buildActivity(MainActivityforv1.class).setup();
		host.get().findViewById(R.id.ll_ls).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		return (BookRoadFragment) host.get().getSupportFragmentManager().findFragmentById(R.id.content);
	}

	/** The city wheel that the screen opened, turned to the province and city, then 确定; answers it closed with its result. */
	static Activity pickCity(Activity from, String province, String city) {
		Intent intent = shadowOf(from).peekNextStartedActivityForResult().intent;
		Activity wheel = Robolectric.buildActivity(WheelActivity.class, intent).setup().get();
		LinearLayout wheels = (LinearLayout) wheel.findViewById(R.id.ll_wheel);
		NumberPicker p = (NumberPicker) wheels.getChildAt(0);
		int at = Arrays.asList(p.getDisplayedValues()).indexOf(province);
		p.setValue(at);
		shadowOf(p).getOnValueChangeListener().onValueChange(p, 0, at);
		NumberPicker c = (NumberPicker) wheels.getChildAt(1);
		c.setValue(Arrays.asList(c.getDisplayedValues()).indexOf(city));
		wheel.findViewById(R.id.btn_right).performClick();
		shadowOf(from).receiveResult(intent, shadowOf(wheel).getResultCode(), shadowOf(wheel).getResultIntent());
		return wheel;
	}

	/** The phone's position, as its network location reports it. */
	static void locate(double lat, double lon) {
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		here.setLatitude(lat);
		here.setLongitude(lon);
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
	}
}
