/*
 * Checks two rules of the road book page against the server that Riders reaches. A book saved only
 * on this phone keeps its points unchanged through an upload and a read-back. A published book is
 * renamed on the server, and can still be deleted here after the server has already removed it.
 * Each test starts from TestSupport.reset and a login whose uid is kept in me. The page and the
 * database helper are built inside each test, after the page is open. points turns the local point
 * table into strings, so the first test compares two snapshots rather than Routeinfo objects.
 */
package com.privibex.mobile.roadbooks;

import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.list;
import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.widget.EditText;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.AddNewRoadBookActivity;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The rules under my books: the points' round trip through the server, and a published book renamed and deleted. */
@RunWith(RobolectricTestRunner.class)
public class RoadBookRulesTest {
	/**
	 * The uid returned by the login, used as uid in every server post and every local database
	 * lookup.
	 */
	private String me;
	private BookRoadFragment screen;
	private DataHelper db;

	@Before
	public void setUp() {
		TestSupport.reset();
		me = TestSupport.login("13800000001", "123456");
	}

	/** Uploaded, then read back from the server: start, waypoints in order, end and the photo point are the same. */
	@Test
	public void pointsComeBackAsTheyWereUploaded() throws Exception {
		screen = Riders.open();
		db = new DataHelper(screen.getActivity());
		// localBook writes the book and its start, end and photo point straight into the local
		// database, so nothing is on the server yet.
		String rid = Riders.localBook(screen.getActivity(), me, "海边一圈");
		// Two extra route points, timed after the start, join localBook's three, so the snapshot
		// covers waypoints as well as the start, the end and the photo point.
		List<Routeinfo> waypoints = new ArrayList<Routeinfo>();
		waypoints.add(new Routeinfo(rid, "2016-05-01 08:10:00", "", "", "22.525", "113.955", "大沙河附近", "4", "", "0", "440305"));
		waypoints.add(new Routeinfo(rid, "2016-05-01 08:20:00", "", "", "22.535", "113.965", "沙河街附近", "5", "", "0", "440305"));
		db.saveBookRoadLoc(waypoints, rid);
		// The snapshot is taken before the upload, because the upload removes the book under its
		// local rid, as the wait below shows.
		List<String> before = points(rid);
		// The test relies on the pause and resume to have the page pick up the book written behind
		// its back; the wait confirms that one row is shown.
		Riders.host.pause().resume();
		TestSupport.waitUntil("my books", () -> names(screen).size() == 1);

		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_state).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		TestSupport.waitUntil("the upload", () -> db.getBookRoadDetailById(rid, me) == null);
		// With only one book for me, the test takes the first entry of this query as the uploaded
		// copy and reads the server's id from it.
		String id = db.getBookRoadDetailsById(1, me, "", "", 0).get(0).getRid();
		// Dropping the local points under the new id makes the refresh below refill them from the
		// server, so the comparison checks the server's copy.
		db.delBookRoadLocByid(id);
		((PullToRefreshListView) screen.getView().findViewById(R.id.listview)).autoRefresh();
		TestSupport.waitUntil("the book read back", () -> !db.getBookRoadLocById(id).isEmpty());
		// Equal lists mean the points kept their order, coordinates, places, times, area codes and
		// photo text, even though the id changed from the local rid to the server's.
		assertEquals(before, points(id));
	}

	/** A published book is renamed on the server; once gone from the server, deleting it still deletes it here. */
	@Test
	public void aPublishedBookIsRenamedThereAndDeletedWhenGone() throws Exception {
		// The book is created on the server as published (last argument "1"), so it reaches the
		// page only through the server's list.
		String rid = Riders.route(me, "海边一圈", "440305", "1");
		screen = Riders.open();
		db = new DataHelper(screen.getActivity());
		TestSupport.waitUntil("my books", () -> names(screen).equals(list("海边一圈")));

		// Robolectric records a started activity without launching it, so the test builds the map
		// screen itself from the recorded intent.
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_modify).performClick();
		Intent intent = shadowOf(screen.getActivity()).getNextStartedActivity();
		AddNewRoadBookActivity map = Robolectric.buildActivity(AddNewRoadBookActivity.class, intent).setup().get();
		map.findViewById(R.id.btn_right).performClick();
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_content)).setText("湾区一圈");
		d.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the rename", map::isFinishing);
		assertEquals("湾区一圈", Riders.post("findRoute", "uid", me, "id", rid).getJSONObject("response").getString("name"));
		assertEquals("湾区一圈", db.getBookRoadDetailById(rid, me).getName());

		// The server removes the book first; 0 is the reply code the test takes as success.
		assertEquals(0, Riders.post("deleteRoute", "id", rid).getInt("code"));
		// The local copy is still listed, so row 0 is still there to delete even though the server
		// no longer has the book.
		Riders.host.pause().resume();
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_delete).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the delete", () -> db.getBookRoadDetailById(rid, me) == null);
		TestSupport.waitUntil("the list", () -> names(screen).isEmpty());
		assertEquals("路书删除成功!", ShadowToast.getTextOfLatestToast());
		assertTrue(db.getBookRoadLocById(rid).isEmpty());
	}

	/** The route points in their order (with area code), then the photo points (with their text). */
	private List<String> points(String rid) {
		List<String> r = new ArrayList<String>();
		// Scanning the list once per type puts every route point before every photo point,
		// whatever order the database returns; a point of any other type is left out.
		for (String type : new String[] { "0", "1" }) {
			for (Routeinfo p : db.getBookRoadLocById(rid)) {
				if (p.getTemp2().equals(type)) {
					r.add(p.getLatitude() + "," + p.getLongitude() + " " + p.getPosition() + " " + p.getDate() + " "
							+ (type.equals("1") ? p.getTemp1() : p.getAdCode()));
				}
			}
		}
		return r;
	}
}
