/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.UiSettings (the Maps renderer
 * can't be had here): the map's own controls and gestures, which the stand-in does not draw.
 */
package com.google.android.gms.maps;

public final class UiSettings {

	private boolean mapToolbarEnabled = true;
	private boolean myLocationButtonEnabled = true;
	private boolean rotateGesturesEnabled = true;
	private boolean tiltGesturesEnabled = true;

	UiSettings() {
	}

	public void setMapToolbarEnabled(boolean enabled) {
		mapToolbarEnabled = enabled;
	}

	public boolean isMapToolbarEnabled() {
		return mapToolbarEnabled;
	}

	public void setMyLocationButtonEnabled(boolean enabled) {
		myLocationButtonEnabled = enabled;
	}

	public boolean isMyLocationButtonEnabled() {
		return myLocationButtonEnabled;
	}

	public void setRotateGesturesEnabled(boolean enabled) {
		rotateGesturesEnabled = enabled;
	}

	public boolean isRotateGesturesEnabled() {
		return rotateGesturesEnabled;
	}

	public void setTiltGesturesEnabled(boolean enabled) {
		tiltGesturesEnabled = enabled;
	}

	public boolean isTiltGesturesEnabled() {
		return tiltGesturesEnabled;
	}
}
