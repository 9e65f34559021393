// Stand-in for AMap search's BusRouteResult (only named by the listener; no bus route is searched).
package com.amap.api.services.route;

public class BusRouteResult {
}
