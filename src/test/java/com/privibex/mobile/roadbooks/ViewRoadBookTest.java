/*
 * Opens another rider's published book from the nearby tab and checks its detail page. The map
 * must show the route line and three markers, and the photo must be cached on disk. The test also
 * checks the photo point's picture screen, and like, collect and download, each confirmed by a
 * toast and by the counters findRoute returns. setUp does the shared work: a known place for 红树林,
 * the book on the server, the phone placed at the photo point's coordinates, and the nearby tab
 * showing one book. A second test toggles collect and download from the nearby row itself.
 */
package com.privibex.mobile.roadbooks;

import static com.privibex.mobile.roadbooks.BrowseRoadBooksTest.names;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.maps.AMap;
import com.amap.api.maps.MapView;
import com.amap.api.maps.model.Marker;
import com.amap.api.services.core.Places;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.BookRoadDeatilActivity;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.activity.v2new.ShowImageviewActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.common.Privibex_constant;
import com.valdelin.mobile.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

import backend.Backend;

/** Another rider's book seen from the nearby tab: its map and photo, liked, collected, downloaded. */
@RunWith(RobolectricTestRunner.class)
public class ViewRoadBookTest {
	/**
	 * rid is the server id of the other rider's book; me is my uid, so route() reports my own
	 * flags such as isconact.
	 */
	private String me, rid;
	private BookRoadFragment screen;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		// 红树林 is registered at 22.53,113.96, the same coordinates that Riders.route gives the
		// photo point.
		Places.add("红树林", "福田区滨海大道", "", 22.53, 113.96, "深圳市", "0755", "440304");
		String other = Backend.addUser("13900000002", "123456");
		me = TestSupport.login("13800000001", "123456");
		rid = Riders.route(other, "别人的海边", "440305", "1");
		screen = Riders.open();
		// The position is set after the page opens and before the nearby tab is picked, so the
		// nearby list is loaded with it in place.
		Riders.locate(22.53, 113.96);
		TestSupport.waitUntil("my empty list", () -> names(screen).isEmpty());
		screen.getView().findViewById(R.id.rd_near).performClick();
		TestSupport.waitUntil("books nearby", () -> names(screen).size() == 1);
	}

	@Test
	public void aBookIsSeenLikedCollectedAndDownloaded() throws Exception {
		ListView list = ((PullToRefreshListView) screen.getView().findViewById(R.id.listview)).getRefreshableView();
		list.performItemClick(null, list.getHeaderViewsCount(), 0);
		Intent intent = shadowOf(screen.getActivity()).getNextStartedActivity();
		BookRoadDeatilActivity detail = Robolectric.buildActivity(BookRoadDeatilActivity.class, intent).setup().get();
		AMap map = ((MapView) detail.findViewById(R.id.bmapView)).getMap();
		// One polyline for the track, and three markers for the start, the end and the photo
		// point.
		TestSupport.waitUntil("the book", () -> map.getPolylines().size() == 1 && map.getMarkers().size() == 3);
		assertEquals("别人的海边", ((TextView) detail.findViewById(R.id.tv_name)).getText().toString());
		String photo = route().getJSONArray("routeinfos").getJSONObject(0).getString("routeimg");
		// The cached file is named after the last path segment of the server's routeimg, inside
		// cacheDir_lusu.
		File cached = new File(Privibex_constant.cacheDir_lusu, photo.substring(photo.lastIndexOf('/') + 1));
		TestSupport.waitUntil("its photo", cached::isFile);

		Marker photoPoint = null;
		// The loop keeps the last marker whose snippet is "1", the photo point's type; any other
		// marker leaves photoPoint as it was.
		for (Marker m : map.getMarkers()) {
			photoPoint = "1".equals(m.getSnippet()) ? m : photoPoint;
		}
		// Clicking the photo marker starts ShowImageviewActivity, whose screen must show the
		// photo's text, its place and one picture.
		map.performMarkerClick(photoPoint);
		Intent show = shadowOf(detail).getNextStartedActivity();
		ShowImageviewActivity image = Robolectric.buildActivity(ShowImageviewActivity.class, show).setup().get();
		assertEquals("红树林", ((TextView) image.findViewById(R.id.tv_content)).getText().toString());
		assertEquals("红树林附近", ((TextView) image.findViewById(R.id.tv_pos)).getText().toString());
		assertEquals(1, ((android.view.ViewGroup) image.findViewById(R.id.showimageview_ll)).getChildCount());

		detail.findViewById(R.id.tv_zan).performClick();
		TestSupport.waitUntil("the like", () -> "点赞成功!".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.tv_sc).performClick();
		TestSupport.waitUntil("the collect", () -> "已收藏!".equals(ShadowToast.getTextOfLatestToast()));
		detail.findViewById(R.id.tv_downs).performClick();
		TestSupport.waitUntil("the download", () -> "下载成功!".equals(ShadowToast.getTextOfLatestToast()));
		JSONObject route = route();
		// Each of the three actions counts exactly once on the server.
		assertEquals("1", route.getString("praisecount"));
		assertEquals("1", route.getString("conactcount"));
		assertEquals("1", route.getString("downcount"));

		// the 我的 tab now holds the downloaded book, the 收藏 tab the collected one
		screen.getView().findViewById(R.id.rd_my).performClick();
		TestSupport.waitUntil("my books", () -> names(screen).size() == 1);
		assertEquals("别人的海边", names(screen).get(0));
		screen.getView().findViewById(R.id.rd_coll).performClick();
		TestSupport.waitUntil("collected books", () -> names(screen).size() == 1);
	}

	/** Collecting from the nearby row toggles; so does the detail screen. */
	@Test
	public void collectingTogglesOnTheServer() throws Exception {
		// The row's bean is kept, because the test watches its fields change in place after each
		// tap.
		LuShuBean row = (LuShuBean) EditRoadBookTest.adapter(screen).getItem(0);
		// On a nearby row, tv_modify toggles the collect and tv_delete downloads.
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_modify).performClick();
		TestSupport.waitUntil("collected", () -> "1".equals(row.getIsconact()));
		assertEquals("1", route().getString("isconact"));
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_modify).performClick();
		TestSupport.waitUntil("not collected", () -> "0".equals(row.getIsconact()));
		assertEquals("0", route().getString("isconact"));
		// Uncollecting brings conactcount back to 0 as well as the flag.
		assertEquals("0", route().getString("conactcount"));

		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_delete).performClick();
		TestSupport.waitUntil("downloaded", () -> "1".equals(row.getIsdown()));
		assertEquals("1", row.getDowns());
		// A second download is refused with the toast 您已下载！, which is checked right after the
		// click, without waiting.
		EditRoadBookTest.row(screen, 0).findViewById(R.id.tv_delete).performClick();
		assertEquals("您已下载！", ShadowToast.getTextOfLatestToast());
	}

	/**
	 * findRoute is asked as me, so per-user flags such as isconact reflect my actions.
	 */
	private JSONObject route() throws Exception {
		return Riders.post("findRoute", "uid", me, "id", rid).getJSONObject("response");
	}
}
