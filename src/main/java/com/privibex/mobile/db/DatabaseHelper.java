package com.privibex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 第二个本地库：省市表（provinces、cities），骑友表 contact，运动描述表 sportdesc
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "privibex_data.db";
	private static final int DB_VERSION = 1;

	public SQLiteDatabase db;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
	}

	/** 打开数据库，之后可用 db */
	public SQLiteDatabase open() {
		db = getWritableDatabase();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		db.execSQL("CREATE TABLE IF NOT EXISTS provinces (provinceid varchar(20) primary key, province varchar(50))");
		db.execSQL("CREATE TABLE IF NOT EXISTS cities (cityid varchar(20) primary key, city varchar(50), provinceid varchar(20))");
		// owner 为当前用户 uid，status "1" 表示好友
		db.execSQL("CREATE TABLE IF NOT EXISTS contact (owner varchar(20), userId varchar(20), name varchar(50), photo varchar(256), "
				+ "privibexId varchar(50), lastMessage varchar(256), messageTime varchar(20), status varchar(2), primary key (owner, userId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS sportdesc (did varchar(20) primary key, title varchar(100), content varchar(1024))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		onCreate(db);
	}
}
