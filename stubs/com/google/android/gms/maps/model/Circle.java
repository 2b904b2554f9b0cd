/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.Circle (the Maps
 * renderer can't be had here): a circle the app added to a GoogleMap stand-in, kept there until it
 * is removed.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class Circle {

	private final GoogleMap map;
	private final String id;
	private final LatLng center;
	private final double radius;
	private final int fillColor;
	private float zIndex;

	public Circle(GoogleMap map, String id, CircleOptions options) {
		if (options.center == null) {
			throw new IllegalArgumentException("no center in CircleOptions");
		}
		this.map = map;
		this.id = id;
		center = options.center;
		radius = options.radius;
		fillColor = options.fillColor;
		zIndex = options.zIndex;
	}

	public String getId() {
		return id;
	}

	public LatLng getCenter() {
		return center;
	}

	public double getRadius() {
		return radius;
	}

	public int getFillColor() {
		return fillColor;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void setZIndex(float zIndex) {
		this.zIndex = zIndex;
	}

	public void remove() {
		map.getCircles().remove(this);
	}
}
