/*
 * Uploads two books saved only on this phone. The first goes through its row's dialog and is
 * checked on the server for its publish flag, pictures, photo text and share code; it is then
 * published through the same dialog. The second goes through the menu's upload-all entry. Locally,
 * success shows as the book vanishing under its local rid and turning up among uploaded books
 * under a server id. route wraps findRoute for one book.
 */
package com.privibex.mobile.roadbooks;

import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import android.app.Activity;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.db.DataHelper;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

/** My books uploaded with their pictures, one at a time (then published) or all at once. */
@RunWith(RobolectricTestRunner.class)
public class UploadRoadBookTest {

	@Test
	public void booksAreUploadedAndPublished() throws Exception {
		TestSupport.reset();
		String me = TestSupport.login("13800000001", "123456");
		// A plain activity gives a context for localBook and DataHelper before the road book page
		// exists, so both books are already in the database when the page first loads.
		Activity any = Robolectric.setupActivity(Activity.class);
		String first = Riders.localBook(any, me, "海边一圈");
		String second = Riders.localBook(any, me, "海边二圈");
		BookRoadFragment screen = Riders.open();
		TestSupport.waitUntil("my books", () -> names(screen).size() == 2);
		DataHelper db = new DataHelper(any);

		// 上传 on the first: 仅上传
		int row = names(screen).indexOf("海边一圈");
		EditRoadBookTest.row(screen, row).findViewById(R.id.tv_state).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_left).performClick();
		TestSupport.waitUntil("the upload", () -> db.getBookRoadDetailById(first, me) == null);
		LuShuBean uploaded = db.getBookRoadDetailsById(1, me, "海边一圈", "", 0).get(0);
		assertEquals("0", uploaded.getIspub());
		JSONObject route = route(me, uploaded.getRid());
		assertEquals("0", route.getString("ispublish"));
		// A non-empty routeimg on the book and on its first point shows that both the map picture
		// and the photo were sent.
		assertNotEquals("", route.getString("routeimg"));
		assertNotEquals("", route.getJSONArray("routeinfos").getJSONObject(0).getString("routeimg"));
		assertEquals("红树林", route.getJSONArray("routeinfos").getJSONObject(0).getString("routedesc"));
		// The local download code must equal the server's share code.
		assertEquals(uploaded.getDownCode(), route.getString("sharecode"));

		// then 发布
		EditRoadBookTest.row(screen, row).findViewById(R.id.tv_state).performClick();
		// After the upload, the same row's dialog publishes with its right button.
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("publishing", () -> "1".equals(db.getBookRoadDetailById(uploaded.getRid(), me).getIspub()));
		assertEquals("1", route(me, uploaded.getRid()).getString("ispublish"));

		// 全部上传 from the menu takes the rest
		screen.getView().findViewById(R.id.btn_right1).performClick();
		// ll_shouq in the menu uploads every book still left on the phone.
		CreateRoadBookTest.popup().getContentView().findViewById(R.id.ll_shouq).performClick();
		TestSupport.waitUntil("the rest", () -> db.getBookRoadDetailById(second, me) == null);
		assertFalse(db.getBookRoadDetailsById(1, me, "海边二圈", "", 0).isEmpty());
		// findPageRoute with type "person" must now list both of my books on the server.
		assertEquals(2, Riders.post("findPageRoute", "uid", me, "type", "person").getJSONArray("response").length());
		assertEquals(2, names(screen).size());
	}

	private static JSONObject route(String uid, String id) throws Exception {
		return Riders.post("findRoute", "uid", uid, "id", id).getJSONObject("response");
	}
}
