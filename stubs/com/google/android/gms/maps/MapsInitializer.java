/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.MapsInitializer (the Maps
 * renderer can't be had here): there is nothing to load, so it answers success (0).
 */
package com.google.android.gms.maps;

import android.content.Context;

public final class MapsInitializer {

	private MapsInitializer() {
	}

	public static int initialize(Context context) {
		return 0;
	}
}
