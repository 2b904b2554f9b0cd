/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.GoogleMapOptions (the Maps
 * renderer can't be had here): the options name the map type, lite mode, controls and gestures that the
 * stand-in does not draw.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	/**
	 * Values are dropped here; the real options keep them.
	 */
	public GoogleMapOptions mapType(int mapType) {
		return this;
	}

	public GoogleMapOptions liteMode(boolean enabled) {
		return this;
	}

	public GoogleMapOptions compassEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions rotateGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions tiltGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions scrollGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zoomControlsEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions zoomGesturesEnabled(boolean enabled) {
		return this;
	}

	public GoogleMapOptions mapToolbarEnabled(boolean enabled) {
		return this;
	}
}
