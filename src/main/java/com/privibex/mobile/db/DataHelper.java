/*
 * Wraps one SQLite connection, opened in the constructor through SqliteHelper, and moves data
 * between app beans or server JSON and the user, loginUser, sportsdata, latlon, sportsdataDetail,
 * bookRoadDetail and bookRoadLoc tables. Writes copy bean getters into ContentValues or bound SQL
 * arguments. Reads walk a Cursor column by column and rebuild one bean per row, so the column
 * names used here must match the tables' real columns. Every method shares the single db field,
 * and several scope their work by the static Privibex_constant.uid instead of a parameter. Batch
 * loaders run their inserts inside a transaction, so a failure part-way leaves the table as it
 * was. The totals methods read one-row SQL aggregates and format them for display.
 */
package com.privibex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.text.TextUtils;
import android.util.Log;

import com.privibex.mobile.bean.LatLonBean;
import com.privibex.mobile.bean.LoginUser;
import com.privibex.mobile.bean.LuShuBean;
import com.privibex.mobile.bean.Routeinfo;
import com.privibex.mobile.bean.SportDetail;
import com.privibex.mobile.bean.SportsDataBean;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;
import com.privibex.mobile.util.PublicUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Each instance owns its own helper and connection, because dbHelper is an instance field and not
 * a static one. Two DataHelper objects therefore open two separate connections to the same file.
 * Once Close has run, an instance has no open connection and is not reopened.
 */
public class DataHelper {

	/**
	 * Set once by the constructor and used by every method below. Nothing reassigns it, so after
	 * Close or any method that closes it, later calls on this instance work against a closed
	 * connection.
	 */
	private SQLiteDatabase db;

	// 数据库名称
	private static String DB_NAME = "privibex.db";
	// 数据库版本
	private static int DB_VERSION = 9;

	/**
	 * Stays null until getInstance is called, and becomes null again after Close.
	 */
	private SqliteHelper dbHelper;

	/**
	 * Opens the connection eagerly, so every method can use db as soon as the object exists.
	 * DB_NAME and DB_VERSION 9 are passed to SqliteHelper on first use.
	 */
	public DataHelper(Context context) {
		db = getInstance(context).getWritableDatabase();

	}

	/**
	 * Builds the helper lazily on first call. Later calls on the same instance return that same
	 * helper until Close clears it.
	 */
	public SqliteHelper getInstance(Context context) {
		if (dbHelper == null) {
			dbHelper = new SqliteHelper(context, DB_NAME, null, DB_VERSION);
		}
		return dbHelper;
	}

	/**
	 * Closes the connection first and the helper second, then drops the helper reference. A later
	 * getInstance call would build a fresh helper, but db itself is not reopened.
	 */
	public void Close() {
		db.close();
		dbHelper.close();
		dbHelper = null;
	}

	// 判断用户信息表是否有数据
	public boolean HaveUserInfo() {
		boolean isHas = false;
		Cursor cur = db.query("user", null, null, null, null,
				null, null);

		// True as soon as the cursor can reach one row. A second row does not change the result.
		if (cur.moveToNext()) {
			isHas = true;
		}
		cur.close();
		return isHas;
	}

