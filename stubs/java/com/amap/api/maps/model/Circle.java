// Stand-in for AMap's Circle: a circle kept in its map's list until remove().
package com.amap.api.maps.model;

import java.util.List;

public class Circle {
	private final List<Circle> owner;
	private LatLng center;
	private double radius;
	private int strokeColor;
	/**
	 * Fixed here, with no setter as AMap's Circle has; the options' stroke width is dropped.
	 */
	private final int fillColor;

	public Circle(List<Circle> owner, CircleOptions options) {
		this.owner = owner;
		center = options.center;
		radius = options.radius;
		strokeColor = options.strokeColor;
		fillColor = options.fillColor;
	}

	public LatLng getCenter() {
		return center;
	}

	public void setCenter(LatLng center) {
		this.center = center;
	}

	public double getRadius() {
		return radius;
	}

	public void setRadius(double radius) {
		this.radius = radius;
	}

	public int getStrokeColor() {
		return strokeColor;
	}

	public void setStrokeColor(int strokeColor) {
		this.strokeColor = strokeColor;
	}

	public int getFillColor() {
		return fillColor;
	}

	public void remove() {
		owner.remove(this);
	}
}
