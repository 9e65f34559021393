/*
 * Uses DataHelper against Robolectric's SQLite: each test writes through the save methods and
 * reads back through the getters. Users, login users, rides, track points and route books with
 * their points are covered. The last test opens the database file through SqliteHelper at version
 * 10. It expects that open to empty the user table and to write is_nologin false.
 */
package com.privibex.mobile.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import org.robolectric.RuntimeEnvironment;

import com.privibex.mobile.bean.LoginUser;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.bean.UserBean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;
import java.util.List;

/** DataHelper's tables through its own calls on SQLite. */
@RunWith(RobolectricTestRunner.class)
public class DataHelperTest {

	private final Context context = RuntimeEnvironment.getApplication();

	/**
	 * Only uid, phone, and the name and odierid suffixed with uid differ between calls, so the
	 * asserts can tell which of two saved users was read back.
	 */
	private static UserBean user(int uid, String phone) {
		return new UserBean("addr", 30, "city", "county", "a@b.c", "175", "", 0, "name" + uid, "od" + uid, phone,
				"p/1.jpg", "prov", 1, "sig", 1, uid, "60");
	}

	@Test
	public void userTableKeepsOneRowAndLoginUsersAreUpserted() {
		DataHelper helper = new DataHelper(context);
		helper.saveUserInfo(user(7, "13800000007"));
		helper.saveUserInfo(user(8, "13800000008"));
		// After two saves the second user is what comes back: uid 8, odierid "od8" and its phone.
		UserBean saved = helper.getUserInfo();
		assertEquals(8, saved.getUid());
		assertEquals("od8", saved.getOdierid());
		assertEquals("13800000008", helper.getUserPhone());
		// Once deleted, HaveUserInfo answers false and getUserInfo answers null.
		helper.delUserInfo();
		assertFalse(helper.HaveUserInfo());
		assertNull(helper.getUserInfo());

		// Three saves with two usernames leave two rows, so saving "a" again updates its row
		// instead of adding one, and "a" is listed first.
		helper.saveOrUpdateLoginUser(new LoginUser(0, "a", "2024-01-01 10:00:00"));
		helper.saveOrUpdateLoginUser(new LoginUser(0, "b", "2024-01-02 10:00:00"));
		helper.saveOrUpdateLoginUser(new LoginUser(0, "a", "2024-01-03 10:00:00"));
		List<LoginUser> users = helper.getLoginUserList();
		assertEquals(2, users.size());
		assertEquals("a", users.get(0).getUsername());
	}

	@Test
	public void sportsDataAndTrackPointsRoundTrip() {
		DataHelper helper = new DataHelper(context);
		// GpsService 的 14 参数构造：uid 存在 name 列
		assertTrue(helper.saveSportsData(new SportsDataBean("5", "2024-05-01 08:00:00", "2024-05-01 09:00:00", "12.5",
				"3600", "12.5", "30.0", "100-80", "300", "60", "4.8", "", "0", "20")));
		// Rides are found by the uid passed as the constructor's first argument; uid "6" finds
		// none.
		List<SportsDataBean> rides = helper.getSportsData("5");
		assertEquals(1, rides.size());
		assertEquals("12.5", rides.get(0).getMileage());
		assertEquals("100-80", rides.get(0).getZhifang());
		assertEquals("60", rides.get(0).getStoptime());
		assertTrue(helper.getSportsData("6").isEmpty());

		helper.saveSportDtail(Arrays.asList(
				new SportDetail("30.1", "120.1", "20", "5", "5", "2024-05-01 08:00:00", "", "", "", "", "", "0"),
				new SportDetail("30.2", "120.2", "22", "6", "5", "2024-05-01 08:00:00", "", "", "", "", "", "0")));
		// A second DataHelper reads the points, so they come from the database. They are found by
		// start time and uid "5" and come back in the order saved.
		List<SportDetail> points = new DataHelper(context).getSportsDetailById("2024-05-01 08:00:00", "5");
		assertEquals(2, points.size());
		assertEquals("30.2", points.get(1).getLat());
		assertEquals("120.2", points.get(1).getLon());
	}

	@Test
	public void bookRoadAndItsPointsRoundTrip() {
		DataHelper helper = new DataHelper(context);
		assertTrue(helper.saveBookRoadDetail(new LuShuBean("r1", "5", "h.jpg", "me", "1", "0", "1", "3", "4", "5", "6",
				"西湖", "2024-05-01 08:00:00", "/sd/r1.jpg", "", "1", "", "", "info", "c1", "http://s/r1", "", "", "0",
				"0", "0")));
		LuShuBean book = helper.getBookRoadDetailById("r1", "5");
		assertEquals("西湖", book.getName());
		assertEquals("h.jpg", book.getHead_path());
		assertEquals("http://s/r1", book.getShareUrl());

		// The end point is saved before the start, with serial numbers 10 and 9. The rid "x" given
		// in each Routeinfo is not what is stored.
		helper.saveBookRoadLoc(Arrays.asList(
				new Routeinfo("x", "", "", "", "30.3", "120.3", "终点", "10", "", "0", "330100"),
				new Routeinfo("x", "", "", "", "30.1", "120.1", "起点", "9", "", "0", "330100")), "r1");
		List<Routeinfo> route = helper.getBookRoadLocById("r1");
		assertEquals(2, route.size());
		// 按 serialNo 数值排序，点存在参数 rid 下
		assertEquals("起点", route.get(0).getPosition());
		assertEquals("r1", route.get(1).getRid());

		// Deleting takes both the route id and the owner's uid; afterwards the lookup answers
		// null.
		assertTrue(helper.delBookRoadByid("r1", "5"));
		assertNull(helper.getBookRoadDetailById("r1", "5"));
	}

	@Test
	public void upgradeDropsTheTablesAndLogsOut() {
		DataHelper helper = new DataHelper(context);
		helper.saveUserInfo(user(7, "1"));
		// Closes the helper before SqliteHelper opens the same file.
		helper.Close();
		context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).edit().putBoolean("is_nologin", true).commit();

		// Opening privibex.db at version 10 is expected to run the upgrade. The raw count then
		// reads the user table directly, not through DataHelper.
		SQLiteDatabase db = new SqliteHelper(context, "privibex.db", null, 10).getWritableDatabase();
		Cursor cursor = db.rawQuery("select count(*) from user", null);
		cursor.moveToFirst();
		assertEquals(0, cursor.getInt(0));
		cursor.close();
		db.close();
		// The default here is true, so false proves the upgrade wrote is_nologin false.
		assertFalse(context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE).getBoolean("is_nologin", true));
	}
}
