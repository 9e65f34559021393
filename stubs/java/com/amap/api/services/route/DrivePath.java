// Stand-in for AMap search's DrivePath: the straight legs between the route's points, distance in
// metres, duration in seconds at 40 km/h.
package com.amap.api.services.route;

import java.util.List;

public class DrivePath {
	private final float distance;
	private final long duration;
	private final List<DriveStep> steps;

	DrivePath(float distance, long duration, List<DriveStep> steps) {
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

	public List<DriveStep> getSteps() {
		return steps;
	}
}
