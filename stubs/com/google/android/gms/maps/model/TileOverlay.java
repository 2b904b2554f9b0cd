/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.TileOverlay (the Maps
 * renderer can't be had here): a tile layer of a GoogleMap stand-in, kept there until it is removed.
 * Nothing renders it.
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {

	private final GoogleMap map;
	private final String id;

	public TileOverlay(GoogleMap map, String id, TileOverlayOptions options) {
		this.map = map;
		this.id = id;
	}

	public String getId() {
		return id;
	}

	public void remove() {
		map.getTileOverlays().remove(this);
	}
}
