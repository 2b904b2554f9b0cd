/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.GroundOverlayOptions
 * (the Maps renderer can't be had here).
 */
package com.google.android.gms.maps.model;

public final class GroundOverlayOptions {

	LatLngBounds bounds;
	BitmapDescriptor image;
	float zIndex;

	public GroundOverlayOptions positionFromBounds(LatLngBounds bounds) {
		this.bounds = bounds;
		return this;
	}

	public GroundOverlayOptions image(BitmapDescriptor image) {
		this.image = image;
		return this;
	}

	public GroundOverlayOptions zIndex(float zIndex) {
		this.zIndex = zIndex;
		return this;
	}
}
