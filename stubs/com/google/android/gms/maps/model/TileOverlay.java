/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.TileOverlay (the Maps
 * renderer can't be had here): a tile layer of a GoogleMap stand-in, kept there until it is removed.
 * Nothing renders it; its provider's tiles can be asked for through getTileProvider().
 */
package com.google.android.gms.maps.model;

import com.google.android.gms.maps.GoogleMap;

public final class TileOverlay {

	private final GoogleMap map;
	private final String id;
	private final TileProvider tileProvider;

	public TileOverlay(GoogleMap map, String id, TileOverlayOptions options) {
		if (options.tileProvider == null) {
			throw new IllegalArgumentException("no tile provider in TileOverlayOptions");
		}
		this.map = map;
		this.id = id;
		tileProvider = options.tileProvider;
	}

	public String getId() {
		return id;
	}

	public TileProvider getTileProvider() {
		return tileProvider;
	}

	public void remove() {
		map.getTileOverlays().remove(this);
	}
}
