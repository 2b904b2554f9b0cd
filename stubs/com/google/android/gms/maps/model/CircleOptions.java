/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.CircleOptions (the Maps
 * renderer can't be had here).
 */
package com.google.android.gms.maps.model;

public final class CircleOptions {

	LatLng center;
	double radius;
	int fillColor;
	int strokeColor = 0xff000000;
	float strokeWidth = 10f;
	float zIndex;

	public CircleOptions center(LatLng center) {
		this.center = center;
		return this;
	}

	/** Radius in metres. */
	public CircleOptions radius(double radius) {
		this.radius = radius;
		return this;
	}

	public CircleOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public CircleOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public CircleOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public CircleOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
