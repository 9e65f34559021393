/*
 * Lists bike shops near the user. An AMap location fix supplies a point and a city code, and these
 * feed a keyword POI search whose first page fills a pull-to-refresh list. Location updates stop
 * after the first non-null fix and on pause, and pulling to refresh runs the fix-then-search
 * sequence again. Tapping a shop opens BikeStoreDetailActivity with its name, address, phone and
 * coordinates.
 */
package com.privibex.mobile.activity.v2new;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.text.format.DateUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.amap.api.location.AMapLocation;
import com.amap.api.location.AMapLocationListener;
import com.amap.api.location.LocationManagerProxy;
import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;
import com.amap.api.services.poisearch.PoiItemDetail;
import com.amap.api.services.poisearch.PoiResult;
import com.amap.api.services.poisearch.PoiSearch;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.privibex.mobile.adapter.BikeStoreAdatpter;
import com.privibex.mobile.bean.PoiBean;
import com.privibex.mobile.dialog.LoadingDialog;
import com.privibex.mobile.util.MyTools;
import com.valdelin.mobile.R;

import java.util.ArrayList;
import java.util.List;

public class BikeStoreFragment extends Fragment implements View.OnClickListener,
		PoiSearch.OnPoiSearchListener, AdapterView.OnItemClickListener,
		AMapLocationListener {
	private Context context;
	private View currentView;
	private TextView tv_title;
	private PullToRefreshListView mPullRefreshListView;
	private PoiSearch poiSearch;
	/**
	 * Query of the latest search; onPoiSearched ignores any result whose query is not equal to it.
	 */
	private PoiSearch.Query query;
	private String keyWord = "车店";
	private LoadingDialog progDialog = null;
	private int currentPage = 0;
	private BikeStoreAdatpter adapter;
	private List<PoiItem> poiItems = new ArrayList<PoiItem>();
	private PoiResult poiResult;
	private LocationManagerProxy aMapLocManager = null;
	/**
	 * Records at onPause whether location was still running, so that onResume can restart it.
	 */
	private boolean resumeLocation = false;
	/**
	 * Search centre, replaced by each location fix before its search.
	 */
	private LatLonPoint lp = new LatLonPoint(39.908127, 116.375257);
	private ImageView btn_back;

	@Override
	public void onAttach(Activity activity) {
		context = activity;
		super.onAttach(activity);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		currentView = inflater.inflate(R.layout.a_v1_bike_store_layout, container,
				false);
		initView(currentView);
		startLocation();
		return currentView;
	}

	private void initView(View view) {
		btn_back = (ImageView) view.findViewById(R.id.btn_back1);
		btn_back.setOnClickListener(this);
		tv_title = (TextView) view.findViewById(R.id.text_title);
		tv_title.setText("车店");
		btn_back.setVisibility(View.VISIBLE);
		btn_back.setImageResource(R.drawable.v1_caidan);
		// 下拉刷新list
		mPullRefreshListView = (PullToRefreshListView) view
				.findViewById(R.id.listview);
		mPullRefreshListView.setOnItemClickListener(this);
		mPullRefreshListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						String label = DateUtils.formatDateTime(context
								.getApplicationContext(), System
								.currentTimeMillis(),
								DateUtils.FORMAT_SHOW_TIME
										| DateUtils.FORMAT_SHOW_DATE
										| DateUtils.FORMAT_ABBREV_ALL);
						// Update the LastUpdatedLabel
						refreshView.getLoadingLayoutProxy()
								.setLastUpdatedLabel(label);
						// A refresh asks for a new fix; onLocationChanged ends the refresh
						// indicator.
						startLocation();
					}
				});
	}

	@Override
	public void onDestroy() {
		stopLocation();
		dismissDialog();
		query = null;
		super.onDestroy();
	}

	/**
	 * Starts an async search for the keyword in cityCode, page 0 with up to 10 items, bounded to a
	 * 2000-metre circle around lp; the reply arrives in onPoiSearched. Replacing query here makes
	 * replies to any earlier search stale.
	 */
	protected void getData(LatLonPoint lp, String cityCode) {
		if (progDialog == null)
			progDialog = new LoadingDialog(context, "数据加载中...");
		progDialog.show();
		currentPage = 0;
		query = new PoiSearch.Query(keyWord, "", cityCode);// 第一个参数表示搜索字符串，第二个参数表示poi搜索类型，第三个参数表示poi搜索区域
		query.setPageSize(10);// 设置每页最多返回多少条poiitem
		query.setPageNum(currentPage);// 设置查第一页
		poiSearch = new PoiSearch(context, query);
		poiSearch.setOnPoiSearchListener(this);
		poiSearch.setBound(new PoiSearch.SearchBound(lp, 2000, true));// 设置周边搜索的中心点以及半径
		poiSearch.searchPOIAsyn();// 异步搜索
	}

	/**
	 * Nulling progDialog makes the next getData build a fresh dialog.
	 */
	private void dismissDialog() {
		if (progDialog != null) {// POI数据请求完成后，调用dimissDialog（）关闭提示框
			progDialog.dismiss();
			progDialog = null;
		}
	}

	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_back1:
			// Toggles the sliding menu held in a static field of MainActivityforv1.
			MainActivityforv1.mSlidingMenu.toggle();
			break;

		default:
			break;
		}
	}

	@Override
	public void onPoiItemDetailSearched(PoiItemDetail arg0, int arg1) {

	}

	/**
	 * 开启定位
	 */
	private void startLocation() {
		tv_title.setText("定位中...");
		aMapLocManager = LocationManagerProxy.getInstance(context);
		// Requests fixes from the "lbs" provider with a 1000 ms and 10 m minimum between updates;
		// each fix arrives in onLocationChanged(AMapLocation).
		aMapLocManager.requestLocationUpdates("lbs", 1000, 10, this);
	}

	@Override
	public void onResume() {
		super.onResume();
		// Location restarts only if it was running at pause; once a fix has been received the
		// manager is already null and resumeLocation ends up false.
		if (resumeLocation && aMapLocManager == null) {
			startLocation();
		}
		resumeLocation = false;
	}

	@Override
	public void onPause() {
		super.onPause();
		resumeLocation = aMapLocManager != null;
		stopLocation();
	}

	/**
	 * 停止定位
	 */
	private void stopLocation() {
		if (aMapLocManager != null) {
			aMapLocManager.removeUpdates(this);
			aMapLocManager.destroy();
		}
		// The manager is nulled in every case, so startLocation and onResume see location as
		// stopped.
		aMapLocManager = null;
	}

	@Override
	public void onPoiSearched(PoiResult result, int rCode) {
		dismissDialog();
		// rCode 0 means success; 27 and 32 get their own messages, and any other code is appended
		// to a generic error text.
		if (rCode == 0) {
			if (result != null && result.getQuery() != null) {
				if (result.getQuery().equals(query)) {
					poiResult = result;
					// The previous list is emptied before it is replaced by the new result's list.
					poiItems.clear();
					poiItems = poiResult.getPois();
					if (poiItems != null && poiItems.size() > 0) {
						adapter = new BikeStoreAdatpter(context, poiItems);
						mPullRefreshListView.setAdapter(adapter);
					} else {
						MyTools.showToast(context, context.getString(R.string.no_result));
					}
				}
			} else {
				MyTools.showToast(context, context.getString(R.string.no_result));
			}
		} else if (rCode == 27) {
			MyTools.showToast(context, context.getString(R.string.net_tip));
		} else if (rCode == 32) {
			MyTools.showToast(context, context.getString(R.string.error_key));
		} else {
			MyTools.showToast(context, context.getString(R.string.error_other) + rCode);
		}

	}

	@Override
	public void onLocationChanged(Location arg0) {

	}

	@Override
	public void onProviderDisabled(String arg0) {

	}

	@Override
	public void onProviderEnabled(String arg0) {

	}

	@Override
	public void onStatusChanged(String arg0, int arg1, Bundle arg2) {

	}

	@Override
	public void onLocationChanged(AMapLocation location) {
		// Ends the pull-to-refresh indicator on every callback, even for a null location.
		mPullRefreshListView.onRefreshComplete();
		if (location != null) {
			tv_title.setText("车店");
			Double geoLat = location.getLatitude();
			Double geoLng = location.getLongitude();
			lp = new LatLonPoint(geoLat, geoLng);
			Bundle locBundle = location.getExtras();
			// The search needs the city code from the fix's extras; without extras no search runs,
			// though location still stops.
			if (locBundle != null) {
				String cityCode = locBundle.getString("citycode");
				getData(lp, cityCode);
			}
			stopLocation();
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		Intent intent = new Intent(context, BikeStoreDetailActivity.class);
		PoiItem item = (PoiItem) parent.getItemAtPosition(position);
		// The address joins city name, district name and snippet with no separator.
		PoiBean poiBean = new PoiBean(new StringBuilder()
				.append(item.getCityName()).append(item.getAdName())
				.append(item.getSnippet()).toString(), item.getTitle(),
				item.getTel(), item.getLatLonPoint().getLatitude(), item
						.getLatLonPoint().getLongitude());
		intent.putExtra("item", poiBean);
		context.startActivity(intent);
	}

}
