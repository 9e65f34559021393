// Stand-in for AMap's offline map download states.
package com.amap.api.maps.offlinemap;

public class OfflineMapStatus {
	public static final int LOADING = 0;
	public static final int SUCCESS = 4;
}
