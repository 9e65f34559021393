// Stand-in for AMap search's PoiItemDetail (only named by the listener; no detail search is made).
package com.amap.api.services.poisearch;

import com.amap.api.services.core.LatLonPoint;
import com.amap.api.services.core.PoiItem;

public class PoiItemDetail extends PoiItem {
	public PoiItemDetail(String title, String snippet, String tel, LatLonPoint point, String cityName,
			String cityCode, String adCode) {
		super(title, snippet, tel, point, cityName, cityCode, adCode);
	}
}
