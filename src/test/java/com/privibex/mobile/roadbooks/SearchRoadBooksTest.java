/*
 * Drives the search screen opened from the road book page's menu. Another rider posts four books:
 * three public and one private. They are searched by the word 海边 and then narrowed by a start city
 * picked on the wheel, and the one match is opened. names reads book names from whatever adapter
 * the list holds, and the test waits on it because results come in after the click.
 */
package com.privibex.mobile.roadbooks;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.privibex.mobile.TestSupport;
import com.privibex.mobile.activity.v2new.BookRoadDeatilActivity;
import com.privibex.mobile.activity.v2new.BookRoadFragment;
import com.privibex.mobile.activity.v2new.BookRoadSearchActivity;
import com.privibex.mobile.bean.LuShuBean;
import com.valdelin.mobile.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import backend.Backend;

/** Public road books found by name and by start city, and one opened. */
@RunWith(RobolectricTestRunner.class)
public class SearchRoadBooksTest {

	@Test
	public void booksAreFoundByNameAndCity() throws Exception {
		TestSupport.reset();
		String other = Backend.addUser("13900000002", "123456");
		TestSupport.login("13800000001", "123456");
		// Three names contain 海边, but one is posted unpublished ("0"), so only two are expected to
		// match the name.
		Riders.route(other, "海边一圈", "440305", "1");
		Riders.route(other, "东湖海边", "420106", "1");
		Riders.route(other, "海边私房路", "440305", "0");
		Riders.route(other, "山里", "440305", "1");

		BookRoadFragment home = Riders.open();
		// btn_right1 opens the page's menu popup, and its ll_sao entry starts the search screen.
		home.getView().findViewById(R.id.btn_right1).performClick();
		CreateRoadBookTest.popup().getContentView().findViewById(R.id.ll_sao).performClick();
		Intent intent = shadowOf(home.getActivity()).getNextStartedActivity();
		ActivityController<BookRoadSearchActivity> c = Robolectric.buildActivity(BookRoadSearchActivity.class, intent).setup();
		BookRoadSearchActivity screen = c.get();
		ListView list = (ListView) screen.findViewById(R.id.listview);

		((EditText) screen.findViewById(R.id.et_search)).setText("海边");
		screen.findViewById(R.id.btn_right).performClick();
		TestSupport.waitUntil("books by name", () -> names(list).size() == 2);
		assertEquals(2, names(list).size());

		screen.findViewById(R.id.tv_start).performClick();
		// The search screen is paused while the wheel is in front and resumed after pickCity hands
		// it the result, as a real activity would be.
		c.pause();
		Riders.pickCity(screen, "湖北省", "武汉市");
		c.resume();
		// Of the two name matches, only the book created with area 420106 is expected after
		// choosing 武汉市.
		TestSupport.waitUntil("books from Wuhan", () -> names(list).size() == 1);
		assertEquals("东湖海边", names(list).get(0));

		// The row's view comes from the adapter because the test never lays the list out.
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent detail = shadowOf(screen).getNextStartedActivity();
		assertEquals(BookRoadDeatilActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals("东湖海边", ((LuShuBean) detail.getSerializableExtra("lusuBean")).getName());
	}

	/**
	 * A null adapter, as before any search, gives an empty list rather than failing; every item is
	 * read as a LuShuBean.
	 */
	static List<String> names(ListView list) {
		ListAdapter a = list.getAdapter();
		List<String> r = new ArrayList<String>();
		for (int i = 0; a != null && i < a.getCount(); i++) {
			r.add(((LuShuBean) a.getItem(i)).getName());
		}
		return r;
	}
}
