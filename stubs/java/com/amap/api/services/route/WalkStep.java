// Stand-in for AMap search's WalkStep: one straight leg of a route.
package com.amap.api.services.route;

import com.amap.api.services.core.LatLonPoint;

import java.util.List;

public class WalkStep extends RouteStep {
	WalkStep(String road, float distance, List<LatLonPoint> polyline) {
		super(road, distance, polyline);
	}
}
