// Stand-in for AMap search: what DrivePath and WalkPath share, the straight legs between the route's
// points, distance in metres, duration in seconds.
package com.amap.api.services.route;

import java.util.List;

public class RoutePath<S extends RouteStep> {
	private final float distance;
	private final long duration;
	private final List<S> steps;

	RoutePath(float distance, long duration, List<S> steps) {
		this.distance = distance;
		this.duration = duration;
		this.steps = steps;
	}

	public float getDistance() {
		return distance;
	}

	public long getDuration() {
		return duration;
	}

	public List<S> getSteps() {
		return steps;
	}
}
