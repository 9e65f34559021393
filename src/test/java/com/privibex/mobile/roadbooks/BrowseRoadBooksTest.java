/*
 * Checks which road books each tab of the road book fragment lists. Four books are made through
 * Riders for two riders, and the logged-in rider collects one of them through saveROperate. After
 * each tab or city change, names reads the list. The two Places entries supply the place data for
 * the located city and for the picked city.
 */
package com.privibex.mobile.roadbooks;

import static org.junit.Assert.assertEquals;

import android.widget.ListAdapter;
import android.widget.TextView;

import com.amap.api.services.core.Places;
import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.bean.LuShuBean;
import com.valdelin.mobile.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** The road book screen's three tabs, mine, collected and nearby, and the city picked for nearby. */
@RunWith(RobolectricTestRunner.class)
public class BrowseRoadBooksTest {
	private String me, other;

	@Before
	public void setUp() throws Exception {
		TestSupport.reset();
		Places.add("红树林", "福田区滨海大道", "", 22.53, 113.96, "深圳市", "0755", "440304");
		Places.add("东湖", "武昌区东湖路", "", 30.55, 114.37, "武汉市", "027", "420106");
		other = Backend.addUser("13900000002", "123456");
		me = TestSupport.login("13800000001", "123456");
	}

	@Test
	public void eachTabListsItsBooks() throws Exception {
		// Riders.route takes the owner, name, area code and a publish flag; the book with "0" is
		// expected on no tab.
		Riders.route(me, "我的海边", "440305", "1");
		Riders.route(other, "别人的海边", "440305", "1");
		String collected = Riders.route(other, "别人的东湖", "420106", "1");
		Riders.route(other, "没发布的", "440305", "0");
		Riders.post("saveROperate", "uid", me, "rid", collected, "type", "conact");

		BookRoadFragment screen = Riders.open();
		TestSupport.waitUntil("my books", () -> names(screen).equals(list("我的海边")));

		screen.getView().findViewById(R.id.rd_coll).performClick();
		TestSupport.waitUntil("collected books", () -> names(screen).equals(list("别人的东湖")));

		// nearby: the city where the phone is, then one picked from the list of cities
		Riders.locate(22.53, 113.96);
		TextView city = (TextView) screen.getView().findViewById(R.id.tv_loc);
		// The located label ends with a space; the picked label checked at the end has none.
		TestSupport.waitUntil("the city", () -> city.getText().toString().equals("所在城市:深圳市 "));
		screen.getView().findViewById(R.id.rd_near).performClick();
		// The phone sits on 红树林, code 440304, yet the book made under 440305 is listed; both
		// places are in 深圳市.
		TestSupport.waitUntil("books nearby", () -> names(screen).equals(list("别人的海边")));

		screen.getView().findViewById(R.id.tv_select_city).performClick();
		Riders.pickCity(screen.getActivity(), "湖北省", "武汉市");
		TestSupport.waitUntil("books in Wuhan", () -> names(screen).equals(list("别人的东湖")));
		assertEquals("所选城市:武汉市", city.getText().toString());
	}

	static List<String> names(BookRoadFragment screen) {
		ListAdapter a = EditRoadBookTest.adapter(screen);
		List<String> r = new ArrayList<String>();
		// With no adapter yet, the list is empty and the waits keep polling.
		for (int i = 0; a != null && i < a.getCount(); i++) {
			r.add(((LuShuBean) a.getItem(i)).getName());
		}
		return r;
	}

	/**
	 * Comparing with names checks order as well as content.
	 */
	static List<String> list(String... names) {
		List<String> r = new ArrayList<String>();
		for (String n : names) {
			r.add(n);
		}
		return r;
	}
}
