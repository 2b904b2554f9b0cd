/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.UiSettings (the Maps renderer
 * can't be had here): the map's own controls and gestures, which the stand-in does not draw.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	UiSettings() {
	}

	public void setMapToolbarEnabled(boolean enabled) {
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
	}

	public void setRotateGesturesEnabled(boolean enabled) {
	}

	public void setTiltGesturesEnabled(boolean enabled) {
	}
}
