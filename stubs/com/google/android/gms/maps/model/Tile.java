/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.Tile (the Maps renderer
 * can't be had here): one map tile's image (encoded, e.g. PNG) and its size in pixels.
 */
package com.google.android.gms.maps.model;

public final class Tile {

	public final int width;
	public final int height;
	public final byte[] data;

	public Tile(int width, int height, byte[] data) {
		this.width = width;
		this.height = height;
		this.data = data;
	}
}
