/*
 * Checks the message screen against the Backend test server, opened with type 1 for device alarms
 * and type 0 for system messages. Alarms are produced by a bound device through Backend, and
 * system messages by a team invitation made through Api.call. open builds the screen with the type
 * extra, and pullUp sends a finger's touch sequence to the pull-to-refresh list to load the next
 * page.
 */
package com.privibex.mobile.laterdev;

import static com.privibex.mobile.TestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v4new.MessageOfSystemActivity;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import backend.Backend;

/** Device alarms and system messages, five a page, alarms deleted in edit mode. */
@RunWith(RobolectricTestRunner.class)
public class MessagesTest {
	private static final String IMEI = "860000000000003";
	private String uid;

	@Before
	public void setUp() {
		TestSupport.reset();
		uid = TestSupport.login("13800000003", "123456");
	}

	private static MessageOfSystemActivity open(int type) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MessageOfSystemActivity.class).putExtra("type", type);
		return Robolectric.buildActivity(MessageOfSystemActivity.class, intent).setup().get();
	}

	/** A pull up from the bottom of the list, as a finger does. */
	private static void pullUp(View view) {
		// All four events share one down time and one x at the horizontal centre; y starts 10 px
		// above the bottom and moves up 30 px, then up to 300 px.
		long t = SystemClock.uptimeMillis();
		float x = view.getWidth() / 2f, y = view.getHeight() - 10;
		for (float[] e : new float[][] { { MotionEvent.ACTION_DOWN, y }, { MotionEvent.ACTION_MOVE, y - 30 },
				{ MotionEvent.ACTION_MOVE, y - 300 }, { MotionEvent.ACTION_UP, y - 300 } }) {
			// Each pair's first value is the action code, cast back from float to int; the last
			// argument 0 means no meta keys are held.
			view.dispatchTouchEvent(MotionEvent.obtain(t, t, (int) e[0], x, e[1], 0));
		}
	}

	@Test
	public void alarmsPagedAndDeleted() {
		Backend.addDevice(IMEI, "S003", "111111", "3");
		Api.call("bindDevice", "id", uid, "imei", IMEI, "password", "111111");
		// Six alarms fill one page of five and leave one for the second page.
		for (int i = 1; i <= 6; i++) {
			Backend.device(IMEI).alarm("设备" + IMEI + "震动报警" + i);
		}
		MessageOfSystemActivity screen = open(1);
		PullToRefreshListView pull = (PullToRefreshListView) screen.findViewById(R.id.listview);
		ListView rows = pull.getRefreshableView();
		// the list's positions and count take in its pull-down header
		waitUntil("the first page", () -> rows.getAdapter().getCount() == 6);
		// With a full page loaded, both pull directions are enabled.
		assertEquals(PullToRefreshBase.Mode.BOTH, pull.getMode());

		// Position 5 is the last item, so the pull-up starts from the list's end.
		rows.setSelection(5);
		waitUntil("the list scrolled to its end", () -> rows.getLastVisiblePosition() == 5);
		pullUp(pull);
		// Seven counts six alarms plus the header; once the short second page is in, the mode
		// drops to PULL_FROM_START.
		waitUntil("the second page", () -> rows.getAdapter().getCount() == 7);
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_START, pull.getMode());

		// btn_right switches the list into edit mode, where each row offers iv_delete.
		screen.findViewById(R.id.btn_right).performClick();
		// Position 1 is the first alarm after the header, the one numbered 6.
		View first = rows.getAdapter().getView(1, null, rows);
		assertTrue(((TextView) first.findViewById(R.id.tv_title)).getText().toString().endsWith("震动报警6"));
		first.findViewById(R.id.iv_delete).performClick();
		waitUntil("the deletion", () -> rows.getAdapter().getCount() == 6);
		// Five alarms are left on the server for this user after the deletion.
		assertEquals(5, Api.call("findAllDMessage", "uid", uid).optJSONArray("response").length());
	}

	@Test
	public void systemMessages() {
		String captain = Backend.addUser("13800000004", "123456");
		String mid = Api.call("saveMotorcade", "uid", captain, "name", "周末骑").optJSONObject("response").optString("id");
		Api.call("reqMUser", "mid", mid, "uid", captain, "reqid", uid);
		MessageOfSystemActivity screen = open(0);
		ListView rows = ((PullToRefreshListView) screen.findViewById(R.id.listview)).getRefreshableView();
		// Two rows: the header and the one invitation.
		waitUntil("the message", () -> rows.getAdapter().getCount() == 2);
		View row = rows.getAdapter().getView(1, null, rows);
		assertTrue(((TextView) row.findViewById(R.id.tv_title)).getText().toString().endsWith("邀请您加入车队周末骑"));
		// btn_right is hidden for system messages, so they have no edit mode.
		assertEquals(View.GONE, screen.findViewById(R.id.btn_right).getVisibility());
	}
}
