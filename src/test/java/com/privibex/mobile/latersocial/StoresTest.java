/*
 * Robolectric tests of the bike-store screens. Each test first sets up riders and stores on the
 * server, either through call and store (the same post the app makes) or through Backend. It then
 * builds the activity and reads what it shows. The helpers list, rows and longPressAndConfirm work
 * on the adapter inside the pull-to-refresh list, whose positions count the header view. Screens
 * load in the background, so every check on loaded data is preceded by TestSupport.waitUntil.
 */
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
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.desmond.squarecamera.CameraActivity;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.common.UrlConfig;
import com.privibex.mobile.http.HttpClientUtils;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.activity.v3new.chedui.InviteFriendsActivity;
import com.privibex.mobile.activity.v5new.AddStoreActivity;
import com.privibex.mobile.activity.v5new.BikeStoreDetailActivity;
import com.privibex.mobile.activity.v5new.BikeStoreListActiviey;
import com.privibex.mobile.activity.v5new.BikeStroeMapActivity;
import com.privibex.mobile.activity.v5new.PothoListActvity;
import com.privibex.mobile.activity.v5new.ViewPagerActivity;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import backend.Backend;

/** The v5 bike stores. */
@RunWith(RobolectricTestRunner.class)
public class StoresTest {

	/**
	 * Runs before each test. The tests reuse the same phone numbers and store names, so each one
	 * depends on reset to begin without the previous test's users and stores.
	 */
	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** A server call made as the app makes it; answers the reply's response. */
	static String call(String action, String... keyValues) throws Exception {
		// keyValues is read as key, value pairs, so its length must be even. With an odd count,
		// keyValues[i + 1] reads past the end and throws. For example ("uid", ann, "mid", shop)
		// becomes {uid=ann, mid=shop}.
		Map<String, String> params = new HashMap<String, String>();
		for (int i = 0; i < keyValues.length; i += 2) {
			params.put(keyValues[i], keyValues[i + 1]);
		}
		return new JSONObject(HttpClientUtils.getDoPostURL("http://api.example:800/app/" + action + ".action", params,
				"UTF-8", true)).getString("response");
	}

	/** A store registered with the v3 form, under review until approved. */
	static String store(String uid, String name, boolean approved) throws Exception {
		// Every store gets the same phone and address. The detail test later expects exactly these
		// on screen: the address text and the tel:0755-8888 dial intent.
		String id = new JSONObject(call("saveMotorcade", "uid", uid, "name", name, "citycode", "440305", "phone",
				"0755-8888", "address", "南山大道1号", "isjoin", "1")).getString("id");
		// Approval goes by the store's name, not by the id returned above. Without it the store
		// stays in its unapproved state.
		if (approved) {
			Backend.approveTeam(name);
		}
		return id;
	}

	/**
	 * Unwraps the pull-to-refresh widget. Its inner ListView's adapter includes the header row,
	 * which is why callers pass positions that count the header.
	 */
	static ListView list(Activity screen) {
		return ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
	}

