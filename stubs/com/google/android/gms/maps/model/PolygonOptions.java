/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.PolygonOptions (the Maps
 * renderer can't be had here).
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.List;

/**
 * Unlike the Maps class, this stub is not Parcelable.
 */
public final class PolygonOptions {

	final List<LatLng> points = new ArrayList<LatLng>();
	int fillColor;
	int strokeColor = 0xff000000;
	float strokeWidth = 10f;
	boolean geodesic;
	float zIndex;

	public PolygonOptions addAll(Iterable<LatLng> points) {
		for (LatLng point : points) {
			this.points.add(point);
		}
		return this;
	}

	public PolygonOptions fillColor(int color) {
		fillColor = color;
		return this;
	}

	public PolygonOptions strokeColor(int color) {
		strokeColor = color;
		return this;
	}

	public PolygonOptions strokeWidth(float width) {
		strokeWidth = width;
		return this;
	}

	public PolygonOptions geodesic(boolean geodesic) {
		this.geodesic = geodesic;
		return this;
	}

	public PolygonOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
