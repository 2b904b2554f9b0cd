/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.CameraPosition (the
 * Maps renderer can't be had here): the camera's target, zoom, tilt and bearing.
 */
package com.google.android.gms.maps.model;

public final class CameraPosition {

	public final LatLng target;
	public final float zoom;
	public final float tilt;
	public final float bearing;

	public CameraPosition(LatLng target, float zoom, float tilt, float bearing) {
		if (target == null) {
			throw new NullPointerException("null camera target");
		}
		this.target = target;
		this.zoom = zoom;
		// Tilt is kept unchecked in this stub, unlike Maps, whose constructor throws
		// IllegalArgumentException for a tilt outside 0 to 90.
		this.tilt = tilt;
		this.bearing = ((bearing % 360f) + 360f) % 360f;
	}

	@Override
	public boolean equals(Object o) {
		if (!(o instanceof CameraPosition)) {
			return false;
		}
		CameraPosition other = (CameraPosition) o;
		return target.equals(other.target) && zoom == other.zoom && tilt == other.tilt && bearing == other.bearing;
	}

	@Override
	public int hashCode() {
		return target.hashCode() * 31 + Float.hashCode(zoom);
	}

	@Override
	public String toString() {
		return "CameraPosition{target=" + target + ", zoom=" + zoom + ", tilt=" + tilt + ", bearing=" + bearing + "}";
	}
}
