/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.BitmapDescriptorFactory
 * (the Maps renderer can't be had here).
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptorFactory {

	private BitmapDescriptorFactory() {
	}

	public static BitmapDescriptor fromBitmap(Bitmap image) {
		return new BitmapDescriptor(image, null);
	}

	public static BitmapDescriptor fromPath(String absolutePath) {
		return new BitmapDescriptor(null, absolutePath);
	}
}
