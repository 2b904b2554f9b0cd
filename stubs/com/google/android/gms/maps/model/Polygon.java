/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.Polygon (the Maps
 * renderer can't be had here): a polygon the app added to a GoogleMap stand-in, kept there until it
 * is removed. Its outline is closed: getPoints() ends with its first point again.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

import java.util.ArrayList;
import java.util.List;

public final class Polygon {

	private final GoogleMap map;
	private final String id;
	private final List<LatLng> points;
	private final int fillColor;
	private final float zIndex;

	public Polygon(GoogleMap map, String id, PolygonOptions options) {
		this.map = map;
		this.id = id;
		points = new ArrayList<LatLng>(options.points);
		if (!points.isEmpty() && !points.get(0).equals(points.get(points.size() - 1))) {
			points.add(points.get(0));
		}
		fillColor = options.fillColor;
		zIndex = options.zIndex;
	}

	public String getId() {
		return id;
	}

	/** A copy of the closed outline, the caller's to change. */
	public List<LatLng> getPoints() {
		return new ArrayList<LatLng>(points);
	}

	public int getFillColor() {
		return fillColor;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void remove() {
		map.getPolygons().remove(this);
	}
}
