/*
 * Edits, renames and deletes the logged-in rider's road books from the fragment's list. A book is
 * first made locally through Riders.localBook. edit opens it on the map screen from the row's 编辑
 * button. addWaypointAndSave adds a point at 大沙河 and answers the naming dialog and then the keep
 * dialog. refresh pauses and resumes the host so the list reloads. adapter and row also serve the
 * other road book tests.
 */
package com.privibex.mobile.roadbooks;

import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.list;
import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.Places;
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

import java.util.List;

/** My road book edited (kept as a copy or replacing the original), renamed, deleted from the list. */
@RunWith(RobolectricTestRunner.class)
public class EditRoadBookTest {
	private String me;
	private BookRoadFragment screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Places.add("深圳湾公园", "南山区滨海大道", "", 22.52, 113.95, "深圳市", "0755", "440305");
		Places.add("大沙河", "南山区沙河西路", "", 22.535, 113.94, "深圳市", "0755", "440305");
		me = TestSupport.login("13800000001", "123456");
	}

	@Test
	public void anEditedBookIsSavedBesideOrInsteadOfTheOriginal() throws Exception {
		String first = Riders.localBook(Robolectric.setupActivity(Activity.class), me, "海边一圈");
		screen = Riders.open();
		TestSupport.waitUntil("my books", () -> names(screen).equals(list("海边一圈")));

		addWaypointAndSave(edit(0), "海边二圈", R.id.btn_right); // 保存: both stay
		List<LuShuBean> books = new DataHelper(screen.getActivity()).getBookRoadDetailsById(0, me, "", "", 0);
		assertEquals(2, books.size());
		// The order of the two books is not fixed, so the copy is found by its name.
		LuShuBean copy = "海边二圈".equals(books.get(0).getName()) ? books.get(0) : books.get(1);
		List<Routeinfo> points = new DataHelper(screen.getActivity()).getBookRoadLocById(copy.getRid());
		// Four points: the original's start, end and photo point, shown earlier as 3 markers, plus
		// the new waypoint.
		assertEquals(4, points.size());
		String waypoint = "", photo = "";
		for (Routeinfo p : points) {
			// A waypoint has temp2 "0" and a serial number after the start's and end's. Its
			// position is 大沙河's address with 附近 added, and the photo point's temp1 is 红树林.
			waypoint += p.getTemp2().equals("0") && p.getSerialNo().compareTo("2") > 0 ? p.getPosition() : "";
			photo += p.getTemp2().equals("1") ? p.getTemp1() : "";
		}
		assertEquals("南山区沙河西路附近", waypoint);
		assertEquals("红树林", photo);

		refresh();
		// List order after the copy is not assumed, so the original is found by name.
		int original = names(screen).indexOf("海边一圈");
		addWaypointAndSave(edit(original), "海边三圈", R.id.btn_left); // 不保存: the original goes
		refresh();
		assertEquals(2, names(screen).size());
		assertTrue(names(screen).contains("海边三圈"));
		// 不保存 drops the original book and its points, which leaves the first copy and the new
		// book.
		assertTrue(new DataHelper(screen.getActivity()).getBookRoadLocById(first).isEmpty());
	}

	@Test
	public void aBookIsRenamedAndDeleted() throws Exception {
		String rid = Riders.localBook(Robolectric.setupActivity(Activity.class), me, "海边一圈");
		screen = Riders.open();
		TestSupport.waitUntil("my books", () -> names(screen).equals(list("海边一圈")));

		// 编辑 and 保存 with no change only renames it
		AddNewRoadBookActivity map = edit(0);
		// With no change, 保存 asks only for the name, so the map screen finishes right after
		// naming, without a keep dialog.
		map.findViewById(R.id.btn_right).performClick();
		name("湾区一圈");
		assertTrue(map.isFinishing());
		refresh();
		assertEquals(list("湾区一圈"), names(screen));

		row(0).findViewById(R.id.tv_delete).performClick();
		// The dialog's btn_right confirms, which removes the book from the list and its points
		// from the database.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		assertEquals("路书删除成功!", ShadowToast.getTextOfLatestToast());
		assertEquals(list(), names(screen));
		assertTrue(new DataHelper(screen.getActivity()).getBookRoadLocById(rid).isEmpty());
	}

	private void refresh() {
		Riders.host.pause().resume();
	}

	private View row(int i) {
		return row(screen, i);
	}

	/** The row's view as the list shows it. */
	static View row(BookRoadFragment screen, int i) {
		// A null convertView makes the adapter build a fresh row on each call.
		return adapter(screen).getView(i, null, null);
	}

	static ListAdapter adapter(BookRoadFragment screen) {
		ListAdapter a = ((PullToRefreshListView) screen.getView().findViewById(R.id.listview)).getRefreshableView().getAdapter();
		// A header-wrapping adapter is unwrapped so that positions index the books directly.
		return a instanceof HeaderViewListAdapter ? ((HeaderViewListAdapter) a).getWrappedAdapter() : a;
	}

	/** 编辑 on the row: the map screen with the book. */
	private AddNewRoadBookActivity edit(int i) {
		row(i).findViewById(R.id.tv_modify).performClick();
		Intent intent = shadowOf(screen.getActivity()).getNextStartedActivity();
		// flag 1 opens the map screen for editing; the wait holds until the book's line is drawn.
		assertEquals(1, intent.getIntExtra("flag", 0));
		AddNewRoadBookActivity map = Robolectric.buildActivity(AddNewRoadBookActivity.class, intent).setup().get();
		TestSupport.waitUntil("the book on the map", () -> map((map)).getPolylines().size() == 1);
		assertEquals(3, map(map).getMarkers().size());
		return map;
	}

	private static AMap map(Activity screen) {
		return ((MapView) screen.findViewById(R.id.bmapView)).getMap();
	}

	/** A waypoint at 大沙河, then 保存 with the name and the answer to keeping the original. */
	private void addWaypointAndSave(AddNewRoadBookActivity screen, String name, int keep) {
		AMap map = map(screen);
		screen.findViewById(R.id.btn_tj_item).performClick();
		CreateRoadBookTest.pick(screen, map, new LatLng(22.535, 113.94));
		// The added waypoint yields a second line on the map.
		TestSupport.waitUntil("the new route", () -> map.getPolylines().size() == 2);
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the name dialog", () -> ShadowDialog.getLatestDialog() != null
				&& ShadowDialog.getLatestDialog().findViewById(R.id.et_content) != null);
		name(name);
		// The wait ends only when the naming dialog has given way to a dialog that holds the
		// chosen button.
		TestSupport.waitUntil("keep the original?", () -> ShadowDialog.getLatestDialog().findViewById(R.id.et_content) == null
				&& ShadowDialog.getLatestDialog().findViewById(keep) != null);
		ShadowDialog.getLatestDialog().findViewById(keep).performClick();
		TestSupport.waitUntil("saving", screen::isFinishing);
	}

	private static void name(String name) {
		Dialog d = ShadowDialog.getLatestDialog();
		((EditText) d.findViewById(R.id.et_content)).setText(name);
		d.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the name", () -> true);
	}
}
