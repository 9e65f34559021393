// Stand-in for AMap's Polyline: a line kept in its map's list until remove().
package com.amap.api.maps.model;

import java.util.ArrayList;
import java.util.List;

public class Polyline {
	private final List<Polyline> owner;
	private final List<LatLng> points;
	/**
	 * Colour and width are fixed at creation here, whereas AMap's Polyline has setters for both.
	 */
	private final int color;
	private final float width;
	private boolean dottedLine;

	public Polyline(List<Polyline> owner, PolylineOptions options) {
		this.owner = owner;
		points = new ArrayList<LatLng>(options.points);
		color = options.color;
		width = options.width;
		dottedLine = options.dottedLine;
	}

	public List<LatLng> getPoints() {
		return points;
	}

	public int getColor() {
		return color;
	}

	public float getWidth() {
		return width;
	}

	public boolean isDottedLine() {
		return dottedLine;
	}

	public void setDottedLine(boolean dottedLine) {
		this.dottedLine = dottedLine;
	}

	public void remove() {
		owner.remove(this);
	}
}
