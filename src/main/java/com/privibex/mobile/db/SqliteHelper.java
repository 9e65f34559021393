/*
 * Keeps the app's local SQLite schema through SQLiteOpenHelper. The table-name constants are used
 * to build each CREATE TABLE statement and also each DROP. onCreate makes seven tables with IF NOT
 * EXISTS and stores almost every column as varchar text. onUpgrade drops all seven tables with
 * their rows, resets a shared-preferences flag and rebuilds the schema through onCreate, so any
 * rise in version clears the local data. The framework calls both methods. The context kept by the
 * constructor is used only on upgrade.
 */
package com.privibex.mobile.db;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * sqlite 帮助类
 */
public class SqliteHelper extends SQLiteOpenHelper
{
	// 创建表
	public static final String TB_NAME = "user";
	public static final String TB_Login_User = "loginUser";
	public static final String TB_SportsData = "sportsdata";
	public static final String TB_LatLon = "latlon"; // 经纬度
	public static final String TB_SportsDataDetail = "sportsdataDetail"; // sportData 详情
	// 图路卡
	public static final String TB_BookRoadDetail = "bookRoadDetail";
	public static final String TB_BookRoadLoc = "bookRoadLoc";



	
	/**
	 * Held only so that onUpgrade can reach SharedPreferences.
	 */
	private Context context;
	
	/**
	 * name and version go straight to SQLiteOpenHelper. When version is higher than the one stored
	 * in the database file, the framework runs onUpgrade instead of keeping the old tables.
	 */
	public SqliteHelper(Context context, String name, SQLiteDatabase.CursorFactory factory, int version) 
	{
		super(context, name, factory, version);
		this.context = context;
	}
	
	@Override
	public void onCreate(SQLiteDatabase db) 
	{   // 创建 user表
		// uid has no autoincrement, so callers must supply it, and a second row with the same uid
		// conflicts with the first. SQLite does not enforce the varchar lengths, so longer values
		// are still stored.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_NAME + "(uid integer primary key , email varchar(20) ,phone varchar(20) ,odierid varchar(20) ,isChange varchar(20) ,name varchar(20) ,sex varchar(20) ,age varchar(20) ,photo varchar(20) ,height varchar(20) ,weight varchar(20) ,province varchar(20) ,city varchar(20) ,county varchar(20) ,address varchar(20) ,signature varchar(20) ,inviter varchar(20) ,type varchar(20) )");
		// The other tables key rows by an autoincrement id and keep their link values (did, rid,
		// uid) as plain text columns, with no foreign keys.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_Login_User + "(id integer primary key autoincrement, username varchar(20) ,lasttime varchar(20) )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SportsData + "(id integer primary key autoincrement, name varchar(20) ,starttime varchar(20) ,endtime varchar(20) ,mileage varchar(20) ,haoshi varchar(20) ,stoptime varchar(20) ,maxspeed varchar(20) ,zhifang varchar(20) ,reliang varchar(20) ,peisu varchar(20) ,isupload varchar(20) ,aid varchar(20) ,heiba varchar(20) ,average varchar(20) )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_LatLon + "(id integer primary key autoincrement, did varchar(20) ,latitude varchar(20) ,longitude varchar(20) )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_SportsDataDetail + "(id integer primary key autoincrement, did varchar(20) ,uid varchar(20) ,speed varchar(20) ,alt varchar(20) ,temp1 varchar(256) ,temp2 varchar(256) ,temp3 varchar(256) ,temp4 varchar(256) ,temp5 varchar(256) ,isupLoad varchar(256) ,latitude varchar(20) ,longitude varchar(20) )");

		// The statement is split across concatenated strings. Each continuation starts with a
		// comma, which keeps the column list valid when the pieces are joined.
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_BookRoadDetail + "(id integer primary key autoincrement, rid varchar(20) ,uid varchar(20) ,name varchar(20) ,type varchar(20) ,ispublish varchar(1) ,date varchar(256) ,routeinfos varchar(1024) ,path varchar(256) ,imgpathweb varchar(256) ,imgisover varchar(256) ,ispub varchar(1) ,isdown varchar(1) ,ispraise varchar(1) " +
				",isconact varchar(1) ,headPath varchar(100) ,userName varchar(48) ,looks varchar(100) ,zans varchar(100) ,collects varchar(100) ,downs varchar(100) ,downCode varchar(100) ,shareUrl varchar(100) ,editUser varchar(100) ,editTime varchar(100) ,temp1 varchar(20) " +
				",temp2 varchar(20) )");
		db.execSQL("CREATE TABLE IF NOT EXISTS " + TB_BookRoadLoc + "(id integer primary key autoincrement, rid varchar(20) ,date varchar(256) ,latitude varchar(256) ,longitude varchar(256) ,position varchar(256) ,adcode varchar(256) ,imgpath varchar(256) ,imgpathweb varchar(256) " +
				",temp1 varchar(20) ,temp2 varchar(20) ,serialNo varchar(20))");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) 
	{   
		// The tables are dropped first because the IF NOT EXISTS clauses in onCreate would
		// otherwise keep the old table shapes.
		db.execSQL("DROP TABLE IF EXISTS " + TB_NAME);
		db.execSQL("DROP TABLE IF EXISTS " + TB_Login_User);
		db.execSQL("DROP TABLE IF EXISTS " + TB_SportsData);
		db.execSQL("DROP TABLE IF EXISTS " + TB_LatLon);
		db.execSQL("DROP TABLE IF EXISTS " + TB_SportsDataDetail);
		db.execSQL("DROP TABLE IF EXISTS " + TB_BookRoadDetail);
		db.execSQL("DROP TABLE IF EXISTS " + TB_BookRoadLoc);
		
		
		// commit writes the reset flag synchronously, before the tables are recreated.
		SharedPreferences shareLogin =	context.getSharedPreferences("is_nologin", Context.MODE_PRIVATE);
		shareLogin.edit().putBoolean("is_nologin", false).commit();
		
		onCreate(db);
	}

}
