/*
 * Chooses a road book for the next ride in two ways. 使用 on another rider's book in the nearby tab
 * copies it to the local database and records its rid under "rid" in the "is_nologin" preferences;
 * a second press empties that value. 使用 on the map screen of my own local book records it too. The
 * "rid" preference is what every check reads, and the database shows what was copied.
 */
package com.privibex.mobile.roadbooks;

import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** A book chosen for the next ride, from the nearby list (and unchosen) and from my own. */
@RunWith(RobolectricTestRunner.class)
public class UseRoadBookTest {

	@Test
	public void aBookIsChosenForTheNextRide() throws Exception {
		TestSupport.reset();
		String other = Backend.addUser("13900000002", "123456");
		String me = TestSupport.login("13800000001", "123456");
		String theirs = Riders.route(other, "别人的海边", "4403", "1");
		BookRoadFragment screen = Riders.open();
		// The first load of the empty 我的 tab finishes before mine is written, so mine shows up
		// only when that tab is picked again below.
		TestSupport.waitUntil("my empty list", () -> names(screen).isEmpty());
		String mine = Riders.localBook(screen.getActivity(), me, "海边一圈");
		SharedPreferences prefs = screen.getActivity().getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		DataHelper db = new DataHelper(screen.getActivity());

		// 使用 on the nearby row: the book is kept for the ride under "001"; again: no book
		screen.getView().findViewById(R.id.rd_near).performClick();
		TestSupport.waitUntil("books nearby", () -> names(screen).size() == 1);
		// On a nearby row, tv_state is the 使用 button.
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_state).performClick();
		TestSupport.waitUntil("the book in use", () -> theirs.equals(prefs.getString("rid", "")));
		LuShuBean used = db.getBookRoadDetailById(theirs, me);
		// The copied book is stored locally with temp2 "3" and the server's full track.
		assertEquals("3", used.getTemp2());
		assertEquals("22.52,113.95;22.53,113.96;22.54,113.97;", db.getBookRoadAllLoucsById(theirs, me));
		// The points are stored under the fixed id "001", not the book's rid: start, end and the
		// photo point, with the photo point last carrying its text.
		List<Routeinfo> points = db.getBookRoadLocById("001");
		assertEquals(3, points.size());
		assertEquals("红树林", points.get(2).getTemp1());
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_state).performClick();
		// The default "x" would show if the key were gone, so the second press must leave an empty
		// string rather than remove "rid".
		assertEquals("", prefs.getString("rid", "x"));

		// my own book: open it from 我的 and press 使用
		screen.getView().findViewById(R.id.rd_my).performClick();
		TestSupport.waitUntil("my books", () -> names(screen).size() == 1);
		ListView list = ((PullToRefreshListView) screen.getView().findViewById(R.id.listview)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(screen.getActivity()).getNextStartedActivity();
		// The row opens my own book's map screen with flag 2, which is checked before the screen
		// is built.
		assertEquals(2, intent.getIntExtra("flag", 0));
		AddNewRoadBookActivity view = Robolectric.buildActivity(AddNewRoadBookActivity.class, intent).setup().get();
		// btn_play records mine as the ride's book and closes the map screen.
		view.findViewById(R.id.btn_play).performClick();
		assertEquals(mine, prefs.getString("rid", ""));
		assertTrue(view.isFinishing());
	}
}
