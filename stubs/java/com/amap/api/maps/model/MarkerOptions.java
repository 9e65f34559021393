// Stand-in for AMap's MarkerOptions: what a new Marker is made of.
package com.amap.api.maps.model;

public class MarkerOptions {
	LatLng position;
	String title;
	String snippet;
	BitmapDescriptor icon;
	/**
	 * The Marker built from these options reads none of anchor, draggable, perspective or flat,
	 * whereas AMap applies them.
	 */
	float anchorU = 0.5f, anchorV = 1f;
	boolean draggable, perspective, flat;

	public MarkerOptions position(LatLng position) {
		this.position = position;
		return this;
	}

	public MarkerOptions title(String title) {
		this.title = title;
		return this;
	}

	public MarkerOptions snippet(String snippet) {
		this.snippet = snippet;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions perspective(boolean perspective) {
		this.perspective = perspective;
		return this;
	}

	public MarkerOptions setFlat(boolean flat) {
		this.flat = flat;
		return this;
	}

	public LatLng getPosition() {
		return position;
	}
}
