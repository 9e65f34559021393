/*
 * Local reads and writes for the signed-in user, that user's contacts (contact table) and
 * per-activity titles and texts (sportdesc table). User details go through DataHelper, while table
 * access goes through a DatabaseHelper owned by this object. Each table method opens the database,
 * does its work and closes the helper before returning. Contact rows are stamped with the owner
 * uid read from Privibex_constant.uid at the moment of the write.
 */
package com.privibex.mobile.db;

import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;

import com.privibex.mobile.bean.ContactBean;
import com.privibex.mobile.bean.Friend;
import com.privibex.mobile.bean.UserBean;
import com.privibex.mobile.common.Privibex_constant;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

/**
 * 当前用户、骑友（contact 表）和运动描述（sportdesc 表）的本地存取
 */
public class ContactDao {

	private Context context;
	private DatabaseHelper helper;

	public ContactDao(Context context) {
		this.context = context;
		this.helper = new DatabaseHelper(context);
	}

	public UserBean getCurrentUser() {
		return new DataHelper(context).getUserInfo();
	}

	public String getPhone() {
		return new DataHelper(context).getUserPhone();
	}

	/** 保存一个骑友 */
	public void save(ContactBean bean) {
		ContentValues values = new ContentValues();
		values.put("owner", Privibex_constant.uid);
		values.put("userId", bean.getUserId());
		values.put("name", bean.getName());
		values.put("photo", bean.getPhoto());
		values.put("privibexId", bean.getPrivibexId());
		values.put("lastMessage", bean.getLastMessage());
		values.put("messageTime", bean.getMessageTime());
		values.put("status", bean.getStatus());
		// The contact key is (owner, userId), so saving the same person again for the same owner
		// replaces the whole row with these values.
		helper.open().insertWithOnConflict("contact", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}

	/** 保存服务器返回的成员列表 {uid,name,photo,odierid} */
	public void saveContacts(JSONArray array, String status) throws JSONException {
		SQLiteDatabase db = helper.open();
		// All rows are written in one transaction. If getString("uid") throws for an entry with no
		// uid, setTransactionSuccessful is skipped and endTransaction rolls back every row of this
		// call.
		db.beginTransaction();
		try {
			for (int i = 0; i < array.length(); i++) {
				JSONObject obj = array.getJSONObject(i);
				ContentValues values = new ContentValues();
				values.put("owner", Privibex_constant.uid);
				values.put("userId", obj.getString("uid"));
				// name, photo and odierid are optional: optString gives "" when a key is absent,
				// unlike uid.
				values.put("name", obj.optString("name"));
				values.put("photo", obj.optString("photo"));
				values.put("privibexId", obj.optString("odierid"));
				values.put("status", status);
				// REPLACE deletes the old row, so for a contact already stored, lastMessage and
				// messageTime, which are not put here, come back null.
				db.insertWithOnConflict("contact", null, values, SQLiteDatabase.CONFLICT_REPLACE);
			}
			db.setTransactionSuccessful();
		} finally {
			db.endTransaction();
			helper.close();
		}
	}

	/**
	 * 按名字或 id 搜索 uid 的骑友（不含自己，车队成员表里有自己）；ids 中的人（已是成员）状态为 2，其余为 0
	 */
	public List<Friend> queryFriends(String uid, String text, List<String> ids) {
		List<Friend> list = new ArrayList<Friend>();
		// The text is wrapped in % wildcards, so "ab" matches "xaby". An empty text matches every
		// row whose name or privibexId is non-null.
		String like = "%" + text + "%";
		Cursor cursor = helper.open().rawQuery(
				"select userId, name, photo, privibexId from contact where owner = ? and userId <> owner and status = '1' and (name like ? or privibexId like ?)",
				new String[] { uid, like, like });
		while (cursor.moveToNext()) {
			Friend friend = new Friend();
			String name = cursor.getString(1);
			friend.setUserId(cursor.getString(0));
			// The display name falls back to privibexId when name is null or empty; e.g. name ""
			// with privibexId "P100" gives nickname "P100".
			friend.setNickname(name == null || name.length() == 0 ? cursor.getString(3) : name);
			friend.setPortrait("http://images.example:800/" + cursor.getString(2));
			// A null ids list marks everyone as status 0.
			friend.setStatus(ids != null && ids.contains(friend.getUserId()) ? 2 : 0);
			list.add(friend);
		}
		cursor.close();
		helper.close();
		return list;
	}

	/** 保存一次运动的标题和描述 */
	public void update(String did, String title, String content) {
		ContentValues values = new ContentValues();
		values.put("did", did);
		values.put("title", title);
		values.put("content", content);
		helper.open().insertWithOnConflict("sportdesc", null, values, SQLiteDatabase.CONFLICT_REPLACE);
		helper.close();
	}

	/** 退出登录：清空当前用户、骑友和运动描述 */
	public void clearAll() {
		// The deletes have no where clause, so rows of every owner are removed, not only the
		// current uid's.
		new DataHelper(context).delUserInfo();
		SQLiteDatabase db = helper.open();
		db.delete("contact", null, null);
		db.delete("sportdesc", null, null);
		helper.close();
	}
}
