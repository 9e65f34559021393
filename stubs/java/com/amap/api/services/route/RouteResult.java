// Stand-in for AMap search: what DriveRouteResult and WalkRouteResult share, the start and end and the
// paths found.
package com.amap.api.services.route;

import java.util.List;

public class RouteResult<P extends RoutePath<?>> {
	private final RouteSearch.FromAndTo fromAndTo;
	private final List<P> paths;

	RouteResult(RouteSearch.FromAndTo fromAndTo, List<P> paths) {
		this.fromAndTo = fromAndTo;
		this.paths = paths;
	}

	public RouteSearch.FromAndTo getFromAndTo() {
		return fromAndTo;
	}

	public List<P> getPaths() {
		return paths;
	}
}
