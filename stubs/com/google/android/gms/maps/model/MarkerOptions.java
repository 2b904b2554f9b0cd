/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.MarkerOptions (the Maps
 * renderer can't be had here).
 */
package com.google.android.gms.maps.model;

public final class MarkerOptions {

	LatLng position;
	String title;
	String snippet;
	boolean draggable;
	float anchorU = 0.5f;
	float anchorV = 1f;
	BitmapDescriptor icon;

	public MarkerOptions position(LatLng latlng) {
		// A null position is stored as given in this stub, unlike Maps, which throws
		// IllegalArgumentException.
		position = latlng;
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

	public MarkerOptions draggable(boolean draggable) {
		this.draggable = draggable;
		return this;
	}

	public MarkerOptions anchor(float u, float v) {
		anchorU = u;
		anchorV = v;
		return this;
	}

	public MarkerOptions icon(BitmapDescriptor icon) {
		this.icon = icon;
		return this;
	}
}
