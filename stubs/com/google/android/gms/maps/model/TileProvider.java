/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.TileProvider (the Maps
 * renderer can't be had here).
 */
package com.google.android.gms.maps.model;

public interface TileProvider {

	Tile NO_TILE = new Tile(-1, -1, null);

	Tile getTile(int x, int y, int zoom);
}
