// Stand-in for AMap's CameraUpdate: a change of the camera, worked out against the map's size.
package com.amap.api.maps;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;
import com.amap.api.maps.model.LatLngBounds;

public class CameraUpdate {
	private final LatLng target;
	private final Float zoom;
	private final LatLngBounds bounds;
	private final int padding;
	private final CameraPosition position;

	CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding, CameraPosition position) {
		this.target = target;
		this.zoom = zoom;
		this.bounds = bounds;
		this.padding = padding;
		this.position = position;
	}

	CameraPosition apply(CameraPosition current, int width, int height) {
		if (position != null) {
			return position;
		}
		if (bounds != null) {
			LatLng center = new LatLng((bounds.southwest.latitude + bounds.northeast.latitude) / 2,
					(bounds.southwest.longitude + bounds.northeast.longitude) / 2);
			double dpp = Math.max((bounds.northeast.latitude - bounds.southwest.latitude) / Math.max(1, height - 2 * padding),
					(bounds.northeast.longitude - bounds.southwest.longitude) / Math.max(1, width - 2 * padding));
			// Zoom is fitted in plain degrees per pixel here, without the Mercator stretch of
			// latitude that AMap's map uses.
			float z = dpp <= 0 ? AMap.MAX_ZOOM : (float) (Math.log(360 / (256 * dpp)) / Math.log(2));
			return new CameraPosition(center, Math.max(AMap.MIN_ZOOM, Math.min(AMap.MAX_ZOOM, z)), current.tilt,
					current.bearing);
		}
		return new CameraPosition(target != null ? target : current.target, zoom != null ? zoom : current.zoom,
				current.tilt, current.bearing);
	}
}
