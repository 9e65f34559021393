// Stand-in for AMap's UiSettings: the map's control switches, only kept.
package com.amap.api.maps;

/**
 * Only stored: no compass, zoom buttons, scale bar or location button ever appear on this map.
 */
public class UiSettings {
	private int zoomPosition;
	private boolean compassEnabled, myLocationButtonEnabled, scaleControlsEnabled;
	private boolean scrollGesturesEnabled = true, zoomControlsEnabled = true;

	public void setZoomPosition(int position) {
		zoomPosition = position;
	}

	public void setCompassEnabled(boolean enabled) {
		compassEnabled = enabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public void setScaleControlsEnabled(boolean enabled) {
		scaleControlsEnabled = enabled;
	}

	public void setScrollGesturesEnabled(boolean enabled) {
		scrollGesturesEnabled = enabled;
	}

	public void setZoomControlsEnabled(boolean enabled) {
		zoomControlsEnabled = enabled;
	}

	public int getZoomPosition() {
		return zoomPosition;
	}

	public boolean isCompassEnabled() {
		return compassEnabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public boolean isScaleControlsEnabled() {
		return scaleControlsEnabled;
	}

	public boolean isScrollGesturesEnabled() {
		return scrollGesturesEnabled;
	}

	public boolean isZoomControlsEnabled() {
		return zoomControlsEnabled;
	}
}
