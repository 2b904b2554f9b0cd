/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.TileOverlayOptions (the
 * Maps renderer can't be had here).
 */
package com.google.android.gms.maps.model;

public final class TileOverlayOptions {

	public TileOverlayOptions tileProvider(TileProvider tileProvider) {
		return this;
	}
}
