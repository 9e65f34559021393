/*
 * Copies latitude and longitude from a search-service point into a map LatLng, with no coordinate
 * shift.
 */
package com.privibex.mobile.util;

import com.amap.api.maps.model.LatLng;
import com.amap.api.services.core.LatLonPoint;

/**
 * 地图坐标转换
 */
public class CoordinateUtil {

	/** 搜索结果的点转成地图上的点 */
	public static LatLng toLatLng(LatLonPoint point) {
		return new LatLng(point.getLatitude(), point.getLongitude());
	}
}
