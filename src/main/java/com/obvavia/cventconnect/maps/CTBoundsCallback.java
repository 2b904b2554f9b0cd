/*
 * Receives corrected camera settings that a bounds listener wants applied to the map.
 */
package com.obvavia.cventconnect.maps;

import com.google.android.gms.maps.model.LatLng;

public interface CTBoundsCallback {
	public void updateCamera(boolean animated, float zoom, LatLng target, float tilt, float bearing);
}
