/*
 * Robolectric tests of a team's events. setUp logs in the captain and creates an approved team on
 * the server. Screens are chained by hand: Later.next builds the activity whose intent was started
 * last, and Later.back delivers the child's result to the parent. For this reason next must be
 * called right after the click that starts a screen, and back only once the child has set its
 * result. Later.as switches riders mid-test, and Later.server checks what actually reached the
 * backend.
 */
package com.privibex.mobile.laterteam;

import static com.privibex.mobile.TestSupport.waitUntil;
import static com.privibex.mobile.laterteam.Later.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;

import com.amap.api.services.core.Places;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v3new.active.ActiveDetailActivity;
import com.privibex.mobile.activity.v3new.active.ActiveNoticeActivity;
import com.privibex.mobile.activity.v3new.active.BaoMingChanKanActivity;
import com.privibex.mobile.activity.v3new.active.BaoMingListActivity;
import com.privibex.mobile.activity.v3new.active.CreatActiveActivity;
import com.privibex.mobile.activity.v3new.active.EditContentActivity;
import com.privibex.mobile.activity.v3new.active.SelectActiveMapPointActivity;
import com.privibex.mobile.activity.v3new.active.ShowContentActivity;
import com.privibex.mobile.activity.v3new.chedui.GroupActiveListActivity;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import cn.sharesdk.framework.ShareSDK;

/** A team's events, created by the captain, joined by a rider. */
@RunWith(RobolectricTestRunner.class)
public class EventsTest {

	/**
	 * Set in setUp for every test: owner is the captain's uid and mid is his team's id.
	 */
	private String owner, mid;

	@Before
	public void setUp() {
		TestSupport.reset();
		owner = as("13800000001");
		// Passing "0" makes Later.team skip the modifyMotorcade call.
		mid = team(owner, "环湖车队", "0");
	}

	/**
	 * Takes a view rather than an activity, so fields in any window can be filled through its
	 * decor view. A non-EditText id throws ClassCastException.
	 */
	private static void type(View form, int id, String text) {
		((EditText) form.findViewById(id)).setText(text);
	}

