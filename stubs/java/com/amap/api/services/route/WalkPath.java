// Stand-in for AMap search's WalkPath: the straight legs between the route's points, distance in
// metres, duration in seconds at 5 km/h.
package com.amap.api.services.route;

import java.util.List;

public class WalkPath extends RoutePath<WalkStep> {
	WalkPath(float distance, long duration, List<WalkStep> steps) {
		super(distance, duration, steps);
	}
}
