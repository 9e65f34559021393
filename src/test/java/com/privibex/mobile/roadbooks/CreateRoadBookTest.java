/*
 * Builds a road book the way a rider does: the add screen is opened from the fragment's menu,
 * start and end are marked at the map's centre, and two photo points are added, one from the album
 * and one from the camera. The book is then named and saved, and the stored book and its points
 * are checked. The Pictures provider answers MediaStore queries with one picture, so the album has
 * something to offer. pick, photoPoint and answer carry the flow between screens; answer keeps the
 * last requested intent in a static field, so each opening must be answered before the next one.
 */
package com.privibex.mobile.roadbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.GridView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.CameraUpdateFactory;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.Places;
import com.desmond.squarecamera.CameraActivity;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.album.AlbumListActvity;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.activity.v2new.BookRoadPicEditActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import android.widget.PopupWindow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.util.List;

/** A road book made on the map from the menu, with photo points from the album and the camera, described. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoadBookTest {

	/** The phone's pictures as MediaStore lists them. */
	public static class Pictures extends TestSupport.QueryProvider {
		static String path;

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			// The uri, projection, selection and order are ignored: every query gets one row with
			// path in the DATA column.
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}
	}

	@Test
	public void aBookMadeOnTheMapIsSavedWithItsPhotoPoints() throws Exception {
		TestSupport.reset();
		String uid = TestSupport.login("13800000001", "123456");
		Places.add("深圳湾公园", "南山区滨海大道", "", 22.52, 113.95, "深圳市", "0755", "440305");
		Places.add("世界之窗", "南山区深南大道", "", 22.54, 113.97, "深圳市", "0755", "440305");
		Places.add("红树林", "福田区滨海大道", "", 22.53, 113.96, "深圳市", "0755", "440304");

		File picture = new File(RuntimeEnvironment.getApplication().getCacheDir(), "IMG_1.jpg");
		Riders.picture(picture.getPath());
		Pictures.path = picture.getPath();
		// path is set before the provider is registered under MediaStore's authority, since each
		// query reads it.
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);

		// 添加 in the road book page's menu
		BookRoadFragment books = Riders.open();
		books.getView().findViewById(R.id.btn_right1).performClick();
		popup().getContentView().findViewById(R.id.ll_tjsb).performClick();
		// Robolectric records a start made for a result among both result starts and plain starts;
		// the next line takes the plain copy so it is not met later.
		Intent add = shadowOf(books.getActivity()).getNextStartedActivityForResult().intent; // a fragment's start
		shadowOf(books.getActivity()).getNextStartedActivity();
		AddNewRoadBookActivity screen = Robolectric.buildActivity(AddNewRoadBookActivity.class, add).setup().get();
		AMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		// The start goes at 深圳湾公园's position; the end comes from the search for 世界之窗 at 22.54.
		pick(screen, map, new LatLng(22.52, 113.95));
		// the end through the place search: tips while typing, then the search moves the map there
		AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.et_search);
		search.setText("世界");
		TestSupport.waitUntil("input tips", () -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
		assertEquals("世界之窗", search.getAdapter().getItem(0));
		screen.findViewById(R.id.iv_search).performClick();
		TestSupport.waitUntil("the search", () -> map.getCameraPosition().target.latitude == 22.54);
		// With no position given, the point is marked where the search left the centre.
		pick(screen, map, null);
		TestSupport.waitUntil("the route line", () -> map.getPolylines().size() == 1);
		photoPoint(screen, new LatLng(22.53, 113.96), R.id.ll_delete, "海边的红树林");
		File shot = new File(screen.getCacheDir(), "camera.jpg");
		Riders.picture(shot.getPath());
		CameraActivity.picture = Uri.fromFile(shot);
		// CameraActivity.picture gives the camera a shot to return. It is cleared afterwards, and
		// the shot file is checked to be gone once the point is saved.
		photoPoint(screen, new LatLng(22.535, 113.955), R.id.ll_save, "沙滩");
		CameraActivity.picture = null;
		assertFalse(shot.exists());

		// 保存, then the name
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the name dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_content) != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("海边一圈");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("saving", screen::isFinishing);
		// Pausing and resuming the host makes the fragment list the new book.
		Riders.host.pause().resume();
		assertEquals(BrowseRoadBooksTest.list("海边一圈"), BrowseRoadBooksTest.names(books));

		DataHelper db = new DataHelper(screen);
		List<LuShuBean> saved = db.getBookRoadDetailsById(0, uid, "", "", 0);
		assertEquals(1, saved.size());
		LuShuBean book = saved.get(0);
		assertEquals("海边一圈", book.getName());
		// A new book is stored unpublished, "0", and its map picture is a file under
		// Privibex_constant.mapShoot plus the book's path.
		assertEquals("0", book.getIspublish());
		assertTrue(new File(com.privibex.mobile.common.Privibex_constant.mapShoot + book.getPath()).isFile());
		List<Routeinfo> points = db.getBookRoadLocById(book.getRid());
		// Start and end come first with serial numbers 1 and 2, then the two photo points with
		// temp2 "1" and their image files. The first photo point's position is 红树林's address,
		// 福田区滨海大道, with 附近 added.
		assertEquals(4, points.size());
		assertEquals("1", points.get(0).getSerialNo());
		assertEquals("2", points.get(1).getSerialNo());
		for (int i = 2; i < 4; i++) {
			assertEquals("1", points.get(i).getTemp2());
			assertTrue(new File(points.get(i).getImgpath()).isFile());
		}
		assertEquals("海边的红树林", points.get(2).getTemp1());
		assertEquals("福田区滨海大道附近", points.get(2).getPosition());
		assertEquals("沙滩", points.get(3).getTemp1());
	}

	/**
	 * A photo point there: 标记点, the pick, a tap on its marker, 添加照片 and the menu's source
	 * (ll_delete 相册: the phone's picture; ll_save 拍照: the camera's), then its text.
	 */
	static void photoPoint(AddNewRoadBookActivity screen, LatLng at, int source, String text) throws Exception {
		MapView mapView = (MapView) screen.findViewById(R.id.bmapView);
		AMap map = mapView.getMap();
		screen.findViewById(R.id.btn_tjj_item).performClick();
		pick(screen, map, at);
		// The newest marker is the point just picked, so the click reaches that point and not an
		// earlier one.
		map.performMarkerClick(map.getMarkers().get(map.getMarkers().size() - 1));
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		popup().getContentView().findViewById(R.id.iv_pic).performClick();
		popup().getContentView().findViewById(source).performClick();
		// Only the album needs a choice from its grid: position 0 is the single picture that
		// Pictures offers.
		Activity picker = answer(screen, null);
		if (picker instanceof AlbumListActvity) {
			((GridView) picker.findViewById(R.id.gl_pics)).performItemClick(null, 0, 0);
		}
		answer(screen, picker);
		// The editor is started only after the picker's result is handled, so the test waits for
		// it.
		TestSupport.waitUntil("the photo editor", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Activity editor = answer(screen, null);
		assertTrue(editor instanceof BookRoadPicEditActivity);
		((EditText) editor.findViewById(R.id.et_desc)).setText(text);
		editor.findViewById(R.id.btn_right).performClick();
		answer(screen, editor);
	}

	private static Intent asked;

	/** Without a screen: opens the one that this screen started for a result. With it: hands its result back. */
	static Activity answer(Activity from, Activity opened) throws Exception {
		// The first call with null opens the screen; the later call with that screen gives its
		// result code and intent to from. asked links the two calls, so another opening between
		// them would answer the wrong request.
		if (opened == null) {
			asked = shadowOf(from).getNextStartedActivityForResult().intent;
			return Robolectric.buildActivity(Class.forName(asked.getComponent().getClassName()).asSubclass(Activity.class), asked)
					.setup().get();
		}
		shadowOf(from).receiveResult(asked, shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
		return opened;
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Moves the map's centre there (when given) and taps the centre pick button. */
	static void pick(Activity screen, AMap map, LatLng at) {
		if (at != null) {
			map.moveCamera(CameraUpdateFactory.changeLatLng(at));
		}
		// The count taken before the tap lets the wait see the new point, however many markers are
		// already shown.
		int before = map.getMarkers().size();
		screen.findViewById(R.id.btn_center_point).performClick();
		TestSupport.waitUntil("the point", () -> map.getMarkers().size() > before);
	}
}