	/** The store names shown, with their status. */
	static List<String> rows(Activity screen) {
		ListView list = list(screen);
		List<String> rows = new ArrayList<String>();
		// The adapter's count includes the header views, so the loop starts after them. With one
		// header and two stores, the count is 3 and i takes the values 1 and 2.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount(); i++) {
			// Passing a null convertView makes the adapter build a fresh row for every position.
			// The result does not depend on which rows are laid out on screen.
			View row = list.getAdapter().getView(i, null, list);
			// Name and status are joined by a space. A row with an empty status therefore ends in
			// a trailing space, as the city-list assertion expects.
			rows.add(((TextView) row.findViewById(R.id.tv_name)).getText() + " "
					+ ((TextView) row.findViewById(R.id.tv_status)).getText());
		}
		return rows;
	}

	/** Long-presses the row at position (header counted) and confirms. */
	static void longPressAndConfirm(Activity screen, int position) {
		ListView list = list(screen);
		// Calls the long-click listener directly instead of simulating a gesture. Position 1 is
		// the first store row, since the header is counted.
		list.getOnItemLongClickListener().onItemLongClick(list, null, position, 0);
		// Expects the listener to have just shown a dialog with a btn_right. If it has not,
		// findViewById returns null and the click throws.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
	}

	/** My store under review and my application, not the others'; quit, then delete. */
	@Test
	public void myStores() throws Exception {
		// bob is only created on the server and never logged in. ann, logged in below, is the user
		// whose stores the screen lists.
		String bob = Backend.addUser("13800000002", "secret2");
		String shop = store(bob, "骑行之家", true);
		store(bob, "山地车行", true);
		String ann = TestSupport.login("13800000001", "secret1");
		store(ann, "速骑车店", false);
		// ann joins bob's approved store. Her list therefore shows her own unapproved store plus a
		// membership in someone else's, each with a different status text.
		call("addMUser", "uid", ann, "mid", shop);

		// setup() runs the activity through create, start and resume, which starts its first load.
		BikeStoreListActiviey screen = Robolectric.buildActivity(BikeStoreListActiviey.class).setup().get();
		TestSupport.waitUntil("my stores", () -> rows(screen).size() == 2);
		assertEquals(Arrays.asList("速骑车店 审核中", "骑行之家 申请中"), rows(screen));
		// The search bar stays hidden on this tab. It is used only after switching to the city tab
		// in the next test.
		assertEquals(View.GONE, screen.findViewById(R.id.rl_search).getVisibility());

		// Position 2 is the second store row, the membership in bob's store. Confirming removes
		// ann from it and leaves her own store.
		longPressAndConfirm(screen, 2);
		TestSupport.waitUntil("quit", () -> rows(screen).size() == 1);
		assertEquals("速骑车店 审核中", rows(screen).get(0));
		// Position 1 is now ann's own unapproved store. Confirming deletes it.
		longPressAndConfirm(screen, 1);
		TestSupport.waitUntil("deleted", () -> rows(screen).isEmpty());
		// Queries the server directly, so the test checks that the deletion reached the backend
		// and not only that the screen emptied.
		assertEquals("[]", new JSONObject(HttpClientUtils.getDoPostURL(
				UrlConfig.getInstance(screen).getMyMotorcadeUrl(ann), new HashMap<String, String>(), "UTF-8", true))
				.getString("motorcades"));
	}

	/** The stores of the city, one found by name, and its page: call, share, photos. */
	@Test
	public void cityStoresAndDetail() throws Exception {
		String bob = Backend.addUser("13800000002", "secret2");
		String shop = store(bob, "骑行之家", true);
		store(bob, "山地车行", true);
		// This unapproved store must not appear in the city list, which is why exactly two rows
		// are awaited below.
		store(bob, "未审车店", false);
		TestSupport.login("13800000001", "secret1");

		BikeStoreListActiviey screen = Robolectric.buildActivity(BikeStoreListActiviey.class).setup().get();
		// ann owns no store here. The tip view appearing is taken as the sign that the my-stores
		// tab finished loading before switching tabs.
		TestSupport.waitUntil("my stores", () -> screen.findViewById(R.id.tv_tip).getVisibility() == View.VISIBLE);
		screen.findViewById(R.id.rd_near).performClick();
		TestSupport.waitUntil("the city's stores", () -> rows(screen).size() == 2);
		// City rows carry an empty status, hence the trailing space after each name.
		assertEquals(Arrays.asList("骑行之家 ", "山地车行 "), rows(screen));
		EditText search = (EditText) screen.findViewById(R.id.et_search);
		search.setText("之家");
		// The search is triggered through the keyboard's search action. The text is a substring of
		// only one of the two names, so one row should remain.
		search.onEditorAction(EditorInfo.IME_ACTION_SEARCH);
		TestSupport.waitUntil("the search", () -> rows(screen).size() == 1);

		// Position 1 is the first row after the header. The intent the click starts is then used
		// to build the detail screen.
		list(screen).performItemClick(null, 1, 0);
		Intent open = shadowOf(screen).getNextStartedActivity();
		BikeStoreDetailActivity detail = Robolectric.buildActivity(BikeStoreDetailActivity.class, open).setup().get();
		assertEquals("骑行之家", ((TextView) detail.findViewById(R.id.text_title)).getText().toString());
		assertEquals("南山大道1号", ((TextView) detail.findViewById(R.id.tv_address)).getText().toString());
		// ann is not the owner, so the detail screen offers btn_conform and hides btn_send. The
		// owner test expects the opposite.
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_conform).getVisibility());
		assertEquals(View.GONE, detail.findViewById(R.id.btn_send).getVisibility());

		detail.findViewById(R.id.tv_tel).performClick();
		// Dialing first asks for confirmation. Only after btn_right is clicked does the tel:
		// intent get started.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals("tel:0755-8888", shadowOf(detail).getNextStartedActivity().getData().toString());
		detail.findViewById(R.id.iv_right).performClick();
		Intent share = shadowOf(detail).getNextStartedActivity();
		assertEquals(InviteFriendsActivity.class.getName(), share.getComponent().getClassName());
		assertEquals("分享车店：骑行之家", share.getStringExtra("content"));
		// The shared id is the store id prefixed with "E:".
		assertEquals("E:" + shop, share.getStringExtra("id"));
		detail.findViewById(R.id.rl_pic).performClick();
		assertEquals(PothoListActvity.class.getName(), shadowOf(detail).getNextStartedActivity().getComponent()
				.getClassName());
	}

	/** Chat in the store's name, follow and unfollow. */
	@Test
	public void ownerOnStorePage() throws Exception {
		String bob = TestSupport.login("13800000002", "secret2");
		String shop = store(bob, "骑行之家", true);
		HashMap<String, String> data = new HashMap<String, String>();
		data.put("name", "骑行之家");
		// The detail screen is opened directly, with the name in a "data" map and the store id
		// under "sid".
		Intent intent = new Intent().putExtra("data", data).putExtra("sid", shop);
		BikeStoreDetailActivity detail = Robolectric.buildActivity(BikeStoreDetailActivity.class, intent).setup().get();
		// bob owns the store. The owner's variant of the page shows btn_send once loaded and keeps
		// btn_conform hidden.
		TestSupport.waitUntil("the owner's page", () -> detail.findViewById(R.id.btn_send).getVisibility() == View.VISIBLE);
		assertEquals(View.GONE, detail.findViewById(R.id.btn_conform).getVisibility());
		detail.findViewById(R.id.btn_send).performClick();
		Intent chat = shadowOf(detail).getNextStartedActivity();
		// The chat intent's URI carries the store id as targetId and a title quoting the store's
		// name.
		assertEquals(shop, chat.getData().getQueryParameter("targetId"));
		assertEquals("来自“骑行之家”", chat.getData().getQueryParameter("title"));

		detail.findViewById(R.id.btn_look).performClick();
		// Following hides btn_look. The unfollow item sits in the popup opened from iv_right, and
		// once used, btn_look shows again.
		TestSupport.waitUntil("following", () -> detail.findViewById(R.id.btn_look).getVisibility() == View.GONE);
		detail.findViewById(R.id.iv_right).performClick();
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_shouq)
				.performClick();
		TestSupport.waitUntil("not following", () -> detail.findViewById(R.id.btn_look).getVisibility() == View.VISIBLE);
	}

	/** A licence photo from the camera goes up, then the application shows as under review. */
	@Test
	public void registerStore() throws Exception {
		TestSupport.login("13800000001", "secret1");
		AddStoreActivity screen = Robolectric.buildActivity(AddStoreActivity.class).setup().get();
		screen.findViewById(R.id.tv_store_up_zzh).performClick();
		// ll_save is the popup item that launches the camera for a result; the test checks this on
		// the next lines.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_save)
				.performClick();
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(CameraActivity.class.getName(), camera.getComponent().getClassName());
		File picture = new File(screen.getCacheDir(), "licence.jpg");
		FileOutputStream out = new FileOutputStream(picture);
		// Writes a small 40×30 JPEG so a real file exists at the returned URI. The stream is
		// closed before the result is delivered so the upload reads a complete file.
		Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		// Delivers the camera result with the picture's file URI, as if the camera had returned.
		// This triggers the upload the test waits for.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		TestSupport.waitUntil("the upload", () -> Backend.uploads().size() == 1);
		assertTrue(Backend.uploads().get(0).endsWith("licence.jpg"));

		screen.findViewById(R.id.btn_conform).performClick();
		TestSupport.waitUntil("the status", () -> screen.findViewById(R.id.ll_status).getVisibility() == View.VISIBLE);
		// After submitting, the status block replaces the form: ll_status shows and sc_1 is
		// hidden.
		assertEquals(View.GONE, screen.findViewById(R.id.sc_1).getVisibility());
	}

	/** The walking route from where the phone is to the store, drawn and described. */
	@Test
	public void walkingRouteToStore() {
		TestSupport.login("13800000001", "secret1");
		// The store's coordinates are passed as extras, with flag 2.
		Intent intent = new Intent().putExtra("flag", 2).putExtra("lat", 22.54).putExtra("lon", 113.95);
		BikeStroeMapActivity screen = Robolectric.buildActivity(BikeStroeMapActivity.class, intent).setup().get();
		AMap map = ((MapView) screen.findViewById(R.id.bmapView)).getMap();
		Location here = new Location(LocationManager.NETWORK_PROVIDER);
		// The phone is placed 0.01° of latitude south of the store, at the same longitude. One
		// degree of latitude is about 111 km, so the walk is about 1.11 km, the figure asserted
		// below.
		here.setLatitude(22.53);
		here.setLongitude(113.95);
		shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
		// The route is computed in the background. One polyline on the map marks it as drawn.
		TestSupport.waitUntil("the route", () -> map.getPolylines().size() == 1);
		TextView time = (TextView) screen.findViewById(R.id.tv_dis);
		assertTrue(time.getText().toString(), time.getText().toString().contains("(1.11公里)"));
		assertEquals("途径点：直行-->", ((TextView) screen.findViewById(R.id.tv_address)).getText().toString());
	}

	/** The store's photos, then one full screen. */
	@Test
	public void storePhotos() {
		PothoListActvity screen = Robolectric.buildActivity(PothoListActvity.class).setup().get();
		GridView grid = (GridView) screen.findViewById(R.id.gl_pics);
		// No intent is given to the photo list. Clicking grid position 2 opens the full-screen
		// pager, which is expected to hold 3 pages.
		grid.performItemClick(null, 2, 2);
		Intent next = shadowOf(screen).getNextStartedActivity();
		ViewPagerActivity pager = Robolectric.buildActivity(ViewPagerActivity.class, next).setup().get();
		assertEquals(3, ((ViewPager) pager.findViewById(R.id.pager)).getAdapter().getCount());
	}
}
