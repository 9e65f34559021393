// Stand-in for AMap search's WalkRouteResult.
package com.amap.api.services.route;

import java.util.List;

public class WalkRouteResult extends RouteResult<WalkPath> {
	WalkRouteResult(RouteSearch.FromAndTo fromAndTo, List<WalkPath> paths) {
		super(fromAndTo, paths);
	}
}
