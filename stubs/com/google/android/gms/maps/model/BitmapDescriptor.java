/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.BitmapDescriptor (the
 * Maps renderer can't be had here): the image of a marker or ground overlay, a bitmap or a file path.
 */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

	private final Bitmap bitmap;
	private final String path;

	BitmapDescriptor(Bitmap bitmap, String path) {
		this.bitmap = bitmap;
		this.path = path;
	}

	/**
	 * The real class has no such getter.
	 */
	public Bitmap getBitmap() {
		return bitmap;
	}

	public String getPath() {
		return path;
	}
}
