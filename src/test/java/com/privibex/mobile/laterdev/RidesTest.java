/*
 * Tests the ride picker and the ride description screen against rides saved on the test server
 * through Api.call. The picker's expandable list has two groups: group 0 holds the picked rides
 * and group 1 the rides of the month shown. Clicking a child of group 1 adds it to group 0, and
 * clicking one in group 0 removes it. A year and month returned from the wheel screen swap the
 * month's adapter while the picks carry over. The confirmed picks go to the combined view as a
 * comma-separated id list.
 */
package com.privibex.mobile.laterdev;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.AddSportDescActivity;
import com.privibex.mobile.activity.v2new.SportDataAllActivity;
import com.privibex.mobile.activity.v2new.SportDataSelectActivity;
import com.privibex.mobile.activity.v2new.WheelActivity;
import com.privibex.mobile.adapter.SportDataAdapter;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.HashMap;

/** Picking rides of a month (at most 15) to open together (not stored on the phone), and a ride's title and text. */
@RunWith(RobolectricTestRunner.class)
public class RidesTest {
	private String uid;

	@Before
	public void setUp() {
		TestSupport.reset();
		uid = TestSupport.login("13800000005", "123456");
	}

	/**
	 * Saves a ride lasting 600 with the given mileage in metres, and returns the id the server
	 * gives it.
	 */
	private String ride(String beginDate, int metres) {
		return Api.call("savePositionStatistics", "id", uid, "beginDate", beginDate, "mileage", metres + "", "sportTime",
				"600").optJSONObject("response").optString("id");
	}

	/**
	 * Clicks a child view the adapter builds afresh from its current data, since convertView is
	 * null.
	 */
	private static void click(ExpandableListView list, int group, int child) {
		list.getExpandableListAdapter().getChildView(group, child, false, null, list).performClick();
	}

	@Test
	public void pickAtMostFifteenRidesOfAMonth() {
		// Sixteen rides of 1000 m on sixteen days of one month, then one ride of 2500 m on the
		// last day of the month before.
		for (int day = 1; day <= 16; day++) {
			ride(String.format("2015-10-%02d 08:00:00", day), 1000);
		}
		ride("2015-09-30 08:00:00", 2500);
		// The time extra chooses which month the picker lists first.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SportDataSelectActivity.class)
				.putExtra("time", "2015-10-10 08:00:00");
		SportDataSelectActivity screen = Robolectric.buildActivity(SportDataSelectActivity.class, intent).setup().get();
		ExpandableListView list = (ExpandableListView) screen.findViewById(R.id.expandablelist);
		waitUntil("the month's rides", () -> list.getExpandableListAdapter() != null
				&& list.getExpandableListAdapter().getGroupCount() == 2);
		SportDataAdapter month = (SportDataAdapter) list.getExpandableListAdapter();
		// Sixteen rides of 1000 m sum to 16.00 km in the month group's summary.
		assertEquals("16条轨迹，共16.00km", ((HashMap<?, ?>) month.getGroup(1)).get("right"));

		// Clicking all 16 tries one past the limit: the last click is refused with a toast and
		// group 0 stays at 15.
		for (int i = 0; i < 16; i++) {
			click(list, 1, i);
		}
		assertEquals("最多只能选择15条轨迹", ShadowToast.getTextOfLatestToast());
		assertEquals(15, month.getChildrenCount(0));
		assertEquals("已选轨迹（15/15）", ((HashMap<?, ?>) month.getGroup(0)).get("left"));
		// Unpicking the first pick frees a slot, leaving 14.
		click(list, 0, 0);
		assertEquals(14, month.getChildrenCount(0));
		assertTrue(screen.findViewById(R.id.btn_ok).isEnabled());

		screen.findViewById(R.id.tv_years).performClick();
		Intent wheel = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(WheelActivity.class.getName(), wheel.getComponent().getClassName());
		// Hands back the wheel's answer with result code 101 and the year and month extras.
		shadowOf(screen).receiveResult(wheel, 101, new Intent().putExtra("year", "2015").putExtra("month", "09"));
		// The adapter is replaced for the new month; waiting for a different instance keeps the
		// old month's counts from being read.
		waitUntil("September", () -> list.getExpandableListAdapter() != month
				&& list.getExpandableListAdapter().getChildrenCount(1) == 1);
		assertEquals("2015年09月", ((TextView) screen.findViewById(R.id.tv_years)).getText().toString());
		// Picking the single 2500 m ride of the previous month brings the picks back to 15.
		click(list, 1, 0);
		assertEquals(15, list.getExpandableListAdapter().getChildrenCount(0));

		screen.findViewById(R.id.rb_sw).performClick();
		screen.findViewById(R.id.btn_ok).performClick();
		Intent all = shadowOf(screen).getNextStartedActivity();
		assertEquals(SportDataAllActivity.class.getName(), all.getComponent().getClassName());
		// The 15 picked ids travel as one comma-separated extra; rb_sw was chosen before
		// confirming, and the intent carries type 2 and checkType 1.
		assertEquals(15, all.getStringExtra("pids").split(",").length);
		assertEquals(2, all.getIntExtra("type", 0));
		assertEquals(1, all.getIntExtra("checkType", 0));
		// the picked rides are on the server only: they open with their summed distance
		SportDataAllActivity together = Robolectric.buildActivity(SportDataAllActivity.class, all).setup().get();
		// 14 rides of 1000 m plus the one of 2500 m make 16.50 km.
		assertEquals("16.50km", ((TextView) together.findViewById(R.id.tv_zlc)).getText().toString());
	}

	@Test
	public void rideTitleAndText() {
		String pid = ride("2015-10-01 08:00:00", 1000);
		// Empty title and content open a new description; did carries the ride's id and isup is
		// "1".
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), AddSportDescActivity.class).putExtra("title", "")
				.putExtra("content", "").putExtra("isup", "1").putExtra("did", pid);
		AddSportDescActivity screen = Robolectric.buildActivity(AddSportDescActivity.class, intent).setup().get();
		((TextView) screen.findViewById(R.id.tv_title)).setText("环湖");
		// A save with a title but no content is refused with a toast.
		screen.findViewById(R.id.btn_right).performClick();
		assertEquals("请输入内容", ShadowToast.getTextOfLatestToast());
		((TextView) screen.findViewById(R.id.tv_content)).setText("早上绕湖一圈");
		screen.findViewById(R.id.btn_right).performClick();
		waitUntil("the save", screen::isFinishing);
		// Result code 7, with the title as an extra, hands the new title back to the caller; the
		// server keeps the text under context.
		assertEquals(7, shadowOf(screen).getResultCode());
		assertEquals("环湖", shadowOf(screen).getResultIntent().getStringExtra("title"));
		assertEquals("环湖", Api.call("getPositionStatistics", "pid", pid).optJSONObject("response").optString("title"));
		assertEquals("早上绕湖一圈",
				Api.call("getPositionStatistics", "pid", pid).optJSONObject("response").optString("context"));
	}
}
