// Stand-in for AMap search's WalkRouteResult.
package com.amap.api.services.route;

import java.util.List;

public class WalkRouteResult {
	private final RouteSearch.FromAndTo fromAndTo;
	private final List<WalkPath> paths;

	WalkRouteResult(RouteSearch.FromAndTo fromAndTo, List<WalkPath> paths) {
		this.fromAndTo = fromAndTo;
		this.paths = paths;
	}

	public RouteSearch.FromAndTo getFromAndTo() {
		return fromAndTo;
	}

	public List<WalkPath> getPaths() {
		return paths;
	}
}
