/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.CameraUpdate (the Maps
 * renderer can't be had here): a camera move, worked out against the map it is applied to (its
 * size, padding and current camera).
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;

public abstract class CameraUpdate {

	CameraUpdate() {
	}

	abstract CameraPosition resolve(GoogleMap map);
}
