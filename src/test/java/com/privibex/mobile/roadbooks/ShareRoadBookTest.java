/*
 * Shares a book that another rider owns and this user has collected. It goes to Weibo from its row
 * on the 收藏 tab, and to Moments from its detail page, and the test checks the text each share
 * carries. The collect and the expected link come straight from the server through Riders.post
 * before the page is opened. ShareSDK keeps a record of shares; the test clears it and counts its
 * entries to know when each share is done.
 */
package com.privibex.mobile.roadbooks;

import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.ShareSDK;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.BookRoadDeatilActivity;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import backend.Backend;

/** A collected book shared to Weibo from its row and to Moments from its page, with its link and code. */
@RunWith(RobolectricTestRunner.class)
public class ShareRoadBookTest {

	@Test
	public void aBookIsSharedWithItsLinkAndCode() throws Exception {
		TestSupport.reset();
		String other = Backend.addUser("13900000002", "123456");
		String me = TestSupport.login("13800000001", "123456");
		String rid = Riders.route(other, "别人的海边", "440305", "1");
		// saveROperate with type "conact" collects the book for me on the server, which is what
		// puts it on the 收藏 tab.
		Riders.post("saveROperate", "uid", me, "rid", rid, "type", "conact");
		JSONObject route = Riders.post("findRoute", "uid", me, "id", rid).getJSONObject("response");
		// sharepath and sharecode are joined, then the code follows 分享码; for path P and code C
		// this gives "分享链接:PC,分享码:C".
		String link = "分享链接:" + route.getString("sharepath") + route.getString("sharecode") + ",分享码:" + route.getString("sharecode");
		ShareSDK.clear();

		BookRoadFragment screen = Riders.open();
		TestSupport.waitUntil("my empty list", () -> names(screen).isEmpty());
		screen.getView().findViewById(R.id.rd_coll).performClick();
		TestSupport.waitUntil("collected books", () -> names(screen).size() == 1);
		// On a collected row, tv_delete opens the share popup; Weibo is picked in it and btn_right
		// confirms.
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_delete).performClick();
		CreateRoadBookTest.popup().getContentView().findViewById(R.id.iv_share_weibo).performClick();
		CreateRoadBookTest.popup().getContentView().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the Weibo share", () -> ShareSDK.getShared().size() == 1);

		ListView list = ((PullToRefreshListView) screen.getView().findViewById(R.id.listview)).getRefreshableView();
		// Passing the header count as the position skips the pull-to-refresh header, so it clicks
		// the first book.
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(screen.getActivity()).getNextStartedActivity();
		BookRoadDeatilActivity page = Robolectric.buildActivity(BookRoadDeatilActivity.class, intent).setup().get();
		// The page loads its book after setup, so the test waits for the name before sharing.
		TestSupport.waitUntil("the page", () -> "别人的海边".equals(((TextView) page.findViewById(R.id.tv_name)).getText().toString()));
		page.findViewById(R.id.tv_share).performClick();
		page.findViewById(R.id.iv_share_pyq).performClick();
		CreateRoadBookTest.popup().getContentView().findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("the Moments share", () -> ShareSDK.getShared().size() == 2);

		List<Platform.ShareParams> shared = ShareSDK.getShared();
		assertEquals("SinaWeibo", shared.get(0).getPlatform());
		assertEquals("WechatMoments", shared.get(1).getPlatform());
		// endsWith lets the message carry other text before the link; the message itself is the
		// failure text, so a mismatch shows it.
		assertTrue(shared.get(0).getText(), shared.get(0).getText().endsWith(link));
		assertTrue(shared.get(1).getText(), shared.get(1).getText().endsWith(link));
		// The record is reached through static calls, so it is cleared at the end as well as at
		// the start.
		ShareSDK.clear();
	}
}
