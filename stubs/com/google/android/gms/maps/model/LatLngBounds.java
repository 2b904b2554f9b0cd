/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.model.LatLngBounds (the Maps
 * renderer can't be had here): a latitude/longitude rectangle from its south-west to its north-east
 * corner, which may cross the 180th meridian. Centre, containment and growth are computed.
 */
package com.google.android.gms.maps.model;

/**
 * This stub class implements no Parcelable, unlike the Maps class, so it cannot be put in a Bundle
 * or Intent.
 */
public final class LatLngBounds {

	public final LatLng southwest;
	public final LatLng northeast;

	public LatLngBounds(LatLng southwest, LatLng northeast) {
		if (northeast.latitude < southwest.latitude) {
			throw new IllegalArgumentException("southern latitude exceeds northern latitude ("
					+ southwest.latitude + " > " + northeast.latitude + ")");
		}
		this.southwest = southwest;
		this.northeast = northeast;
	}

	public static Builder builder() {
		return new Builder();
	}

	public LatLng getCenter() {
		double lat = (southwest.latitude + northeast.latitude) / 2.0;
		double west = southwest.longitude;
		double east = northeast.longitude;
		if (west > east) {
			east += 360.0;
		}
		return new LatLng(lat, (west + east) / 2.0);
	}

	public boolean contains(LatLng point) {
		return southwest.latitude <= point.latitude && point.latitude <= northeast.latitude
				&& containsLongitude(point.longitude);
	}

	public LatLngBounds including(LatLng point) {
		double south = Math.min(southwest.latitude, point.latitude);
		double north = Math.max(northeast.latitude, point.latitude);
		double west = southwest.longitude;
		double east = northeast.longitude;
		if (!containsLongitude(point.longitude)) {
			// grow on the side that needs the smaller stretch
			if (eastwardDistance(point.longitude, west) < eastwardDistance(east, point.longitude)) {
				west = point.longitude;
			} else {
				east = point.longitude;
			}
		}
		return new LatLngBounds(new LatLng(south, west), new LatLng(north, east));
	}

	private boolean containsLongitude(double lng) {
		double west = southwest.longitude;
		double east = northeast.longitude;
		return west <= east ? west <= lng && lng <= east : west <= lng || lng <= east;
	}

	private static double eastwardDistance(double from, double to) {
		return ((to - from) % 360.0 + 360.0) % 360.0;
	}

	@Override
	public boolean equals(Object o) {
		return o instanceof LatLngBounds && southwest.equals(((LatLngBounds) o).southwest)
				&& northeast.equals(((LatLngBounds) o).northeast);
	}

	@Override
	public int hashCode() {
		return southwest.hashCode() * 31 + northeast.hashCode();
	}

	@Override
	public String toString() {
		return "LatLngBounds{southwest=" + southwest + ", northeast=" + northeast + "}";
	}

	public static final class Builder {
		private LatLngBounds bounds;

		public Builder include(LatLng point) {
			bounds = bounds == null ? new LatLngBounds(point, point) : bounds.including(point);
			return this;
		}

		public LatLngBounds build() {
			if (bounds == null) {
				throw new IllegalStateException("no included points");
			}
			return bounds;
		}
	}
}
