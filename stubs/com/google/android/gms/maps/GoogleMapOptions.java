/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.GoogleMapOptions (the Maps
 * renderer can't be had here): the map type and lite mode are kept; the other options name
 * controls and gestures that the stand-in does not draw.
 */
package com.google.android.gms.maps;

public final class GoogleMapOptions {

	int mapType = GoogleMap.MAP_TYPE_NORMAL;
	boolean liteMode;

	public GoogleMapOptions mapType(int mapType) {
		this.mapType = mapType;
		return this;
	}

	public GoogleMapOptions liteMode(boolean enabled) {
		liteMode = enabled;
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
