// Stand-in for AMap search's DriveRouteResult.
package com.amap.api.services.route;

import java.util.List;

public class DriveRouteResult {
	private final RouteSearch.FromAndTo fromAndTo;
	private final List<DrivePath> paths;

	DriveRouteResult(RouteSearch.FromAndTo fromAndTo, List<DrivePath> paths) {
		this.fromAndTo = fromAndTo;
		this.paths = paths;
	}

	public RouteSearch.FromAndTo getFromAndTo() {
		return fromAndTo;
	}

	public List<DrivePath> getPaths() {
		return paths;
	}
}
