/*
 * Tests creating, listing and joining teams and importing a road book on a team. It also holds the
 * static helpers that the other tests in this package build on. Setup data goes straight to the
 * backend through server, as another rider's phone would send it. The app's own screens are driven
 * from the main menu and followed through Robolectric's record of started activities. Lists fill
 * only after the server answers, so the helpers poll with TestSupport.waitUntil before laying out
 * rows. Row positions count the pull-down header as position 0.
 */
package com.privibex.mobile.teams;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.AddNewGroupActivity;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v2new.BikeGroupDetailActivity;
import com.privibex.mobile.activity.v2new.BookRoadListActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.activity.v2new.MainActivityforv1;
import com.valdelin.mobile.R;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Teams from the menu's 车队 page: my teams, create one, join one by name and password. */
@RunWith(RobolectricTestRunner.class)
public class TeamsTest {

	@Before
	public void setUp() {
		TestSupport.reset();
	}

	/** Logs in as another rider (the first one logged out). */
	static String login(String phone) {
		// Clearing the is_nologin preferences drops the stored session, so the next login starts
		// fresh.
		RuntimeEnvironment.getApplication().getSharedPreferences("is_nologin", 0).edit().clear().commit();
		return TestSupport.login(phone, "123456");
	}

	/** Opens the main screen and taps an entry of its menu. */
	static ActivityController<MainActivityforv1> menu(int entry) {
		// setup takes the main screen to resumed before the menu entry is tapped.
		ActivityController<MainActivityforv1> main = Robolectric.buildActivity(MainActivityforv1.class).setup();
		main.get().findViewById(entry).performClick();
		// Runs whatever the tap posted to the main looper before the caller looks up views of the
		// new page.
		shadowOf(android.os.Looper.getMainLooper()).idle();
		return main;
	}

	/** The team list once it shows that many teams (besides its pull-down header). */
	static ListView teams(ActivityController<MainActivityforv1> host, int count) {
		ListView list = ((PullToRefreshListView) host.get().findViewById(R.id.listview)).getRefreshableView();
		// Waits until the adapter holds count teams plus the headers. For example, count 0 waits
		// for an adapter holding only the header.
		TestSupport.waitUntil("my teams", () -> list.getAdapter() != null && list.getAdapter().getCount() == count + list.getHeaderViewsCount());
		shadowOf(list).populateItems();
		return list;
	}

	/** Text of the view id in the row at position (header counted). */
	static String row(ListView list, int position, int id) {
		View view = list.getChildAt(position).findViewById(id);
		// Hidden views read as "", so a member's row with its captain label hidden answers "".
		return view.getVisibility() == View.VISIBLE ? ((TextView) view).getText().toString() : "";
	}

	/** Taps 添加 and the popup's item, then fills and sends the AddNewGroupActivity it opened; answers whether it closed. */
	static boolean group(ActivityController<MainActivityforv1> host, int item, String name, String password) {
		host.get().findViewById(R.id.btn_right1).performClick();
		// btn_right1 opens a popup. In these tests, item ll_tjsb creates a team and ll_shouq joins
		// one by name and password.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(item).performClick();
		Intent intent = shadowOf(host.get()).getNextStartedActivity();
		AddNewGroupActivity screen = Robolectric.buildActivity(AddNewGroupActivity.class, intent).setup().get();
		((EditText) screen.findViewById(R.id.et_name)).setText(name);
		((EditText) screen.findViewById(R.id.et_desc)).setText("周末环湖");
		((EditText) screen.findViewById(R.id.et_password)).setText(password);
		// Toasts are reset so the wait below sees only the reply to this submit.
		ShadowToast.reset();
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("reply", () -> ShadowToast.getLatestToast() != null);
		// The main screen goes through pause and resume, as it would when the form closes over it.
		host.pause().resume();
		// In createListAndJoinTeams the form finishes on success and stays open after a wrong
		// password.
		return screen.isFinishing();
	}

	/** What another rider's phone (or an earlier screen) sends to the server: a form POST to the action; answers "response". */
	static Object server(String action, String... params) {
		try {
			StringBuilder body = new StringBuilder();
			for (int i = 0; i < params.length; i += 2) {
				// params are name, value pairs, with only the values URL-encoded. For example,
				// ("uid", "7", "mid", "3") gives the body uid=7&mid=3.
				body.append(i == 0 ? "" : "&").append(params[i]).append('=').append(URLEncoder.encode(params[i + 1], "UTF-8"));
			}
			HttpURLConnection c = (HttpURLConnection) new URL("http://api.example:800/app/" + action + ".action").openConnection();
			// With doOutput set, getOutputStream turns the default GET into a POST carrying the
			// form body.
			c.setDoOutput(true);
			c.getOutputStream().write(body.toString().getBytes("UTF-8"));
			JSONObject reply = new JSONObject(new String(readAll(c.getInputStream()), "UTF-8"));
			// A non-zero code fails the test, with the action and the whole reply in the message.
			assertEquals(action + ": " + reply, 0, reply.getInt("code"));
			return reply.get("response");
		} catch (Exception e) {
			// Any I/O or JSON failure becomes an AssertionError, so callers need no throws clause
			// for it.
			throw new AssertionError(e);
		}
	}

	private static byte[] readAll(InputStream in) throws java.io.IOException {
		java.io.ByteArrayOutputStream out = new java.io.ByteArrayOutputStream();
		byte[] b = new byte[4096];
		// Copies 4096-byte chunks until read returns -1 at the end of the reply.
		for (int n; (n = in.read(b)) > 0;) {
			out.write(b, 0, n);
		}
		return out.toByteArray();
	}

