/*
 * Lists the cities from the local province and city tables as a two-level expandable list, and
 * downloads the offline map of a tapped city through the AMap OfflineMapManager. onCreate fills
 * the lists from the database, marks cities the manager already holds as downloaded, and then
 * binds the adapter. Each child row is a mutable map that the items index also points to. setState
 * therefore edits the displayed row in place and refreshes the adapter, whether the change comes
 * from a tap or from the manager's onDownload callback.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Activity;
import android.database.Cursor;
import android.os.Bundle;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.SimpleExpandableListAdapter;

import com.amap.api.maps.MapsInitializer;
import com.amap.api.maps.offlinemap.OfflineMapCity;
import com.amap.api.maps.offlinemap.OfflineMapManager;
import com.amap.api.maps.offlinemap.OfflineMapStatus;
import com.privibex.mobile.db.DatabaseHelper;
import com.privibex.mobile.util.OffLineMapUtils;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 离线地图：按省列出城市，点击城市下载该城市的高德离线地图
 */
public class OfflineMapActivity extends Activity implements OfflineMapManager.OfflineMapDownloadListener {

	private OfflineMapManager manager;
	/**
	 * Group rows with one "name" map per province; cities holds each province's children at the
	 * same index.
	 */
	private List<Map<String, String>> provinces = new ArrayList<Map<String, String>>();
	private List<List<Map<String, String>>> cities = new ArrayList<List<Map<String, String>>>();
	/** 城市名 → 列表中的一项（name 城市名，state 下载状态） */
	private Map<String, Map<String, String>> items = new HashMap<String, Map<String, String>>();
	private SimpleExpandableListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.a_offline_map_layout);
		// 离线地图存放目录
		MapsInitializer.sdcardDir = OffLineMapUtils.getSdCacheDir(this);
		manager = new OfflineMapManager(this, this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		loadCities();
		// Runs after loadCities so the index exists, and before the adapter is built, so setState
		// only edits maps here and skips the refresh.
		for (OfflineMapCity city : manager.getDownloadOfflineMapCityList()) {
			setState(city.getCity(), "已下载");
		}
		ExpandableListView listView = (ExpandableListView) findViewById(R.id.elv_city);
		adapter = new SimpleExpandableListAdapter(this, provinces, android.R.layout.simple_expandable_list_item_1,
				new String[] { "name" }, new int[] { android.R.id.text1 }, cities, android.R.layout.simple_list_item_2,
				new String[] { "name", "state" }, new int[] { android.R.id.text1, android.R.id.text2 });
		listView.setAdapter(adapter);
		listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				Map<String, String> city = cities.get(groupPosition).get(childPosition);
				// Only rows already marked downloaded are ignored; any other state, including
				// failed or in progress, is shown as waiting and requested again by name.
				if (!"已下载".equals(city.get("state"))) {
					setState(city.get("name"), "等待下载");
					manager.downloadByCityName(city.get("name"));
				}
				return true;
			}
		});
	}

	/** 省市表中的城市 */
	private void loadCities() {
		DatabaseHelper dbHelper = new DatabaseHelper(this);
		dbHelper.open();
		Cursor cursor = dbHelper.db.rawQuery("select p.province, c.city from provinces p join cities c on c.provinceid = p.provinceid "
				+ "order by p.provinceid, c.cityid", null);
		// Rows arrive sorted by province id, and a new group starts whenever the province name
		// differs from the previous row; rows (A,x),(A,y),(B,z) give groups A and B with children
		// [x,y] and [z].
		String last = null;
		while (cursor.moveToNext()) {
			String province = cursor.getString(0);
			if (!province.equals(last)) {
				Map<String, String> group = new HashMap<String, String>();
				group.put("name", province);
				provinces.add(group);
				cities.add(new ArrayList<Map<String, String>>());
				last = province;
			}
			Map<String, String> city = new HashMap<String, String>();
			city.put("name", cursor.getString(1));
			city.put("state", "未下载");
			cities.get(cities.size() - 1).add(city);
			// A repeated city name replaces the earlier index entry, so later state updates reach
			// only the last row with that name.
			items.put(cursor.getString(1), city);
		}
		cursor.close();
		dbHelper.close();
	}

	private void setState(String name, String state) {
		// A name with no row changes nothing but still refreshes the adapter once it exists.
		Map<String, String> city = items.get(name);
		if (city != null) {
			city.put("state", state);
		}
		if (adapter != null) {
			adapter.notifyDataSetChanged();
		}
	}

	@Override
	public void onDownload(int status, int completeCode, String downName) {
		if (status == OfflineMapStatus.SUCCESS) {
			setState(downName, "已下载");
		} else if (status == OfflineMapStatus.LOADING) {
			// For example, LOADING with completeCode 42 shows "下载中 42%".
			setState(downName, "下载中 " + completeCode + "%");
		} else if (status == OfflineMapStatus.WAITING || status == OfflineMapStatus.UNZIP
				|| status == OfflineMapStatus.PAUSE || status == OfflineMapStatus.CHECKUPDATES) {
			// 等待、解压、暂停、检查更新：保持当前状态
		} else {
			setState(downName, "下载失败");
		}
	}

	@Override
	public void onCheckUpdate(boolean hasNew, String name) {
	}

	@Override
	public void onRemove(boolean success, String name, String describe) {
	}

	@Override
	protected void onDestroy() {
		if (manager != null) {
			manager.destroy();
		}
		super.onDestroy();
	}
}
