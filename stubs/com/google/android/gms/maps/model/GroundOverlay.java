/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.GroundOverlay (the Maps
 * renderer can't be had here): an image laid over a latitude/longitude rectangle of a GoogleMap
 * stand-in, kept there until it is removed.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class GroundOverlay {

	private final GoogleMap map;
	private final String id;
	private final LatLngBounds bounds;
	private final BitmapDescriptor image;
	private final float zIndex;

	public GroundOverlay(GoogleMap map, String id, GroundOverlayOptions options) {
		if (options.image == null || options.bounds == null) {
			throw new IllegalArgumentException("a ground overlay needs an image and a position");
		}
		this.map = map;
		this.id = id;
		bounds = options.bounds;
		image = options.image;
		zIndex = options.zIndex;
	}

	public String getId() {
		return id;
	}

	public LatLngBounds getBounds() {
		return bounds;
	}

	public BitmapDescriptor getImage() {
		return image;
	}

	public float getZIndex() {
		return zIndex;
	}

	public void remove() {
		map.getGroundOverlays().remove(this);
	}
}