	/** A team made by uid (its captain) with password 8888; answers its mid. */
	static String team(String uid, String name) throws JSONException {
		// isjoin is sent as 0 and desc empty. The reply's response is a JSON object whose id is
		// the new team's mid.
		return ((JSONObject) server("saveMotorcade", "uid", uid, "name", name, "desc", "", "password", "8888", "isjoin", "0")).getString("id");
	}

	/** Opens the first team of the 车队 page: answers its BikeGroupDetailActivity. */
	static BikeGroupDetailActivity openTeam() {
		ActivityController<MainActivityforv1> host = menu(R.id.ll_dw);
		// Expects exactly one team on the list, so the logged-in rider must belong to a single
		// team.
		ListView list = teams(host, 1);
		// Child 1 and position 1 skip the pull-down header to reach the first team.
		list.performItemClick(list.getChildAt(1), 1, 0);
		return Robolectric.buildActivity(BikeGroupDetailActivity.class, shadowOf(host.get()).getNextStartedActivity())
				.setup().get();
	}

	/** The next screen that the detail screen opens once its reply has come. */
	static Intent next(BikeGroupDetailActivity detail) {
		// peek leaves the intent in place while polling; get then takes it off the queue.
		TestSupport.waitUntil("next screen", () -> shadowOf(detail).peekNextStartedActivity() != null);
		return shadowOf(detail).getNextStartedActivity();
	}

	@Test
	public void captainImportsTheTeamRoadBookAndRidersViewIt() throws JSONException {
		String captain = login("13800000001");
		String mid = team(captain, "环湖车队");
		// locus holds two ';'-separated points of comma-separated fields, and alllocus only their
		// coordinates.
		server("saveRoute", "uid", captain, "name", "环湖一圈", "locus", "22.55,114.05,2016-05-01 08:00:00,起点,1,440300;22.56,114.06,2016-05-01 09:00:00,终点,2,440300", "alllocus", "22.55,114.05;22.56,114.06", "distance", "1500");
		BikeGroupDetailActivity detail = openTeam();
		detail.findViewById(R.id.tv_name).performClick();
		// For the captain, tv_name opens a popup whose ll_tjsb entry starts the road-book picker.
		shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.ll_tjsb).performClick();
		Intent pick = shadowOf(detail).getNextStartedActivity();
		BookRoadListActivity books = Robolectric.buildActivity(BookRoadListActivity.class, pick).setup().get();
		ListView list = ((PullToRefreshListView) books.findViewById(R.id.listview)).getRefreshableView();
		TestSupport.waitUntil("my road books", () -> list.getAdapter() != null && list.getAdapter().getCount() == 1 + list.getHeaderViewsCount());
		shadowOf(list).populateItems();
		list.performItemClick(list.getChildAt(1), 1, 0);
		// the event form (CreatActiveActivity) shows the picked book's name and distance
		assertEquals("环湖一圈", shadowOf(books).getResultIntent().getStringExtra("name"));
		assertEquals("1500", shadowOf(books).getResultIntent().getStringExtra("mile"));
		// Replays the picker's result into the detail screen, which then imports the book and
		// shows the success toast that is polled for below.
		shadowOf(detail).receiveResult(pick, shadowOf(books).getResultCode(), shadowOf(books).getResultIntent());
		TestSupport.waitUntil("import", () -> "成功导入路书!".equals(ShadowToast.getTextOfLatestToast()));

		// a rider of the team has no import menu: the button shows the book at once
		String rider = login("13800000002");
		server("addMUser", "uid", rider, "mid", mid);
		detail = openTeam();
		assertEquals("查看路书", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		detail.findViewById(R.id.tv_name).performClick();
		Intent show = next(detail);
		assertEquals(AddNewRoadBookActivity.class.getName(), show.getComponent().getClassName());
		// The test expects flag 3 when a rider opens the book for viewing.
		assertEquals(3, show.getIntExtra("flag", 0));
		assertEquals("环湖一圈", ((LuShuBean) show.getSerializableExtra("lusuBean")).getName());
	}

	@Test
	public void createListAndJoinTeams() {
		login("13800000001");
		ActivityController<MainActivityforv1> host = menu(R.id.ll_dw);
		teams(host, 0);
		// With no teams the list holds only its header, and tv_tip is shown.
		assertEquals(View.VISIBLE, host.get().findViewById(R.id.tv_tip).getVisibility());
		assertTrue(group(host, R.id.ll_tjsb, "环湖车队", "8888"));
		ListView list = teams(host, 1);
		assertEquals("环湖车队", row(list, 1, R.id.tv_name));
		// 队长 marks the captain's row. For the member further down the same label is hidden, so row
		// answers "".
		assertEquals("队长", row(list, 1, R.id.tv_typename));
		assertEquals("未导入路书", row(list, 1, R.id.tv_lushu));

		login("13800000002");
		host = menu(R.id.ll_dw);
		teams(host, 0);
		// A wrong password keeps the form open and leaves the error toast checked next.
		assertFalse(group(host, R.id.ll_shouq, "环湖车队", "1234"));
		assertEquals("车队密码错误", ShadowToast.getTextOfLatestToast());
		assertTrue(group(host, R.id.ll_shouq, "环湖车队", "8888"));
		list = teams(host, 1);
		assertEquals("周末环湖", row(list, 1, R.id.tv_desc));
		assertEquals("", row(list, 1, R.id.tv_typename));
	}
}
