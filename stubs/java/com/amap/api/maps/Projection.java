// Stand-in for AMap's Projection: a linear mapping between degrees and screen pixels around the
// camera target (360 / (256 * 2^zoom) degrees per pixel).
package com.amap.api.maps;

import android.graphics.Point;

import com.amap.api.maps.model.CameraPosition;
import com.amap.api.maps.model.LatLng;

public class Projection {
	private final CameraPosition camera;
	private final int width, height;

	Projection(CameraPosition camera, int width, int height) {
		this.camera = camera;
		this.width = width;
		this.height = height;
	}

	static double degreesPerPixel(float zoom) {
		return 360 / (256 * Math.pow(2, zoom));
	}

	/**
	 * Linear in latitude here, with no Mercator stretch as on AMap's map.
	 */
	public Point toScreenLocation(LatLng p) {
		double dpp = degreesPerPixel(camera.zoom);
		return new Point((int) Math.round(width / 2.0 + (p.longitude - camera.target.longitude) / dpp),
				(int) Math.round(height / 2.0 - (p.latitude - camera.target.latitude) / dpp));
	}

	public LatLng fromScreenLocation(Point p) {
		double dpp = degreesPerPixel(camera.zoom);
		return new LatLng(camera.target.latitude - (p.y - height / 2.0) * dpp,
				camera.target.longitude + (p.x - width / 2.0) * dpp);
	}
}
