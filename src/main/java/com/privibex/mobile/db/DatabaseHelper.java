/*
 * SQLite database with province and city lookup tables, plus the contact and sportdesc tables used
 * by ContactDao. onCreate builds all four tables and loads the city list from a raw text resource
 * during the first open. The public db field holds the handle from the latest open() call. Closing
 * the helper closes that handle for every user of this same helper instance.
 */
package com.privibex.mobile.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import com.valdelin.mobile.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;

/**
 * 第二个本地库：省市表（provinces、cities），骑友表 contact，运动描述表 sportdesc
 */
public class DatabaseHelper extends SQLiteOpenHelper {

	private static final String DB_NAME = "privibex_data.db";
	private static final int DB_VERSION = 1;

	public SQLiteDatabase db;
	private Context context;

	public DatabaseHelper(Context context) {
		super(context, DB_NAME, null, DB_VERSION);
		// The application context is kept instead of the caller's, and fillCities later uses it to
		// open the raw resource.
		this.context = context.getApplicationContext();
	}

	/** 打开数据库，之后可用 db */
	public SQLiteDatabase open() {
		// The first call creates or upgrades the file, running onCreate or onUpgrade before it
		// returns.
		db = getWritableDatabase();
		return db;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// IF NOT EXISTS lets onUpgrade rerun this method without failing on tables that already
		// exist.
		db.execSQL("CREATE TABLE IF NOT EXISTS provinces (provinceid varchar(20) primary key, province varchar(50))");
		db.execSQL("CREATE TABLE IF NOT EXISTS cities (cityid varchar(20) primary key, city varchar(50), provinceid varchar(20))");
		fillCities(db);
		// owner 为当前用户 uid，status "1" 表示好友
		db.execSQL("CREATE TABLE IF NOT EXISTS contact (owner varchar(20), userId varchar(20), name varchar(50), photo varchar(256), "
				+ "privibexId varchar(50), lastMessage varchar(256), messageTime varchar(20), status varchar(2), primary key (owner, userId))");
		db.execSQL("CREATE TABLE IF NOT EXISTS sportdesc (did varchar(20) primary key, title varchar(100), content varchar(1024))");
	}

	/**
	 * 省市数据：res/raw/city.txt 每行“行政区划代码(高德 adcode) 名称”，xx0000 为省，其余为该省的市
	 */
	private void fillCities(SQLiteDatabase db) {
		try {
			BufferedReader reader = new BufferedReader(new InputStreamReader(context.getResources().openRawResource(R.raw.city), "UTF-8"));
			String line;
			while ((line = reader.readLine()) != null) {
				// Lines are trimmed and split on single spaces, so a name containing a space keeps
				// only its first word in item[1]. Lines with fewer than two fields, such as blank
				// ones, are skipped.
				String[] item = line.trim().split(" ");
				if (item.length < 2) {
					continue;
				}
				// The province id is the first two characters followed by "0000"; e.g. "123400"
				// gives "120000". A code equal to its own province id is stored as a province, and
				// any other code is stored as a city under that province.
				String provinceid = item[0].substring(0, 2) + "0000";
				if (item[0].equals(provinceid)) {
					// INSERT OR REPLACE lets a reload through onUpgrade overwrite existing rows
					// instead of failing on the primary key.
					db.execSQL("INSERT OR REPLACE INTO provinces (provinceid, province) VALUES (?, ?)", new Object[] { item[0], item[1] });
				} else {
					db.execSQL("INSERT OR REPLACE INTO cities (cityid, city, provinceid) VALUES (?, ?, ?)", new Object[] { item[0], item[1], provinceid });
				}
			}
			reader.close();
		} catch (IOException e) {
			// A read error is only logged, leaving the tables created but possibly only partly
			// filled.
			e.printStackTrace();
		}
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Existing tables and their rows are kept; only the city data is loaded again over them.
		onCreate(db);
	}
}
