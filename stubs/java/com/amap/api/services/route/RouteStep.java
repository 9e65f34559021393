// Stand-in for AMap search: what DriveStep and WalkStep share, one straight leg of a route.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class RouteStep {
	private final String road;
	private final float distance;
	private final List<LatLonPoint> polyline;

	RouteStep(String road, float distance, List<LatLonPoint> polyline) {
		this.road = road;
		this.distance = distance;
		this.polyline = polyline;
	}

	public String getRoad() {
		return road;
	}

	public float getDistance() {
		return distance;
	}

	public List<LatLonPoint> getPolyline() {
		return polyline;
	}
}
