package com.privibex.mobile.roadbooks;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.Bitmap;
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
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.Places;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.album.AlbumListActvity;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v2new.BookRoadPicEditActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import android.widget.PopupWindow;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.List;

/** Job 40: a road book made on the map, with a photo point picked from the album and described. */
@RunWith(RobolectricTestRunner.class)
public class CreateRoadBookTest {

	/** The phone's pictures as MediaStore lists them. */
	public static class Pictures extends ContentProvider {
		static String path;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
			MatrixCursor c = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			c.addRow(new Object[] { path });
			return c;
		}

		@Override
		public String getType(Uri uri) {
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	@Test
	public void aBookMadeOnTheMapIsSavedWithItsPhotoPoint() throws Exception {
		TestSupport.reset();
		String uid = TestSupport.login("13800000001", "123456");
		Places.add("深圳湾公园", "南山区滨海大道", "", 22.52, 113.95, "深圳市", "0755", "440305");
		Places.add("世界之窗", "南山区深南大道", "", 22.54, 113.97, "深圳市", "0755", "440305");
		Places.add("红树林", "福田区滨海大道", "", 22.53, 113.96, "深圳市", "0755", "440304");

		AddNewRoadBookActivity screen = Robolectric.buildActivity(AddNewRoadBookActivity.class).setup().get();
		MapView mapView = (MapView) screen.findViewById(R.id.bmapView);
		AMap map = mapView.getMap();
		pick(screen, map, new LatLng(22.52, 113.95));
		// the end through the place search: tips while typing, then the search moves the map there
		AutoCompleteTextView search = (AutoCompleteTextView) screen.findViewById(R.id.et_search);
		search.setText("世界");
		TestSupport.waitUntil("input tips", () -> search.getAdapter() != null && search.getAdapter().getCount() == 1);
		assertEquals("世界之窗", search.getAdapter().getItem(0));
		screen.findViewById(R.id.iv_search).performClick();
		TestSupport.waitUntil("the search", () -> map.getCameraPosition().target.latitude == 22.54);
		pick(screen, map, null);
		TestSupport.waitUntil("the route line", () -> map.getPolylines().size() == 1);
		screen.findViewById(R.id.btn_tjj_item).performClick();
		pick(screen, map, new LatLng(22.53, 113.96));
		assertEquals(3, map.getMarkers().size());

		// the photo point: tap it, then 相册 in the menu, then a picture
		Marker flag = map.getMarkers().get(2);
		map.performMarkerClick(flag);
		long t = SystemClock.uptimeMillis();
		mapView.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 100, 100, 0));
		popup().getContentView().findViewById(R.id.iv_pic).performClick();
		popup().getContentView().findViewById(R.id.ll_delete).performClick();
		Intent album = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(AlbumListActvity.class.getName(), album.getComponent().getClassName());

		File picture = new File(screen.getCacheDir(), "IMG_1.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		Pictures.path = picture.getPath();
		Robolectric.setupContentProvider(Pictures.class, MediaStore.AUTHORITY);
		Activity picker = Robolectric.buildActivity(AlbumListActvity.class, album).setup().get();
		GridView grid = (GridView) picker.findViewById(R.id.gl_pics);
		grid.performItemClick(null, 0, 0);
		shadowOf(screen).receiveResult(album, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());

		TestSupport.waitUntil("the photo editor", () -> shadowOf(screen).peekNextStartedActivityForResult() != null);
		Intent edit = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(BookRoadPicEditActivity.class.getName(), edit.getComponent().getClassName());
		Activity editor = Robolectric.buildActivity(BookRoadPicEditActivity.class, edit).setup().get();
		((EditText) editor.findViewById(R.id.et_desc)).setText("海边的红树林");
		editor.findViewById(R.id.btn_right).performClick();
		shadowOf(screen).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());

		// 保存, then the name
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the name dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_content) != null);
		((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.et_content)).setText("海边一圈");
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("saving", screen::isFinishing);

		DataHelper db = new DataHelper(screen);
		List<LuShuBean> books = db.getBookRoadDetailsById(0, uid, "", "", 0);
		assertEquals(1, books.size());
		LuShuBean book = books.get(0);
		assertEquals("海边一圈", book.getName());
		assertEquals("0", book.getIspublish());
		assertTrue(new File(com.privibex.mobile.common.Privibex_constant.mapShoot + book.getPath()).isFile());
		List<Routeinfo> points = db.getBookRoadLocById(book.getRid());
		assertEquals(3, points.size());
		assertEquals("1", points.get(0).getSerialNo());
		assertEquals("2", points.get(1).getSerialNo());
		Routeinfo photo = points.get(2);
		assertEquals("1", photo.getTemp2());
		assertEquals("海边的红树林", photo.getTemp1());
		assertTrue(new File(photo.getImgpath()).isFile());
		assertEquals("福田区滨海大道附近", photo.getPosition());
	}

	static PopupWindow popup() {
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
	}

	/** Moves the map's centre there (when given) and taps the centre pick button. */
	static void pick(Activity screen, AMap map, LatLng at) {
		if (at != null) {
			map.moveCamera(CameraUpdateFactory.changeLatLng(at));
		}
		int before = map.getMarkers().size();
		screen.findViewById(R.id.btn_center_point).performClick();
		TestSupport.waitUntil("the point", () -> map.getMarkers().size() > before);
	}
}
