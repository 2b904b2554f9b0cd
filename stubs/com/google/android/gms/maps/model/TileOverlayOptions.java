/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.TileOverlayOptions (the
 * Maps renderer can't be had here).
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	TileProvider tileProvider;

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		this.tileProvider = tileProvider;
		return this;
	}
}
