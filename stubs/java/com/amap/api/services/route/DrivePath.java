// Stand-in for AMap search's DrivePath: the straight legs between the route's points, distance in
// metres, duration in seconds at 40 km/h.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath extends RoutePath<DriveStep> {
	DrivePath(float distance, long duration, List<DriveStep> steps) {
		super(distance, duration, steps);
	}
}