	/**
	 * 存储登陆用户
	 * 
	 * @param loginUser
	 * @return
	 */
	public boolean saveOrUpdateLoginUser(LoginUser loginUser) {
		String username = loginUser.getUsername();
		int result = -1;
		ContentValues values = new ContentValues();
		values.put("username", username);
		values.put("lasttime", loginUser.getLasttime());
		// Looks the username up first so that a name is never inserted twice. An existing row gets
		// its lasttime refreshed in place instead.
		if (isUserNameExists(username)) {
			result = db.update("loginUser", values,
					"username = ?", new String[] { username });
		} else {
			result = (int) db.insert("loginUser", null, values);
		}
		// update returns the number of rows changed and insert returns the new rowid, or -1 on
		// failure, so both paths treat any value of zero or less as a failure. The insert result
		// is narrowed to int by the cast above.
		if (result <= 0) {
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 判断本地是否存在该用户
	 * 
	 * @param username
	 * @return
	 */
	public boolean isUserNameExists(String username) {
		boolean isExist = false;
		Cursor cursor = db.query("loginUser", null,
				"username = ?", new String[] { username }, null, null, null);
		// Walks every matching row, but any single match is enough to return true.
		while (cursor.moveToNext()) {
			isExist = true;
		}
		cursor.close();
		return isExist;
	}

	/**
	 * 根据id删除用户
	 * 
	 * @param id
	 * @return
	 */
	public boolean delLoginUser(String id) {
		// Matches on the id column, not on username. The result is true only when at least one row
		// was removed.
		int result = db.delete("loginUser", "id=?",
				new String[] { id });
		return result > 0;
	}

	/**
	 * 获取登陆用户列表
	 * 
	 * @return
	 */
	public List<LoginUser> getLoginUserList() {

		List<LoginUser> datas = new ArrayList<LoginUser>();
		// Sorts on the stored lasttime text in descending order, so the most recent login comes
		// first only while lasttime strings sort in time order.
		Cursor cursor = db.query("loginUser", null, null, null,
				null, null, "lasttime desc");

		// Reused for every row; each LoginUser gets its own copies of these values when it is
		// built.
		int id = 0;
		String username = null;
		String lasttime = null;
		while (cursor.moveToNext()) {
			id = cursor.getInt(cursor.getColumnIndex("id"));
			username = cursor.getString(cursor.getColumnIndex("username"));
			lasttime = cursor.getString(cursor.getColumnIndex("lasttime"));

			LoginUser user = new LoginUser(id, username, lasttime);
			datas.add(user);
		}
		cursor.close();
		return datas;
	}

	/**
	 * 存储用户信息
	 * 
	 * @param item
	 * @return
	 */
	public int saveUserInfo(UserBean item) {
		ContentValues values = new ContentValues();

		values.put("uid", item.getUid());
		values.put("email", item.getEmail());
		values.put("phone", item.getPhone());
		values.put("odierid", item.getOdierid());
		values.put("isChange", item.getIsChange());
		values.put("name", item.getName());
		values.put("sex", item.getSex());
		values.put("age", item.getAge());
		values.put("photo", item.getPhoto());
		values.put("height", item.getHeight());
		values.put("weight", item.getWeight());
		values.put("province", item.getProvince());
		values.put("city", item.getCity());
		values.put("county", item.getCounty());
		values.put("address", item.getAddress());
		values.put("signature", item.getSignature());
		values.put("inviter", item.getInviter());
		values.put("type", item.getType());
		// Keeps the user table to at most one row by clearing any existing row before inserting
		// the new one.
		if (HaveUserInfo()) {
			db.delete("user", null, null);
		}
		// Returns the rowid from insert narrowed to int, or -1 when the insert failed. It is not a
		// count of rows.
		int result = (int) db.insert("user", null, values);
		return result;
	}

	public void delUserInfo() {
		// Removes every row, since no where clause is given.
		db.delete("user", null, null);
	}

	/**
	 * 获取用户信息
	 * 
	 * @return
	 */
	public UserBean getUserInfo() {
		// Stays null when the table is empty, so callers must check for null.
		UserBean item = null;
		Cursor cursor = db.query("user", null, null, null,
				null, null, null);
		// Only the first row is read; saveUserInfo keeps the table to one row.
		if (cursor.moveToNext()) {
			int uid = cursor.getInt(cursor.getColumnIndex("uid"));
			int isChange = cursor.getInt(cursor.getColumnIndex("isChange"));
			int sex = cursor.getInt(cursor.getColumnIndex("sex"));
			int age = cursor.getInt(cursor.getColumnIndex("age"));
			int type = cursor.getInt(cursor.getColumnIndex("type"));
			String email = cursor.getString(cursor.getColumnIndex("email"));
			String phone = cursor.getString(cursor.getColumnIndex("phone"));
			String odierid = cursor.getString(cursor.getColumnIndex("odierid"));
			String name = cursor.getString(cursor.getColumnIndex("name"));
			String photo = cursor.getString(cursor.getColumnIndex("photo"));
			String height = cursor.getString(cursor.getColumnIndex("height"));
			String weight = cursor.getString(cursor.getColumnIndex("weight"));
			String province = cursor
					.getString(cursor.getColumnIndex("province"));
			String city = cursor.getString(cursor.getColumnIndex("city"));
			String county = cursor.getString(cursor.getColumnIndex("county"));
			String address = cursor.getString(cursor.getColumnIndex("address"));
			String signature = cursor.getString(cursor
					.getColumnIndex("signature"));
			String inviter = cursor.getString(cursor.getColumnIndex("inviter"));

			item = new UserBean(address, age, city, county, email, height,
					inviter, isChange, name, odierid, phone, photo, province,
					sex, signature, type, uid, weight);
		}
		cursor.close();
		return item;
	}

	/**
	 * 判断用户体重是否为空
	 * 
	 * @return
	 */
	public boolean isWeightNull() {
		// Starts as an empty string, so an empty user table also makes this method return true.
		String weight = "";
		Cursor cursor = db.query("user", null, null, null,
				null, null, null);
		if (cursor.moveToNext()) {
			weight = cursor.getString(cursor.getColumnIndex("weight"));
		}
		cursor.close();
		// A weight column that holds SQL NULL comes back as a Java null from getString, and that
		// case also counts as empty.
		return "".equals(weight) || weight == null;
	}

	/**
	 * 更新用户信息
	 * 
	 * @param item
	 * @return
	 */
	public int updateUserInfo(UserBean item) {
		ContentValues values = new ContentValues();
		// uid, isChange, inviter and type are not in this set, so an update keeps their stored
		// values.
		values.put("email", item.getEmail());
		values.put("phone", item.getPhone());
		values.put("odierid", item.getOdierid());
		values.put("name", item.getName());
		values.put("sex", item.getSex());
		values.put("age", item.getAge());
		values.put("height", item.getHeight());
		values.put("weight", item.getWeight());
		values.put("province", item.getProvince());
		values.put("city", item.getCity());
		values.put("county", item.getCounty());
		values.put("address", item.getAddress());
		values.put("signature", item.getSignature());
		values.put("photo", item.getPhoto());
		// Matches the row by uid converted to text. The return value is the number of rows
		// changed, which is 0 when no row has that uid.
		int result = db.update("user", values, "uid=?",
				new String[] { item.getUid() + "" });
		return result;

	}

	/**
	 * 存储运动数据
	 * 
	 * @param dataBean
	 * @return
	 */
	public boolean saveSportsData(SportsDataBean dataBean) {
		ContentValues values = new ContentValues();

		values.put("name", dataBean.getName());
		values.put("id", dataBean.getId());
		values.put("starttime", dataBean.getStarttime());
		values.put("endtime", dataBean.getEndtime());
		values.put("mileage", dataBean.getMileage());
		values.put("haoshi", dataBean.getHaoshi());
		values.put("average", dataBean.getAverage());
		values.put("maxspeed", dataBean.getMaxspeed());
		values.put("stoptime", dataBean.getStoptime());
		values.put("zhifang", dataBean.getZhifang());
		values.put("reliang", dataBean.getReliang());
		values.put("peisu", dataBean.getPeisu());
		values.put("aid", dataBean.getAid());
		values.put("isupload", dataBean.getIsupload());
		values.put("heiba", dataBean.getHeiba());

		// Inserts without any duplicate check, so calling this twice with the same bean stores two
		// rows.
		int result = (int) db.insert("sportsdata", null, values);
		return result > 0;

	}

	/** 保存远程数据 **/
	public void saveSportsData(JSONArray jsonArrays, int isPub) {
		// A null array does nothing at all, not even the delete below.
		if (jsonArrays != null) {
			int size = jsonArrays.length();
			try {
				// The delete and every insert share one transaction. A JSONException from a
				// missing key in any element skips setTransactionSuccessful, so the old rows come
				// back as well.
				db.beginTransaction();
				String slq_del = "delete from sportsdata where name = ? and isupload = ?";
				// Clears only the current user's rows whose isupload equals isPub before the
				// server copy is inserted, so rows with other isupload values stay.
				db.execSQL(slq_del, new Object[] {
						String.valueOf(Privibex_constant.uid), String.valueOf(isPub) });
				for (int i = 0; i < size; i++) {
					JSONObject obj = jsonArrays.getJSONObject(i);
					int id = obj.getInt("id");
					// mileage is divided by 1000 before formatting; for example 12345 becomes
					// 12.345, which is then handed to PublicUtil.keepNumPoint with 2.
					double d = obj.getDouble("mileage") / 1000;
					String did = PublicUtil.keepNumPoint(d, 2);

					String sportTime = obj.getString("sportTime");
					String stopTime = obj.getString("stopTime");
					// getDouble keeps any fraction, so 35.7 is stored as "35.7". The same holds
					// for avgSpeed.
					double d_zdsd = obj.getDouble("maxSpeed");
					String zdsd = String.valueOf(d_zdsd);
					double d_pjsd = obj.getDouble("avgSpeed");
					String pjsd = String.valueOf(d_pjsd);

					// getInt drops any fraction, so calories of 250.9 are stored as "250".
					String reliang = String.valueOf(obj.getInt("calories"));
					String beginDate = obj.getString("beginDate");
					String endDate = obj.getString("endDate");
					String aid = obj.getString("aid");
					String zfUp = String.valueOf(obj.getDouble("rise"));
					String zfDown = String.valueOf(obj.getDouble("fall"));
					// Joins rise and fall with a dash. For example, rise 120 and fall 80.5 give
					// "120.0-80.5", because String.valueOf of a double always shows a decimal
					// point.
					String zhifang = zfUp + "-" + zfDown;

					String heiba = (obj.getString("altitudeRange"));
					double d_peisu = obj.getDouble("pace");

					String peisu = String.valueOf(d_peisu);

					ContentValues values = new ContentValues();
					// name holds the current user's uid as text. The read methods below filter on
					// this column.
					values.put("name", Privibex_constant.uid + "");
					values.put("id", id + "");
					values.put("starttime", beginDate);
					values.put("endtime", endDate);
					values.put("mileage", did);
					values.put("haoshi", sportTime);
					values.put("average", pjsd);
					values.put("maxspeed", zdsd);
					values.put("stoptime", stopTime);
					values.put("zhifang", zhifang);
					values.put("reliang", reliang);
					values.put("peisu", peisu);
					values.put("aid", aid);
					// Every row written by this loader is stored with isupload "1".
					values.put("isupload", "1");
					values.put("heiba", heiba);
					db.insert("sportsdata", null, values);
				}
				// Reached only after every element has been inserted. That is the only path that
				// commits.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				// endTransaction commits if the transaction was marked successful and rolls back
				// otherwise.
				if (db != null)
					db.endTransaction();
			}
		}
	}

	/**
	 * 更新运动数据
	 * 
	 * @param id
	 * @param dataBean
	 * @return
	 */
	public boolean updateSportsData(String id, SportsDataBean dataBean) {
		boolean result = false;
		// An empty id returns false without touching the table.
		if (!"".equals(id)) {
			ContentValues values = new ContentValues();
			values.put("name", dataBean.getName());
			values.put("starttime", dataBean.getStarttime());
			values.put("endtime", dataBean.getEndtime());
			values.put("mileage", dataBean.getMileage());
			values.put("haoshi", dataBean.getHaoshi());
			values.put("average", dataBean.getAverage());
			values.put("maxspeed", dataBean.getMaxspeed());
			values.put("stoptime", dataBean.getStoptime());
			values.put("zhifang", dataBean.getZhifang());
			values.put("reliang", dataBean.getReliang());
			values.put("peisu", dataBean.getPeisu());
			values.put("aid", dataBean.getAid());
			values.put("isupload", dataBean.getIsupload());
			values.put("heiba", dataBean.getHeiba());
			// Despite the parameter name, the row is found by its starttime column. The id column
			// is not in the value set, so it keeps its stored value.
			int count = db.update("sportsdata", values,
					"starttime=?", new String[] { id });
			result = count > 0;
		}
		return result;
	}

	/**
	 * 获取最后一次运动数据id
	 * 
	 * @return
	 */
	public String getLastId() {
		String did = "";
		Cursor cur = null;
		// An aggregate without GROUP BY always returns exactly one row. On an empty table that row
		// holds NULL, so getString returns null and not the empty string.
		String sql = "select max(id) from  sportsdata";
		cur = db.rawQuery(sql, null);
		if (cur.moveToFirst()) {
			did = cur.getString(0);
		}
		cur.close();
		return did;
	}

	/**
	 * 根据运动Id判断运动数据是否存在
	 * 
	 * @param id
	 * @return
	 */
	public boolean getSportDataById(int id) {
		boolean isHas = false;
		Cursor cur = null;
		// The int is placed directly into the SQL text. Because it is an int, only digits and a
		// minus sign can appear in it.
		String sql = "select id from  sportsdata where id = " + id;
		cur = db.rawQuery(sql, null);
		if (cur.moveToFirst()) {
			isHas = true;
		}
		cur.close();
		return isHas;
	}

	/**
	 * 根据开始时间和用户Id判断运动数据是否存在
	 * 
	 * @param id
	 * @param uid
	 * @return
	 */
	public boolean getSportDataById(String id, String uid) {
		boolean isHas = false;
		Cursor cur = null;
		// Matches starttime and the name column, which holds the uid. The first parameter is a
		// start time, not an id.
		String sql = "select id from  sportsdata where starttime = ? and name = ?";
		cur = db.rawQuery(sql,
				new String[] { String.valueOf(id), String.valueOf(uid) });
		if (cur.moveToFirst()) {
			isHas = true;
		}
		cur.close();

		return isHas;
	}

	/**
	 * 根据id删除运动信息
	 * 
	 * @param id
	 */
	public void deleteSportDataById(int id) {
		// Removes every row with this id, for any user.
		String sql = "delete  from  sportsdata where id = " + id;
		db.execSQL(sql);
	}

	/**
	 * 更新运动数据状态
	 * 
	 * @param starttime
	 * @param id
	 */
	public void updateSportDataById(String starttime, String id) {
		try {
			// Marks the row as uploaded and gives it the server id in one statement. There is no
			// name filter, so rows of any user that share this starttime are all changed.
			String sql = "update sportsdata set isupload='1' , id = ? where starttime = ?";
			db.execSQL(sql, new Object[] { id, String.valueOf(starttime) });
		} catch (Exception e) {
			// Any SQL failure is logged and swallowed, so the caller cannot tell whether the
			// update happened.
			Log.e("slq", e.getMessage());
		}

	}

	/**
	 * 存储运动点数据
	 * 
	 * @param latlonBean
	 * @return
	 */
	public boolean saveLatLonData(LatLonBean latlonBean) {
		boolean result = false;
		// A null bean returns false and writes nothing.
		if (latlonBean != null) {
			ContentValues values = new ContentValues();

			values.put("did", latlonBean.getDid());
			values.put("latitude", latlonBean.getLatitude());
			values.put("longitude", latlonBean.getLongitude());

			int res = (int) db.insert("latlon", null, values);
			// insert returns -1 on failure, so only a positive rowid counts as saved.
			if (res > 0)
				result = true;
		}
		return result;

	}

	/**
	 * 获取运动点数据
	 * 
	 * @return
	 */
	public List<LatLonBean> getLatLonData(String did) {
		LatLonBean dataBean;
		List<LatLonBean> list = new ArrayList<LatLonBean>();
		// No ORDER BY is given, so the points come back in whatever order SQLite returns them. An
		// unknown did gives an empty list.
		Cursor cursor = db.query("latlon", null, "did = ?",
				new String[] { did }, null, null, null);

		String latitude = null;
		String longitude = null;

		String tempDid = null;

		while (cursor.moveToNext()) {
			tempDid = cursor.getString(cursor.getColumnIndex("did"));

			latitude = cursor.getString(cursor.getColumnIndex("latitude"));
			longitude = cursor.getString(cursor.getColumnIndex("longitude"));

			dataBean = new LatLonBean(tempDid, latitude, longitude);
			list.add(dataBean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据运动id删除运动数据
	 * 
	 * @param id
	 * @return
	 */
	public boolean delSportsDataById(String id) {
		// Matches the id column as text, for any user.
		return db.delete("sportsdata", "id=?",
				new String[] { id }) > 0;
	}

	/**
	 * 根据用户ID删除所有运动数据
	 * 
	 * @param uid
	 * @param isPub
	 * @return
	 */
	public boolean delAllSportsData(String uid, String isPub) {

		// Both columns must match. The result is true when at least one row was removed.
		return db.delete("sportsdata", "name=? and isupload = ?",
				new String[] { uid, isPub }) > 0;
	}

	/**
	 * 根据运动开始时间删除运动数据
	 * 
	 * @param starttime
	 * @param uid
	 * @return
	 */
	public boolean delSportsDataById(String starttime, String uid) {
		// Removes the given user's rows that share this start time.
		return db.delete("sportsdata",
				"starttime=? and name = ?", new String[] { starttime, uid }) > 0;
	}

	/**
	 * 根据运动Id删除运动点数据
	 * 
	 * @param did
	 * @return
	 */
	public boolean delLatLonDataById(String did) {
		// Removes every stored point of one sport record.
		return db.delete("latlon", "did=?",
				new String[] { did }) > 0;
	}

	/**
	 * 获取运动数据
	 * 
	 * @return
	 */
	public List<SportsDataBean> getSportsData(int page, int pagesize,
			String uid) {
		SportsDataBean dataBean;
		List<SportsDataBean> list = new ArrayList<SportsDataBean>();

		// The limit is appended to the ORDER BY text and always starts at offset 0. For example,
		// pagesize 10 produces "starttime desc,isUpload asc limit 0,10". Rows with equal starttime
		// list isupload "0" before "1".
		Cursor cursor = db.query("sportsdata", null, "name=?",
				new String[] { uid }, null, null, "starttime desc,isUpload asc"
						+ " limit 0," + pagesize);
		// Reused for every row; each row builds its own SportsDataBean from them.
		String id = null;
		String name = null;
		String starttime = null;
		String endtime = null;
		String mileage = null;
		String haoshi = null;
		String average = null;
		String maxspeed = null;
		String zhifang = null;
		String reliang = null;
		String stoptime = null;
		String peisu = null;
		String aid = null;
		String isupload = null;
		String heiba = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
			name = cursor.getString(cursor.getColumnIndex("name"));

			starttime = cursor.getString(cursor.getColumnIndex("starttime"));
			endtime = cursor.getString(cursor.getColumnIndex("endtime"));
			mileage = cursor.getString(cursor.getColumnIndex("mileage"));
			haoshi = cursor.getString(cursor.getColumnIndex("haoshi"));
			average = cursor.getString(cursor.getColumnIndex("average"));
			maxspeed = cursor.getString(cursor.getColumnIndex("maxspeed"));
			zhifang = cursor.getString(cursor.getColumnIndex("zhifang"));
			reliang = cursor.getString(cursor.getColumnIndex("reliang"));
			stoptime = cursor.getString(cursor.getColumnIndex("stoptime"));
			peisu = cursor.getString(cursor.getColumnIndex("peisu"));
			aid = cursor.getString(cursor.getColumnIndex("aid"));
			isupload = cursor.getString(cursor.getColumnIndex("isupload"));
			heiba = cursor.getString(cursor.getColumnIndex("heiba"));

			dataBean = new SportsDataBean(id, name, starttime, endtime,
					mileage, haoshi, average, maxspeed, stoptime, zhifang,
					reliang, peisu, aid, isupload, heiba);
			list.add(dataBean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取运动数据 按结束时间升序排序
	 * 
	 * @return
	 */
	public List<SportsDataBean> getSportsData(String uid) {
		SportsDataBean dataBean;
		List<SportsDataBean> list = new ArrayList<SportsDataBean>();

		// Oldest endtime first, comparing the stored text values.
		Cursor cursor = db.query("sportsdata", null, "name=?",
				new String[] { uid }, null, null, "endtime asc");
		String id = null;
		String name = null;
		String starttime = null;
		String endtime = null;
		String mileage = null;
		String haoshi = null;
		String average = null;
		String maxspeed = null;
		String zhifang = null;
		String reliang = null;
		String stoptime = null;
		String peisu = null;
		String aid = null;
		String isupload = null;
		String heiba = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
			name = cursor.getString(cursor.getColumnIndex("name"));

			starttime = cursor.getString(cursor.getColumnIndex("starttime"));
			endtime = cursor.getString(cursor.getColumnIndex("endtime"));
			mileage = cursor.getString(cursor.getColumnIndex("mileage"));
			haoshi = cursor.getString(cursor.getColumnIndex("haoshi"));
			average = cursor.getString(cursor.getColumnIndex("average"));
			maxspeed = cursor.getString(cursor.getColumnIndex("maxspeed"));
			zhifang = cursor.getString(cursor.getColumnIndex("zhifang"));
			reliang = cursor.getString(cursor.getColumnIndex("reliang"));
			stoptime = cursor.getString(cursor.getColumnIndex("stoptime"));
			peisu = cursor.getString(cursor.getColumnIndex("peisu"));
			aid = cursor.getString(cursor.getColumnIndex("aid"));
			isupload = cursor.getString(cursor.getColumnIndex("isupload"));
			heiba = cursor.getString(cursor.getColumnIndex("heiba"));

			dataBean = new SportsDataBean(id, name, starttime, endtime,
					mileage, haoshi, average, maxspeed, stoptime, zhifang,
					reliang, peisu, aid, isupload, heiba);
			list.add(dataBean);
		}
		cursor.close();
		return list;
	}

	/** 获取未提交的运动数据 **/
	public List<SportsDataBean> getNotUploadSportsData(String uid) {
		SportsDataBean dataBean;
		List<SportsDataBean> list = new ArrayList<SportsDataBean>();

		// Only rows not yet uploaded (isupload "0") for this user, with the highest id first.
		Cursor cursor = db.query("sportsdata", null,
				"isupload = ? and name= ? ", new String[] { "0", uid }, null,
				null, "id desc");
		String id = null;
		String name = null;
		String starttime = null;
		String endtime = null;
		String mileage = null;
		String haoshi = null;
		String average = null;
		String maxspeed = null;
		String zhifang = null;
		String reliang = null;
		String stoptime = null;
		String peisu = null;
		String aid = null;
		String isupload = null;
		String heiba = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
			name = cursor.getString(cursor.getColumnIndex("name"));

			starttime = cursor.getString(cursor.getColumnIndex("starttime"));
			endtime = cursor.getString(cursor.getColumnIndex("endtime"));
			mileage = cursor.getString(cursor.getColumnIndex("mileage"));
			haoshi = cursor.getString(cursor.getColumnIndex("haoshi"));
			average = cursor.getString(cursor.getColumnIndex("average"));
			maxspeed = cursor.getString(cursor.getColumnIndex("maxspeed"));
			zhifang = cursor.getString(cursor.getColumnIndex("zhifang"));
			reliang = cursor.getString(cursor.getColumnIndex("reliang"));
			stoptime = cursor.getString(cursor.getColumnIndex("stoptime"));
			peisu = cursor.getString(cursor.getColumnIndex("peisu"));
			aid = cursor.getString(cursor.getColumnIndex("aid"));
			isupload = cursor.getString(cursor.getColumnIndex("isupload"));
			heiba = cursor.getString(cursor.getColumnIndex("heiba"));

			dataBean = new SportsDataBean(id, name, starttime, endtime,
					mileage, haoshi, average, maxspeed, stoptime, zhifang,
					reliang, peisu, aid, isupload, heiba);
			list.add(dataBean);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据id获取运动数据
	 * 
	 * @param uid
	 * @param did
	 * @return
	 */
	public SportsDataBean getSportsDataById(String uid, String did) {
		SportsDataBean dataBean;
		List<SportsDataBean> list = new ArrayList<SportsDataBean>();

		// Needs both the id and the owning uid to match.
		String sql = "select * from sportsdata where id =? and name = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(did), String.valueOf(uid) });
		String id = null;
		String name = null;
		String starttime = null;
		String endtime = null;
		String mileage = null;
		String haoshi = null;
		String average = null;
		String maxspeed = null;
		String zhifang = null;
		String reliang = null;
		String stoptime = null;
		String peisu = null;
		String aid = null;
		String isupload = null;
		String heiba = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("id"));
			name = cursor.getString(cursor.getColumnIndex("name"));

			starttime = cursor.getString(cursor.getColumnIndex("starttime"));
			endtime = cursor.getString(cursor.getColumnIndex("endtime"));
			mileage = cursor.getString(cursor.getColumnIndex("mileage"));
			haoshi = cursor.getString(cursor.getColumnIndex("haoshi"));
			average = cursor.getString(cursor.getColumnIndex("average"));
			maxspeed = cursor.getString(cursor.getColumnIndex("maxspeed"));
			zhifang = cursor.getString(cursor.getColumnIndex("zhifang"));
			reliang = cursor.getString(cursor.getColumnIndex("reliang"));
			stoptime = cursor.getString(cursor.getColumnIndex("stoptime"));
			peisu = cursor.getString(cursor.getColumnIndex("peisu"));
			aid = cursor.getString(cursor.getColumnIndex("aid"));
			isupload = cursor.getString(cursor.getColumnIndex("isupload"));
			heiba = cursor.getString(cursor.getColumnIndex("heiba"));

			dataBean = new SportsDataBean(id, name, starttime, endtime,
					mileage, haoshi, average, maxspeed, stoptime, zhifang,
					reliang, peisu, aid, isupload, heiba);
			list.add(dataBean);
		}
		cursor.close();
		// Only the first matching row is returned, or null when there is none, even though every
		// match is read into the list.
		return list.size() == 0 ? null : list.get(0);
	}

	/** 更新未登录数据 更新 为已登录用户 **/
	public void updateNullData(String uid) {
		// Rows whose name is the literal '001' are handed over to uid. Any other name is left
		// unchanged.
		String sql = "update sportsdata set name = ? where name = '001'";
		db.execSQL(sql, new Object[] { String.valueOf(uid) });
	}

	/** 更新未登录轨迹点 **/
	public void updateNullDetailData(String uid) {
		// Does the same for track points, matching on the uid column of sportsdataDetail.
		String sql = "update sportsdataDetail set uid = ? where uid = '001'";
		db.execSQL(sql, new Object[] { String.valueOf(uid) });
	}

	/** 获取用户总耗时时间 **/
	public int getTotalHaoShi(boolean flag, String uid) {
		String sum_dbString = "select sum(haoshi) from sportsdata where name = ?";
		if (flag) {
			// With flag set, the sum covers only rows not yet uploaded. The query then reads
			// "select sum(haoshi) from sportsdata where name = ? and isupload = '0'".
			sum_dbString = sum_dbString + " and isupload = '0'";
		}
		Cursor cur = db.rawQuery(sum_dbString,
				new String[] { String.valueOf(uid) });
		int totalHaoshi = 0;
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					// sum returns exactly one row, so this loop body runs once. getInt drops any
					// fraction from the total.
					totalHaoshi = cur.getInt(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}
		return totalHaoshi;
	}

	/** 获取用户总里程 **/
	public String getTotalMileage(boolean flag, String uid) {
		String sum_dbString = "select sum(mileage) from sportsdata where name = ?";

		if (flag) {
			sum_dbString = sum_dbString + " and isupload = '0'";
		}
		// "##0.00" keeps at least one integer digit and exactly two decimals. For example, rows
		// "12.3" and "3.2" sum to 15.5 and are shown as "15.50".
		DecimalFormat df = new DecimalFormat("##0.00");
		Cursor cur = db.rawQuery(sum_dbString,
				new String[] { String.valueOf(uid) });
		String str_licheng = "";
		double totalMileage = 0.00;
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					totalMileage = cur.getDouble(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		// A zero total is returned as "0.0", with one decimal, rather than the "0.00" the
		// formatter would give.
		if (totalMileage == 0) {
			str_licheng = "0.0";
		} else {

			str_licheng = df.format(totalMileage);
		}

		return str_licheng;
	}

	/** 获取用户总置方 **/
	public String getTotalZhiFang() {
		// No name filter is applied, so this total spans every user's rows.
		String sum_dbString = "select sum(zhifang) from sportsdata";
		DecimalFormat df = new DecimalFormat("##0.0");
		Cursor cur = db.rawQuery(sum_dbString, null);
		String totalZhiFang = "0.0";
		String str_zhifang = "";
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					totalZhiFang = cur.getString(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		// A NULL sum comes back from getString as null, which TextUtils.isEmpty also catches. Both
		// that case and "0.0" return "0.0".
		if (TextUtils.isEmpty(totalZhiFang) || totalZhiFang.equals("0.0")) {
			str_zhifang = "0.0";
		} else {

			// Any other sum is parsed and shown with one decimal. For example, "45.27" becomes
			// "45.3".
			str_zhifang = df.format(Double.parseDouble(totalZhiFang));
		}
		return str_zhifang;
	}

	/** 获取用户总热量 **/
	public String getTotalReLiang() {
		// Also spans every user's rows, since there is no name filter.
		String sum_dbString = "select sum(reliang) from sportsdata";
		DecimalFormat df = new DecimalFormat("##0.0");
		Cursor cur = db.rawQuery(sum_dbString, null);
		double totalReLiang = 0.0;
		String str_reLiang = "";
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					totalReLiang = cur.getDouble(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		if (totalReLiang == 0) {
			str_reLiang = "0.0";
		} else {

			str_reLiang = df.format(totalReLiang);
		}

		return str_reLiang;
	}

	/** 获取用户 最大速度 **/
	public String getMaxSpeed() {
		// The maximum is taken across every user's rows.
		String sum_dbString = "select max(maxspeed) from sportsdata";
		DecimalFormat df = new DecimalFormat("##0.0");
		Cursor cur = db.rawQuery(sum_dbString, null);
		double maxSpeed = 0.0;
		String str_maxspeed = "";
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					maxSpeed = cur.getDouble(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		if (maxSpeed == 0) {
			str_maxspeed = "0.0";
		} else {

			str_maxspeed = df.format(maxSpeed);
		}
		return str_maxspeed;
	}

	/** 获取用户 平均速度 **/
	public String getAvgSpeed(String uid) {
		// The average spans only the rows owned by uid.
		String sum_dbString = "select avg(average) from sportsdata where name = ?";
		DecimalFormat df = new DecimalFormat("##0.0");
		Cursor cur = db.rawQuery(sum_dbString,
				new String[] { String.valueOf(uid) });
		String avgSpeed = "0.0";
		String str_maxspeed = "";
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					// avg returns one row. It holds NULL when this uid has no rows, so avgSpeed
					// becomes null here.
					avgSpeed = cur.getString(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		// The null from an empty average lands here and is shown as "0.0".
		if (TextUtils.isEmpty(avgSpeed)) {
			str_maxspeed = "0.0";
		} else {
			// Rounded to one decimal. For example, rows 20.0 and 25.5 average 22.75, which is
			// shown as "22.8".
			double lon = Double.parseDouble(avgSpeed);
			str_maxspeed = df.format(lon);
		}
		return str_maxspeed;
	}

	/** 获取用户 开始时间 **/
	public String getStartDate() {
		// Takes the smallest starttime text across all users. min always yields one row, so on an
		// empty table the result is null rather than "".
		String sum_dbString = "select min(starttime) from sportsdata";
		Cursor cur = db.rawQuery(sum_dbString, null);
		String str_startDate = "";
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					str_startDate = cur.getString(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return str_startDate;
	}

	/** 获取用户 结束时间 **/
	public String getEndDate() {
		// Takes the largest endtime text across all users. An empty table yields null, as in
		// getStartDate.
		String sum_dbString = "select max(endtime) from sportsdata";
		Cursor cur = db.rawQuery(sum_dbString, null);
		String str_endDate = "";
		if (cur != null) {
			if (cur.moveToFirst()) {
				do {
					str_endDate = cur.getString(0);
				} while (cur.moveToNext());
			}
			cur.close();
		}

		return str_endDate;
	}

	// 获取用户手机号
	public String getUserPhone() {
		String userphone = "";
		Cursor cursor = db.query("user", null, null, null,
				null, null, null);
		// Walks every row, so if more than one exists the last row's phone wins. An empty table
		// returns "".
		while (cursor.moveToNext()) {

			userphone = cursor.getString(cursor.getColumnIndex("phone"));

		}
		cursor.close();
		return userphone;
	}

	/**
	 * 存储运动轨迹数据
	 * 
	 * @param sportDetail
	 * @return
	 */
	public boolean saveSportDtail(SportDetail sportDetail) {
		boolean result = false;
		// A null detail returns false and writes nothing.
		if (sportDetail != null) {
			ContentValues values = new ContentValues();

			values.put("did", sportDetail.getDid());
			values.put("uid", sportDetail.getUid());
			values.put("speed", sportDetail.getSpeed());
			values.put("alt", sportDetail.getAlt());
			values.put("temp1", sportDetail.getTemp1());
			values.put("temp2", sportDetail.getTemp2());
			values.put("temp3", sportDetail.getTemp3());
			values.put("temp4", sportDetail.getTemp4());
			values.put("temp5", sportDetail.getTemp5());
			values.put("isupLoad", sportDetail.getIsupLoad());
			values.put("latitude", sportDetail.getLat());
			values.put("longitude", sportDetail.getLon());

			int res = (int) db.insert("sportsdataDetail", null,
					values);
			if (res > 0)
				result = true;
		}
		return result;

	}

	/** 查询是否存在数据 **/
	public boolean isExit(String type, String startTime) {
		// Becomes true if at least one row matches all three columns.
		boolean b = false;
		// Matches the current Privibex_constant.uid. The did column is compared with startTime.
		Cursor cursor = db.query("sportsdataDetail", null,
				"temp4 = ? and uid = ? and did = ?", new String[] { type,
						Privibex_constant.uid, startTime }, null, null, null);
		while (cursor.moveToNext()) {
			b = true;
		}
		cursor.close();
		return b;
	}

	/**
	 * 根据运动type删除运动轨迹数据
	 * 
	 * @param type
	 * @param startTime
	 * @return
	 */
	public boolean delSportsDetailById(String type, String startTime) {
		// Scoped to the current Privibex_constant.uid, like isExit.
		return db.delete("sportsdataDetail",
				"temp4=? and uid = ? and did = ?", new String[] { type,
						Privibex_constant.uid, startTime }) > 0;
	}

	/**
	 * 根据开始时间删除轨迹数据
	 * 
	 * @param startTime
	 * @return
	 */
	public boolean delSportsDetailById(String startTime) {
		// Unlike the three-argument overload, rows are removed whatever their temp4 value is. Only
		// the current user's rows for this did are touched.
		return db.delete("sportsdataDetail",
				"uid = ? and did = ?", new String[] {Privibex_constant.uid, startTime}) > 0;
	}

	/**
	 * 缓存数据
	 * 
	 * @param sportsDatail
	 */
	public void saveSportDtail(List<SportDetail> sportsDatail) {
		SportDetail sportLatLonDto;
		// A null list does nothing.
		if (sportsDatail != null) {
			int size = sportsDatail.size();
			try {
				// All rows go in under one transaction. One failed insert rolls back the whole
				// batch.
				db.beginTransaction();
				for (int i = 0; i < size; i++) {

					sportLatLonDto = sportsDatail.get(i);

					String sql = "insert into sportsdataDetail"
							+ "(did,uid,speed,alt, temp1,temp2,temp3,temp4,temp5,isupLoad,latitude,longitude)values (?,?,?,?,?,?,?,?,?,?,?,?) ";
					// Each field is bound as text through String.valueOf. The placeholder order
					// must match the column list in the statement above.
					db.execSQL(sql, new Object[] {
							String.valueOf(sportLatLonDto.getDid()),
							String.valueOf(sportLatLonDto.getUid()),
							String.valueOf(sportLatLonDto.getSpeed()),
							String.valueOf(sportLatLonDto.getAlt()),
							String.valueOf(sportLatLonDto.getTemp1()),
							String.valueOf(sportLatLonDto.getTemp2()),
							String.valueOf(sportLatLonDto.getTemp3()),
							String.valueOf(sportLatLonDto.getTemp4()),
							String.valueOf(sportLatLonDto.getTemp5()),
							String.valueOf(sportLatLonDto.getIsupLoad()),
							String.valueOf(sportLatLonDto.getLat()),
							String.valueOf(sportLatLonDto.getLon()) });
				}
				// Marks the batch for commit only after the last row has been inserted.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
					db.close();
				}
			}
		}
	}

	/**
	 * 根据运动Id获取运动轨迹点数据
	 * 
	 * @param did
	 * @param uid
	 * @return
	 */
	public List<SportDetail> getSportsDetailById(String did, String uid) {
		SportDetail sportDetail;
		List<SportDetail> list = new ArrayList<SportDetail>();

		// No ORDER BY is given, so the points come back in whatever order SQLite returns them.
		String sql = "select * from sportsdataDetail where did =? and uid = ?";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(did), String.valueOf(uid) });
		String id = null;
		String userId = null;
		String speed = null;
		String alt = null;
		String temp1 = null;
		String temp2 = null;
		String temp3 = null;
		String temp4 = null;
		String temp5 = null;
		String isupLoad = null;
		String lat = null;
		String lon = null;

		while (cursor.moveToNext()) {
			// The local named id holds the did column. It fills the did slot of the SportDetail
			// constructor, whose argument order starts with lat and lon.
			id = cursor.getString(cursor.getColumnIndex("did"));
			userId = cursor.getString(cursor.getColumnIndex("uid"));
			speed = cursor.getString(cursor.getColumnIndex("speed"));
			alt = cursor.getString(cursor.getColumnIndex("alt"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			temp3 = cursor.getString(cursor.getColumnIndex("temp3"));
			temp4 = cursor.getString(cursor.getColumnIndex("temp4"));
			temp5 = cursor.getString(cursor.getColumnIndex("temp5"));
			isupLoad = cursor.getString(cursor.getColumnIndex("isupLoad"));
			lat = cursor.getString(cursor.getColumnIndex("latitude"));
			lon = cursor.getString(cursor.getColumnIndex("longitude"));

			sportDetail = new SportDetail(lat, lon, speed, alt, userId, id,
					temp1, temp2, temp3, temp4, temp5, isupLoad);
			list.add(sportDetail);
		}
		cursor.close();
		return list;
	}

	/**
	 * 获取运动最后一个轨迹点数据
	 * 
	 * @param did
	 * @param uid
	 * @return
	 */
	public SportDetail getSportsDetailByTemp1(String did, String uid) {
		// Stays null when no point matches.
		SportDetail sportDetail =null;

		// The subquery finds the largest id among this record's points, so at most one row comes
		// back.
		String sql = "select * from sportsdataDetail where did =? and uid = ?"
				+ " and id = (select max(id) from sportsdataDetail where did =? and uid = ?)";
		
		
		// Four placeholders need the did and uid pair twice, in the same order as they appear in
		// the statement.
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(did),
				String.valueOf(uid), String.valueOf(did), String.valueOf(uid) });
		String id = null;
		String userId = null;
		String speed = null;
		String alt = null;
		String temp1 = null;
		String temp2 = null;
		String temp3 = null;
		String temp4 = null;
		String temp5 = null;
		String isupLoad = null;
		String lat = null;
		String lon = null;

		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("did"));
			userId = cursor.getString(cursor.getColumnIndex("uid"));
			speed = cursor.getString(cursor.getColumnIndex("speed"));
			alt = cursor.getString(cursor.getColumnIndex("alt"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			temp3 = cursor.getString(cursor.getColumnIndex("temp3"));
			temp4 = cursor.getString(cursor.getColumnIndex("temp4"));
			temp5 = cursor.getString(cursor.getColumnIndex("temp5"));
			isupLoad = cursor.getString(cursor.getColumnIndex("isupLoad"));
			lat = cursor.getString(cursor.getColumnIndex("latitude"));
			lon = cursor.getString(cursor.getColumnIndex("longitude"));

			sportDetail = new SportDetail(lat, lon, speed, alt, userId, id,
					temp1, temp2, temp3, temp4, temp5, isupLoad);
		}
		cursor.close();
		return sportDetail;
	}

	/**
	 * 根据运动Id获取海拔不为0且非图片的轨迹点数据
	 * 
	 * @param did
	 * @param uid
	 * @param isPic
	 * @return
	 */
	public List<SportDetail> getSportsDetailByIds(String did, String uid,
			String isPic) {
		SportDetail sportDetail;
		List<SportDetail> list = new ArrayList<SportDetail>();

		// Keeps points whose alt is not '0' and whose temp2 is the empty string. Rows with NULL in
		// either column are also dropped, because comparisons with NULL are never true in SQL.
		String sql = "select * from sportsdataDetail where did =? and uid = ? "
				+ " and alt != '0' and temp2 =''";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(did), String.valueOf(uid) });
		String id = null;
		String userId = null;
		String speed = null;
		String alt = null;
		String temp1 = null;
		String temp2 = null;
		String temp3 = null;
		String temp4 = null;
		String temp5 = null;
		String isupLoad = null;
		String lat = null;
		String lon = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("did"));
			userId = cursor.getString(cursor.getColumnIndex("uid"));
			speed = cursor.getString(cursor.getColumnIndex("speed"));
			alt = cursor.getString(cursor.getColumnIndex("alt"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			temp3 = cursor.getString(cursor.getColumnIndex("temp3"));
			temp4 = cursor.getString(cursor.getColumnIndex("temp4"));
			temp5 = cursor.getString(cursor.getColumnIndex("temp5"));
			isupLoad = cursor.getString(cursor.getColumnIndex("isupLoad"));
			lat = cursor.getString(cursor.getColumnIndex("latitude"));
			lon = cursor.getString(cursor.getColumnIndex("longitude"));
			sportDetail = new SportDetail(lat, lon, speed, alt, userId, id,
					temp1, temp2, temp3, temp4, temp5, isupLoad);
			list.add(sportDetail);
		}
		cursor.close();
		return list;
	}

	/**
	 * 更新运动轨迹数据上传状态
	 * 
	 * @param date
	 */
	public void updateSportDatail(String date) {
		// Matches temp4 against date, not did, and only for the current uid. SQLite column names
		// are case-insensitive, so isupload here names the isupLoad column.
		String sql = "update sportsdataDetail set isupload = '1' where uid = ? and temp4 = ?";
		db.execSQL(sql, new Object[] { String.valueOf(Privibex_constant.uid),
				String.valueOf(date) });

	}

	/**
	 * Returns only the points of one record whose temp2 is '1', in no set order. These are rows
	 * that getSportsDetailByIds leaves out, since it asks for temp2 ''.
	 */
	public List<SportDetail> getSportsDetailPic(String did, String uid) {
		SportDetail sportDetail;
		List<SportDetail> list = new ArrayList<SportDetail>();
		String sql = "select * from sportsdataDetail where did = ? and uid = ? and temp2 = '1'";
		Cursor cursor = db.rawQuery(sql,
				new String[] { String.valueOf(did), String.valueOf(uid) });

		String id = null;
		String userId = null;
		String speed = null;
		String alt = null;
		String temp1 = null;
		String temp2 = null;
		String temp3 = null;
		String temp4 = null;
		String temp5 = null;
		String isupLoad = null;
		String lat = null;
		String lon = null;
		while (cursor.moveToNext()) {
			id = cursor.getString(cursor.getColumnIndex("did"));
			userId = cursor.getString(cursor.getColumnIndex("uid"));
			speed = cursor.getString(cursor.getColumnIndex("speed"));
			alt = cursor.getString(cursor.getColumnIndex("alt"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			temp3 = cursor.getString(cursor.getColumnIndex("temp3"));
			temp4 = cursor.getString(cursor.getColumnIndex("temp4"));
			temp5 = cursor.getString(cursor.getColumnIndex("temp5"));
			isupLoad = cursor.getString(cursor.getColumnIndex("isupLoad"));
			lat = cursor.getString(cursor.getColumnIndex("latitude"));
			lon = cursor.getString(cursor.getColumnIndex("longitude"));
			sportDetail = new SportDetail(lat, lon, speed, alt, userId, id,
					temp1, temp2, temp3, temp4, temp5, isupLoad);
			list.add(sportDetail);
		}
		cursor.close();
		return list;
	}

	/**
	 * Runs each statement in array order with no transaction. Statements that ran before a failure
	 * stay applied, and the ones after it are skipped.
	 */
	public void update(String[] sql) {
		try {
			for (int i = 0; i < sql.length; i++) {
				db.execSQL(sql[i]);
			}
		} catch (Exception e) {
			e.printStackTrace();

			if (db != null) {
				db.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * Behaves the same as the array version, running the statements in list order.
	 */
	public void update(List<String> sqls) {
		try {
			for (String sql : sqls) {
				db.execSQL(sql);
			}
		} catch (Exception e) {
			e.printStackTrace();

			if (db != null) {
				db.close();
			}
		} finally {
			if (db != null) {
				db.close();
			}
		}
	}

	/**
	 * data查询
	 * 
	 * @param sql
	 * @param args
	 * @return
	 */
	public Cursor query(String sql, String[] args) {
		Cursor cur = null;
		try {
			db.beginTransaction();
			// Stays null if rawQuery throws, so callers must check the returned cursor for null.
			cur = db.rawQuery(sql, args);
			db.setTransactionSuccessful();
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (db != null) {
				db.endTransaction();
				db.close();
			}
		}
		return cur;
	}

	/**
	 * 数据查询
	 * 
	 * @param sql
	 * @return List<HashMap<String, String>>
	 */
	public List<HashMap<String, String>> query(String sql) {
		Cursor cur = null;
		List<HashMap<String, String>> list = new ArrayList<HashMap<String, String>>(
				0);
		HashMap<String, String> map;
		try {
			cur = db.rawQuery(sql, null);
			// On an empty result, moveToFirst leaves the cursor after the last row, so the loop is
			// skipped and the list stays empty.
			cur.moveToFirst();
			String[] columnNames = cur.getColumnNames();
			while (!cur.isAfterLast()) {
				map = new HashMap<String, String>();
				// Each row becomes a map from column name to its text value. A SQL NULL is stored
				// as a null value.
				for (String columnName : columnNames) {
					map.put(columnName,
							cur.getString(cur.getColumnIndex(columnName)));
				}
				list.add(map);
				cur.moveToNext();
			}
			return list;
		} catch (Exception e) {
			// The SQL text is used as the log tag. The same list object is returned, so any rows
			// added before the failure remain in it.
			Log.e(sql, e.toString());
			if (db != null) {
				db.close();
			}
			if (cur != null)
				cur.close();
			return list;
		} finally {
			if (db != null) {
				db.close();
			}
			if (cur != null)
				cur.close();
		}
	}

	/**
	 * 存储路书数据
	 * 
	 * @param luShuBean
	 * @return
	 */
	public boolean saveBookRoadDetail(LuShuBean luShuBean) {
		boolean result = false;
		if (luShuBean != null) {
			ContentValues values = new ContentValues();
			
			values.put("rid", luShuBean.getRid());
			values.put("uid", luShuBean.getUid());
			values.put("name", luShuBean.getName());
			values.put("type", luShuBean.getType());
			values.put("ispublish", luShuBean.getIspublish());
			values.put("date", luShuBean.getDate());
			// The bean's route info is stored in the routeinfos column, and getHead_path is stored
			// in headPath.
			values.put("routeinfos", luShuBean.getRouteinfo());
			values.put("path", luShuBean.getPath());
			values.put("headPath", luShuBean.getHead_path());
			values.put("userName", luShuBean.getUserName());
			values.put("ispub", luShuBean.getIspub());
			values.put("looks", luShuBean.getLooks());
			values.put("zans", luShuBean.getZans());
			values.put("downs", luShuBean.getDowns());
			values.put("collects", luShuBean.getCollects());
			values.put("imgpathweb", luShuBean.getImgpathweb());
			values.put("imgisover", luShuBean.getImgisover());
			values.put("temp1", luShuBean.getTemp1());
			values.put("temp2", luShuBean.getTemp2());
			values.put("downCode", luShuBean.getDownCode());
			values.put("shareUrl", luShuBean.getShareUrl());
			values.put("editUser", luShuBean.getEditUser());
			values.put("editTime", luShuBean.getEditTime());
			values.put("isdown", luShuBean.getIsdown());
			values.put("ispraise", luShuBean.getIspraise());
			values.put("isconact", luShuBean.getIsconact());

			int res = (int) db
					.insert("bookRoadDetail", null, values);
			if (res > 0)
				result = true;
		}
		return result;
	}

	/**
	 * 根据用户Id获取路书列表，useRid对应的路书排在首位
	 * 
	 * @param idPub
	 * @param uid
	 * @param title
	 * @param useRid
	 * @param pagesize
	 * @return
	 */
	public List<LuShuBean> getBookRoadDetailsById(int idPub, String uid,
			String title, String useRid, int pagesize) {
		LuShuBean dataBean;
		List<LuShuBean> list = new ArrayList<LuShuBean>();

		List<String> args = new ArrayList<String>();
		// Rows whose temp2 is '3' are left out, and so are rows whose temp2 is NULL, because !=
		// never matches NULL.
		String sql = "select * from bookRoadDetail where uid = ? and temp2 != '3'"; 
		args.add(String.valueOf(uid));

		// idPub 1 adds ispublish = 1 and idPub 2 adds ispublish = '0'. Any other value adds no
		// publish filter.
		if (idPub == 1) {
			sql = sql + " and ispublish = " + idPub;
		}
		if (idPub == 2) {
			sql = sql + " and ispublish = '0'";
		}
		if (!TextUtils.isEmpty(title)) {
			sql = sql + " and name like ?";
			// The title is bound as an argument, not spliced into the SQL. For example, "lake"
			// becomes the pattern "%lake%".
			args.add("%" + title + "%");
		}
		sql = sql + " order by date desc";

		// A pagesize of 0 means no limit. With idPub 2, a title and pagesize 10, the statement
		// ends "and ispublish = '0' and name like ? order by date desc limit 0,10", with args
		// [uid, "%lake%"].
		if (pagesize != 0) {
			sql = sql + " limit 0," + pagesize;
		}

		// The argument array follows the order in which placeholders were appended: uid first,
		// then the title pattern if one was added.
		Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));

		String rid = null;
		String userId = null;
		String head_path = null;
		String userName = null;
		String type = null;
		String ispublish = null;
		String ispub = null;
		String looks = null;
		String zans = null;
		String collects = null;
		String downs = null;
		String date = null;
		String routeinfos = null;
		String name1 = null;
		String path = null;
		String imgpathweb = null;
		String imgisover = null;
		String temp1 = null;
		String temp2 = null;
		String downCode = null;
		String shareUrl = null;
		String editUser = null;
		String editTime = null;
		String isdown = null;
		String ispraise = null;
		String isconact = null;
		while (cursor.moveToNext()) {
			rid = cursor.getString(cursor.getColumnIndex("rid"));
			userId = cursor.getString(cursor.getColumnIndex("uid"));
			name1 = cursor.getString(cursor.getColumnIndex("name"));
			type = cursor.getString(cursor.getColumnIndex("type"));
			ispublish = cursor.getString(cursor.getColumnIndex("ispublish"));
			date = cursor.getString(cursor.getColumnIndex("date"));
			// List entries carry an empty route string; the full value is read per record through
			// getBookRoadAllLoucsById or getBookRoadDetailById.
			routeinfos = ""; 
			path = cursor.getString(cursor.getColumnIndex("path"));
			imgpathweb = cursor.getString(cursor.getColumnIndex("imgpathweb"));
			imgisover = cursor.getString(cursor.getColumnIndex("imgisover"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			head_path = cursor.getString(cursor.getColumnIndex("headPath"));
			userName = cursor.getString(cursor.getColumnIndex("userName"));
			ispub = cursor.getString(cursor.getColumnIndex("ispub"));
			looks = cursor.getString(cursor.getColumnIndex("looks"));
			zans = cursor.getString(cursor.getColumnIndex("zans"));
			collects = cursor.getString(cursor.getColumnIndex("collects"));
			downs = cursor.getString(cursor.getColumnIndex("downs"));
			downCode = cursor.getString(cursor.getColumnIndex("downCode"));
			shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
			editUser = cursor.getString(cursor.getColumnIndex("editUser"));
			editTime = cursor.getString(cursor.getColumnIndex("editTime"));
			isdown = cursor.getString(cursor.getColumnIndex("isdown"));
			ispraise = cursor.getString(cursor.getColumnIndex("ispraise"));
			isconact = cursor.getString(cursor.getColumnIndex("isconact"));

			dataBean = new LuShuBean(rid, userId, head_path, userName, type,
					ispublish, ispub, looks, zans, collects, downs, name1,
					date, path, imgpathweb, imgisover, temp1, temp2,
					routeinfos, downCode, shareUrl, editUser, editTime, isdown,
					ispraise, isconact);
			// A row whose rid equals useRid is moved to the front, and the rest keep their date
			// order. If several rows match, each later match is inserted at index 0, so the last
			// one read ends up first.
			if (!TextUtils.isEmpty(useRid)) {
				if (useRid.equals(rid)) {
					list.add(0, dataBean);
				} else {
					list.add(dataBean);
				}
			} else {
				list.add(dataBean);
			}

		}
		cursor.close();
		return list;
	}

	/**
	 * 根据路书单条Id获取路书信息
	 * 
	 * @param rids
	 * @param uid
	 * @return
	 */
	public LuShuBean getBookRoadDetailById(String rids, String uid) {  
		LuShuBean dataBean = null;
		// Rows are selected by rid alone.
		String sql = "select * from bookRoadDetail where  rid = ?";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(rids) });

		String rid = null;
		String userId = null;
		String head_path = null;
		String userName = null;
		String type = null;
		String ispublish = null;
		String ispub = null;
		String looks = null;
		String zans = null;
		String collects = null;
		String downs = null;
		String date = null;
		String routeinfos = null;
		String name = null;
		String path = null;
		String imgpathweb = null;
		String imgisover = null;
		String temp1 = null;
		String temp2 = null;
		String downCode = null;
		String shareUrl = null;

		String editUser = null;
		String editTime = null;

		String isdown = null;
		String ispraise = null;
		String isconact = null;
 
		// If several rows share the rid, the last one read wins. No match returns null.
		while (cursor.moveToNext()) {
			rid = cursor.getString(cursor.getColumnIndex("rid"));
			userId = cursor.getString(cursor.getColumnIndex("uid"));
			name = cursor.getString(cursor.getColumnIndex("name"));
			type = cursor.getString(cursor.getColumnIndex("type"));
			ispublish = cursor.getString(cursor.getColumnIndex("ispublish"));
			date = cursor.getString(cursor.getColumnIndex("date"));
			// Unlike the list method, the stored route text is loaded here.
			routeinfos = cursor.getString(cursor.getColumnIndex("routeinfos"));
			path = cursor.getString(cursor.getColumnIndex("path"));
			imgpathweb = cursor.getString(cursor.getColumnIndex("imgpathweb"));
			imgisover = cursor.getString(cursor.getColumnIndex("imgisover"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			head_path = cursor.getString(cursor.getColumnIndex("headPath"));
			userName = cursor.getString(cursor.getColumnIndex("userName"));
			ispub = cursor.getString(cursor.getColumnIndex("ispub"));
			looks = cursor.getString(cursor.getColumnIndex("looks"));
			zans = cursor.getString(cursor.getColumnIndex("zans"));
			collects = cursor.getString(cursor.getColumnIndex("collects"));
			downs = cursor.getString(cursor.getColumnIndex("downs"));
			downCode = cursor.getString(cursor.getColumnIndex("downCode"));
			shareUrl = cursor.getString(cursor.getColumnIndex("shareUrl"));
			editUser = cursor.getString(cursor.getColumnIndex("editUser"));
			editTime = cursor.getString(cursor.getColumnIndex("editTime"));
			isdown = cursor.getString(cursor.getColumnIndex("isdown"));
			ispraise = cursor.getString(cursor.getColumnIndex("ispraise"));
			isconact = cursor.getString(cursor.getColumnIndex("isconact"));
			dataBean = new LuShuBean(rid, userId, head_path, userName, type,
					ispublish, ispub, looks, zans, collects, downs, name, date,
					path, imgpathweb, imgisover, temp1, temp2, routeinfos,
					downCode, shareUrl, editUser, editTime, isdown, ispraise,
					isconact);
		}
		cursor.close();

		return dataBean;
	}
	
	/** 获取路书的全部路线信息 **/
	public String getBookRoadAllLoucsById(String rids, String uid) { 
 
		// Returns "" when no row has this rid. If the column holds NULL, the result is null.
		String routeinfos = "";
		String sql = "select routeinfos from bookRoadDetail where  rid = ?";
		
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(rids) });
		 
		while (cursor.moveToNext()) {  
			routeinfos = cursor.getString(cursor.getColumnIndex("routeinfos")); 
		}
		cursor.close();

		return routeinfos;
	}

	/**
	 * 查询路书是否存在
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public boolean isBookRoadExit(String rid, String uid) {
		boolean isExit = false;
		Cursor cursor = db.query("bookRoadDetail", null,
				"uid = ? and rid = ?", new String[] { uid, rid }, null, null,
				null);
		// Any single matching row makes the result true.
		while (cursor.moveToNext()) {
			isExit = true;
		}
		cursor.close();
		return isExit;

	}

	/**
	 * 根据路书id删除路书数据
	 * 
	 * @param rid
	 * @param uid
	 * @return
	 */
	public boolean delBookRoadByid(String rid, String uid) {
		// Both the uid and the rid must match for a row to be removed.
		return db.delete("bookRoadDetail", "uid = ? and rid = ? ",
				new String[] { uid, rid }) > 0;
	}

	/**
	 * 删除type为3的离线营地
	 * 
	 * @param type
	 * @param uid
	 * @return
	 */
	public boolean delBookRoadByType(String type, String uid) {
		// Removes every row whose type is '3', across all uid values.
		return db.delete("bookRoadDetail", " type = ? ",
				new String[] { "3" }) > 0;
	}

	/**
	 * 根据用户id删除路书数据
	 * 
	 * @param uid
	 * @param isPublish
	 * @return
	 */
	public boolean delAllBookRoadByid(String uid, String isPublish) {
		// Rows with temp2 '3' are kept, and NULL temp2 rows are kept too, because != does not
		// match NULL.
		return db.delete("bookRoadDetail",
				"uid = ? and isPublish = ? and temp2 !=?", new String[] { uid,
						isPublish, "3" }) > 0;

	}

	/**
	 * 删除路书点数据
	 * 
	 * @param rid
	 * @return
	 */
	public boolean delBookRoadLocByid(String rid) {
		// Removes every route point stored under this rid.
		return db.delete("bookRoadLoc", "rid = ? ",
				new String[] { rid }) > 0;
	}

	/**
	 * 提交之后拿到  新的路书id，分享码 ，分享链接
	 * 
	 * @param rid
	 * @param uid
	 * @param newId
	 * @param ispub
	 * @param shareCode
	 * @param shareUrl
	 */
	public void updateNoUploasData(String rid, String uid, String newId,
			String ispub, String shareCode, String shareUrl) {  
		// Marks the record as published and replaces its local rid with the server-issued newId in
		// the same statement.
		String sql = "update bookRoadDetail"
				+ " set ispublish = '1',rid = ?,ispub = ?,downCode = ?,shareUrl = ?"
				+ " where uid = ? and rid = ?";
		Object[] args = new Object[] { String.valueOf(newId),
				String.valueOf(ispub), String.valueOf(shareCode),
				String.valueOf(shareUrl), String.valueOf(uid),
				String.valueOf(rid) };
		// When both the share code and the URL are empty, only ispub changes, and the rid and
		// ispublish stay as they were.
		if (TextUtils.isEmpty(shareCode)&&TextUtils.isEmpty(shareUrl)) {

			sql = "update bookRoadDetail set ispub = ? where uid = ? and rid = ?";
			args = new Object[] { String.valueOf(ispub), String.valueOf(uid),
					String.valueOf(rid) };
		}
		db.execSQL(sql, args);

	}

	/**
	 * Rekeys a route's bookRoadLoc points from the old rid to newId. Its counterpart above rekeys
	 * bookRoadDetail, and both match on the old rid, so each needs the value from before either
	 * update ran.
	 */
	public void updateNoUploasData(String rid, String newId) {
		String sql = "update bookRoadLoc set rid = ? where  rid = ?";
		db.execSQL(sql,
				new Object[] { String.valueOf(newId), String.valueOf(rid) });
	}

	/**
	 * 更新路书路书名称
	 * 
	 * @param rid
	 * @param name
	 */
	public void updateBookRoadName(String rid, String name) {
		// Matches by rid only, so every user's copy of that route is renamed.
		String sql = "update bookRoadDetail set name = ? where  rid = ?";
		db.execSQL(sql,
				new Object[] { String.valueOf(name), String.valueOf(rid) });
	}

	/**
	 * 标记路书图片已全部上传
	 * 
	 * @param rid
	 */
	public void updateNoLoadData(String rid) {
		// Sets the flag for every row with this rid.
		String sql = "update bookRoadDetail set imgisover = '1' where  rid = ?";
		db.execSQL(sql, new Object[] { String.valueOf(rid) });
	}

	/**
	 * 存储路书线数据
	 * 
	 * @param routeinfo
	 * @return
	 */
	public boolean saveBookRoadLoc(Routeinfo routeinfo) {
		boolean result = false;
		// A null route point returns false and writes nothing.
		if (routeinfo != null) {
			ContentValues values = new ContentValues();

			values.put("rid", routeinfo.getRid());
			values.put("date", routeinfo.getDate());
			values.put("latitude", routeinfo.getLatitude());
			values.put("longitude", routeinfo.getLongitude());
			values.put("position", routeinfo.getPosition());
			values.put("imgpath", routeinfo.getImgpath());
			values.put("imgpathweb", routeinfo.getImgpathweb());
			values.put("temp1", routeinfo.getTemp1());
			values.put("temp2", routeinfo.getTemp2());
			values.put("adcode", routeinfo.getAdCode());
			values.put("serialNo", routeinfo.getSerialNo());

			int res = (int) db
					.insert("bookRoadLoc", null, values);
			if (res > 0)
				result = true;
		}
		return result;

	}

	/**
	 * 缓存路书线数据
	 * 
	 * @param bookRoadLoc
	 * @param rid
	 */
	public void saveBookRoadLoc(List<Routeinfo> bookRoadLoc, String rid) {
		Routeinfo routeinfo;
		if (bookRoadLoc != null) {
			int size = bookRoadLoc.size();
			try {
				// All points go in under one transaction. A failed insert rolls back the batch.
				db.beginTransaction();
				for (int i = 0; i < size; i++) {

					routeinfo = bookRoadLoc.get(i);


					String sql = "insert into bookRoadLoc"
							+ "(rid,date,latitude,longitude, position,imgpath,imgpathweb,temp1,temp2,serialNo,adcode)values (?,?,?,?,?,?,?,?,?,?,?) ";
					// The rid argument is stored for every point in place of each Routeinfo's own
					// rid. serialNo comes before adcode in both the column list and the values.
					db.execSQL(sql, new Object[] {
							String.valueOf(rid),
							String.valueOf(routeinfo.getDate()),
							String.valueOf(routeinfo.getLatitude()),
							String.valueOf(routeinfo.getLongitude()),
							String.valueOf(routeinfo.getPosition()),
							String.valueOf(routeinfo.getImgpath()),
							String.valueOf(routeinfo.getImgpathweb()),
							String.valueOf(routeinfo.getTemp1()),
							String.valueOf(routeinfo.getTemp2()),
							String.valueOf(routeinfo.getSerialNo()),
							String.valueOf(routeinfo.getAdCode()) });
				}
				// Reached only after every point has been inserted. That is the only path that
				// commits.
				db.setTransactionSuccessful();
			} catch (Exception e) {
				e.printStackTrace();
			} finally {
				if (db != null) {
					db.endTransaction();
				}
			}
		}
	}

	/**
	 * 根据rid获取路书数据
	 * 
	 * @param rid
	 * @return
	 */
	public List<Routeinfo> getBookRoadLocById(String rid) {
		Routeinfo routeinfo;
		List<Routeinfo> list = new ArrayList<Routeinfo>();

		String sql = "select * from bookRoadLoc where rid = ?";

		// Casting serialNo to int sorts it as a number, so "10" follows "9". A plain text sort
		// would put "10" right after "1".
		sql += " order by cast(serialNo as int) asc";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(rid) });
		String rids = null;
		String date = null;
		String lat = null;
		String lon = null;
		String position = null;
		String imgpath = null;
		String imgpathweb = null;
		String temp1 = null;
		String temp2 = null;
		String seriaNo = null;
		String adcode = null;
		while (cursor.moveToNext()) {
			rids = cursor.getString(cursor.getColumnIndex("rid"));
			date = cursor.getString(cursor.getColumnIndex("date"));
			lat = cursor.getString(cursor.getColumnIndex("latitude"));
			lon = cursor.getString(cursor.getColumnIndex("longitude"));
			position = cursor.getString(cursor.getColumnIndex("position"));
			imgpath = cursor.getString(cursor.getColumnIndex("imgpath"));
			imgpathweb = cursor.getString(cursor.getColumnIndex("imgpathweb"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			seriaNo = cursor.getString(cursor.getColumnIndex("serialNo"));
			adcode = cursor.getString(cursor.getColumnIndex("adcode"));
			// The Routeinfo constructor order differs from the column order read above: image
			// paths come before lat and lon.
			routeinfo = new Routeinfo(rids, date, imgpath, imgpathweb, lat,
					lon, position, seriaNo, temp1, temp2, adcode);
			list.add(routeinfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据rid获取路书map数据
	 * 
	 * @param rid
	 * @return
	 */
	public HashMap<String, Routeinfo> getBookRoadLocsById(String rid) {
		Routeinfo routeinfo;
		HashMap<String, Routeinfo> list = new HashMap<String, Routeinfo>();

		String sql = "select * from bookRoadLoc where rid = ?";
		sql += " order by cast(serialNo as int) asc";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(rid) });
		String rids = null;
		String date = null;
		String lat = null;
		String lon = null;
		String position = null;
		String imgpath = null;
		String imgpathweb = null;
		String temp1 = null;
		String temp2 = null;
		String seriaNo = null;
		String adcode = null;
		while (cursor.moveToNext()) {
			rids = cursor.getString(cursor.getColumnIndex("rid"));
			date = cursor.getString(cursor.getColumnIndex("date"));
			lat = cursor.getString(cursor.getColumnIndex("latitude"));
			lon = cursor.getString(cursor.getColumnIndex("longitude"));
			position = cursor.getString(cursor.getColumnIndex("position"));
			imgpath = cursor.getString(cursor.getColumnIndex("imgpath"));
			imgpathweb = cursor.getString(cursor.getColumnIndex("imgpathweb"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			seriaNo = cursor.getString(cursor.getColumnIndex("serialNo"));
			adcode = cursor.getString(cursor.getColumnIndex("adcode"));
			routeinfo = new Routeinfo(rids, date, imgpath, imgpathweb, lat,
					lon, position, seriaNo, temp1, temp2, adcode);
			// A HashMap keeps no order, so the SQL sort does not decide iteration order. If two
			// rows share a serialNo, the later one replaces the earlier.
			list.put(seriaNo, routeinfo);
		}
		cursor.close();
		return list;
	}

	/**
	 * 根据rid获取路书点字符串
	 * 
	 * [0] 图片点：纬度，经度，temp1，图片名，日期，地名，serialNo =";"
	 * [1] 路线点：纬度，经度，日期，地名，serialNo，adcode =";"（终点在最后）
	 * [2] 图片路径，以","分隔
	 * [3] 起点adcode
	 * [4] 终点adcode
	 * 
	 * @param rid
	 * @return
	 */
	public String[] getBookRoadLocTypeById(String rid) {
		// Slots 3 and 4 stay null when no point has serialNo "1" or "2" respectively.
		String[] dataStr = new String[5];
		String rstrsAll = "";
		String rstrsRoad = "";
		String endPoint = "";
		StringBuilder strsAll = new StringBuilder(rstrsAll);
		StringBuilder strsRoad = new StringBuilder(rstrsRoad);

		String imgStrs = "";
		StringBuilder strsImgs = new StringBuilder(imgStrs);

		String sql = "select * from bookRoadLoc where rid = ?";
		sql += " order by cast(serialNo as int) asc";
		Cursor cursor = db.rawQuery(sql, new String[] { String.valueOf(rid) });
		String date = null;
		String lat = null;
		String lon = null;
		String position = null;
		String imgpath = null;
		String temp1 = null;
		String temp2 = null;
		String seriaNo = null;
		String adcode = null;
		while (cursor.moveToNext()) {
			date = cursor.getString(cursor.getColumnIndex("date"));
			lat = cursor.getString(cursor.getColumnIndex("latitude"));
			lon = cursor.getString(cursor.getColumnIndex("longitude"));
			position = cursor.getString(cursor.getColumnIndex("position"));
			imgpath = cursor.getString(cursor.getColumnIndex("imgpath"));
			temp1 = cursor.getString(cursor.getColumnIndex("temp1"));
			temp2 = cursor.getString(cursor.getColumnIndex("temp2"));
			seriaNo = cursor.getString(cursor.getColumnIndex("serialNo"));
			adcode = cursor.getString(cursor.getColumnIndex("adcode"));
			String rstr = "";
			// temp2 "1" marks a picture point. Every other value is treated as a route point.
			if (temp2.equals("1")) {

				// A real image path is collected in full for slot 2 and then cut down to its file
				// name, so "dir/a.jpg" becomes "a.jpg". Empty values, or values ending in "1", are
				// kept unchanged in the record.
				if (!TextUtils.isEmpty(imgpath) && !imgpath.equals("1") && !imgpath.endsWith("1")) { 
					strsImgs.append(imgpath).append(",");
					imgpath =imgpath.substring(imgpath.lastIndexOf("/")+1);   
				}
				// Picture record fields in order: lat, lon, temp1, image name, date, position,
				// serialNo, ended by ";". A null value appears as the text "null".
				rstr = lat + "," + lon + "," + temp1 + "," + imgpath + ","
						+ date + "," + position + "," + seriaNo + ";";

				strsAll.append(rstr);

			} else {
				rstr = lat + "," + lon + "," + date + "," + position + ","
						+ seriaNo + "," + adcode + ";";
				// The serialNo "2" point is held back as the end point, while serialNo "1"
				// supplies the start adcode. If several rows have "2", only the last one is kept.
				if (!seriaNo.equals("2")) {
					if (seriaNo.equals("1")) {
						dataStr[3] = adcode;
					}
					strsRoad.append(rstr);
				} else {
					endPoint = rstr;
					dataStr[4] = adcode;
				}
			}

		}

		// Appending the end point last puts it after every other route point. For example,
		// serialNo 1, 2, 3, 4 are written in the order 1;3;4;2;.
		strsRoad.append(endPoint);

		cursor.close();
		dataStr[0] = strsAll.toString();
		dataStr[1] = strsRoad.toString();
		String imgsStr = strsImgs.toString();
		if (!TextUtils.isEmpty(imgsStr)) {
			// Drops the trailing comma left by the loop, so "a.jpg,b.jpg," becomes "a.jpg,b.jpg".
			dataStr[2] = imgsStr.substring(0, imgsStr.length() - 1);
		} else {
			dataStr[2] = "";
		}

		return dataStr;
	}
}
