/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.OnMapReadyCallback (the Maps
 * renderer can't be had here).
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

	void onMapReady(GoogleMap googleMap);
}