	@Test
	public void captainCreatesAnEventAtAPointPickedOnTheMap() {
		// Registers a place whose address is the one expected later. The simulated fix below lies
		// next to its coordinates.
		Places.add("西湖", "杭州市西湖区龙井路1号", "", 30.25, 120.15, "杭州市", "0571", "330106");
		GroupActiveListActivity events = open(GroupActiveListActivity.class, new Intent().putExtra("mid", mid).putExtra("name", "环湖车队"));
		events.findViewById(R.id.btn_right1).performClick();
		CreatActiveActivity form = next(events, CreatActiveActivity.class);
		// The form shows a dialog while it loads the captain's teams. Typing before it closes
		// could be overwritten.
		waitUntil("the teams I run", () -> !ShadowDialog.getLatestDialog().isShowing());
		View root = form.getWindow().getDecorView();
		type(root, R.id.tv_title, "周末环湖骑行");
		type(root, R.id.tv_linkman, "张三");
		type(root, R.id.tv_linkphone, "13800000001");
		type(root, R.id.tv_person_num, "20");
		form.findViewById(R.id.rl_stime).performClick();
		// Start and end times use the same wheel setting, since pickTime always moves the first
		// column to value 1.
		pickTime(form);
		form.findViewById(R.id.rl_etime).performClick();
		pickTime(form);
		form.findViewById(R.id.rl_desc).performClick();
		EditContentActivity desc = next(form, EditContentActivity.class);
		type(desc.getWindow().getDecorView(), R.id.et_desc, "环湖一圈，中午湖边午餐");
		desc.findViewById(R.id.btn_right).performClick();
		// Without back, the form would never receive the description written in
		// EditContentActivity.
		back(form, desc);

		form.findViewById(R.id.rl_address).performClick();
		SelectActiveMapPointActivity map = next(form, SelectActiveMapPointActivity.class);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLatitude(30.2501);
		fix.setLongitude(120.1502);
		fix.setTime(System.currentTimeMillis());
		// The fix carries the current time and is fed to the application's LocationManager. The
		// map screen then resolves the address the test waits for in tv_status.
		shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE)).simulateLocation(fix);
		waitUntil("the address", () -> "杭州市西湖区龙井路1号".equals(text(map, R.id.tv_status)));
		map.findViewById(R.id.btn_right).performClick();
		back(form, map);

		form.findViewById(R.id.btn_right).performClick();
		// Publishing asks for confirmation. The form finishing is the sign that the save
		// succeeded.
		confirm(R.id.btn_right);
		waitUntil("published", form::isFinishing);
		// Returns the form's result to the list so it reloads. rows ignores header and footer,
		// while rowText's position 1 counts the header.
		back(events, form);
		ListView list = list(events, R.id.listview);
		waitUntil("the team's events", () -> rows(list) == 1);
		assertEquals("周末环湖骑行", rowText(list, 1, R.id.tv_name));
		assertEquals("未开始", rowText(list, 1, R.id.tv_status));
		list.performItemClick(null, 1, 0);
		ActiveDetailActivity detail = next(events, ActiveDetailActivity.class);
		waitUntil("the event", () -> "周末环湖骑行".equals(text(detail, R.id.tv_title)));
		assertEquals("杭州市西湖区龙井路1号", text(detail, R.id.tv_address));
	}

	@Test
	public void captainRenamesAnEventAndItKeepsItsDistance() {
		// The extra pair is appended after the defaults, so the event is saved with distance
		// 25500.
		String eid = event(owner, mid, "distance", "25500");
		ActiveDetailActivity detail = open(ActiveDetailActivity.class, new Intent().putExtra("id", eid));
		waitUntil("the event", () -> detail.findViewById(R.id.btn_edit).getVisibility() == View.VISIBLE);
		detail.findViewById(R.id.btn_edit).performClick();
		CreatActiveActivity form = next(detail, CreatActiveActivity.class);
		type(form.getWindow().getDecorView(), R.id.tv_title, "周日环湖骑行");
		form.findViewById(R.id.btn_right).performClick();
		confirm(R.id.btn_right);
		waitUntil("saved", form::isFinishing);
		JSONObject saved = server("findMEvent", "uid", owner, "id", eid).optJSONObject("response");
		assertEquals("周日环湖骑行", saved.optString("name"));
		// The edit form does not show the distance, so this checks that saving a rename sends the
		// stored distance back unchanged.
		assertEquals(25500, saved.optDouble("distance"), 0.001);
	}

	@Test
	public void riderJoinsOpensTheRoadBookSharesAndComments() throws Exception {
		String rid = server("saveRoute", "uid", owner, "name", "环湖一圈", "locus",
				"30.25,120.15,2016-05-01 08:00:00,起点;30.26,120.16,2016-05-01 09:00:00,终点", "alllocus",
				"30.25,120.15;30.26,120.16", "distance", "1500").getJSONObject("response").getString("id");
		// Links the event to the road book just saved, through rid.
		String eid = event(owner, mid, "rid", rid);
		// Switches to the second rider, who views the event as a non-captain.
		as("13800000002");
		ActiveDetailActivity detail = open(ActiveDetailActivity.class, new Intent().putExtra("id", eid).putExtra("type", 0));
		waitUntil("the event", () -> "周末环湖骑行".equals(text(detail, R.id.tv_title)));
		detail.findViewById(R.id.btn_join).performClick();
		waitUntil("joined", () -> detail.findViewById(R.id.btn_join).getVisibility() == View.GONE);
		assertEquals(View.VISIBLE, detail.findViewById(R.id.btn_exit).getVisibility());

		detail.findViewById(R.id.rl_lushu).performClick();
		// The road-book screen is started only after loading, hence polling with peek, which
		// leaves the intent queued for the next line.
		waitUntil("the road book", () -> shadowOf(detail).peekNextStartedActivity() != null);
		Intent book = shadowOf(detail).getNextStartedActivity();
		assertEquals(AddNewRoadBookActivity.class.getName(), book.getComponent().getClassName());
		assertEquals(3, book.getIntExtra("flag", 0));

		detail.findViewById(R.id.rl_zbxq).performClick();
		// Consumes the content screen's intent. Otherwise the next started-activity lookup would
		// return it instead of the one expected.
		next(detail, ShowContentActivity.class);
		detail.findViewById(R.id.iv_right).performClick();
		detail.findViewById(R.id.iv_share_weixin).performClick();
		menu(R.id.btn_right);
		// Counts the shares recorded by ShareSDK, confirming that the popup's btn_right sent
		// exactly one.
		waitUntil("shared", () -> ShareSDK.getShared().size() == 1);

		detail.findViewById(R.id.rl_cyqk).performClick();
		BaoMingListActivity people = next(detail, BaoMingListActivity.class);
		ListView joined = list(people, R.id.listview);
		// The rider sees the participant list, BaoMingListActivity, with two rows once loaded.
		waitUntil("the participants", () -> rows(joined) == 2);

		detail.findViewById(R.id.rl_hdtl).performClick();
		ActiveNoticeActivity talk = next(detail, ActiveNoticeActivity.class);
		waitUntil("no talk yet", () -> talk.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
		type(talk.getWindow().getDecorView(), R.id.et_sendcontent, "几点集合？");
		talk.findViewById(R.id.btn_send).performClick();
		ListView messages = (ListView) talk.findViewById(R.id.listView);
		waitUntil("sent", () -> messages.getCount() == 1);
		// Reads page 1 of the event's messages from the server, 10 per page. The message typed on
		// screen must be its first entry.
		JSONObject leave = server("findByPageELeave", "uid", owner, "eid", eid, "pageIndex", "1", "pageSize", "10")
				.getJSONArray("response").getJSONObject(0);
		assertEquals("几点集合？", leave.getString("descp"));

		as("13800000001");
		ActiveDetailActivity mine = open(ActiveDetailActivity.class, new Intent().putExtra("id", eid));
		waitUntil("the event", () -> "周末环湖骑行".equals(text(mine, R.id.tv_title)));
		mine.findViewById(R.id.rl_cyqk).performClick();
		// For the captain, the same button opens the sign-up check screen instead of the
		// participant list.
		BaoMingChanKanActivity check = next(mine, BaoMingChanKanActivity.class);
		ListView confirmed = list(check, R.id.listview2);
		waitUntil("the confirmed", () -> rows(confirmed) == 2);
		assertTrue(rows(confirmed) == 2);
	}

	@Test
	public void officialMessagesKeepWhatIWrote() {
		// flag 1 opens the official-message chat instead of an event's talk.
		ActiveNoticeActivity chat = open(ActiveNoticeActivity.class, new Intent().putExtra("flag", 1));
		ListView messages = (ListView) chat.findViewById(R.id.listView);
		waitUntil("the empty chat", () -> chat.findViewById(R.id.tv_null).getVisibility() == View.VISIBLE);
		type(chat.getWindow().getDecorView(), R.id.et_sendcontent, "怎么加入车队？");
		chat.findViewById(R.id.btn_send).performClick();
		waitUntil("sent", () -> messages.getCount() == 1);
		assertEquals("怎么加入车队？", ((com.privibex.mobile.bean.NoticeBean) messages.getItemAtPosition(0)).getContent());
		// A second, fresh instance of the screen must show the sent message again, so the message
		// outlives the first screen.
		ListView again = (ListView) open(ActiveNoticeActivity.class, new Intent().putExtra("flag", 1)).findViewById(R.id.listView);
		waitUntil("kept", () -> again.getCount() == 1);
	}
}
