// Stand-in for AMap's MapsInitializer: only the offline-map folder is set by the app.
package com.amap.api.maps;

public final class MapsInitializer {
	public static String sdcardDir = "";

	private MapsInitializer() {
	}
}
