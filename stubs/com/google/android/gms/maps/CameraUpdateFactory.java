/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.CameraUpdateFactory (the Maps
 * renderer can't be had here). A bounds update fits the bounds into the map's padded view in Web
 * Mercator, as the real one does, and needs the map to have been laid out.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

/**
 * Unlike the Play services factory, which throws until the Maps library has been initialized, this
 * one builds updates at any time; each position is only worked out when resolve is given a map.
 */
public final class CameraUpdateFactory {

	private CameraUpdateFactory() {
	}

	public static CameraUpdate newCameraPosition(final CameraPosition position) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(GoogleMap map) {
				return position;
			}
		};
	}

	public static CameraUpdate newLatLngZoom(final LatLng target, final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(GoogleMap map) {
				CameraPosition current = map.getCameraPosition();
				return new CameraPosition(target, zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate zoomTo(final float zoom) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(GoogleMap map) {
				CameraPosition current = map.getCameraPosition();
				return new CameraPosition(current.target, zoom, current.tilt, current.bearing);
			}
		};
	}

	public static CameraUpdate newLatLngBounds(final LatLngBounds bounds, final int padding) {
		return new CameraUpdate() {
			@Override
			CameraPosition resolve(GoogleMap map) {
				int[] area = map.paddedArea();
				double width = area[2] - area[0] - 2 * padding;
				double height = area[3] - area[1] - 2 * padding;
				if (map.getView().getWidth() == 0 || map.getView().getHeight() == 0) {
					throw new IllegalStateException("Error using newLatLngBounds(LatLngBounds, int): Map size can't be 0."
							+ " Most likely, layout has not yet occured for the map view.");
				}
				double west = Projection.worldX(bounds.southwest.longitude);
				double east = Projection.worldX(bounds.northeast.longitude);
				if (east < west) {
					east += 1.0;
				}
				double north = Projection.worldY(bounds.northeast.latitude);
				double south = Projection.worldY(bounds.southwest.latitude);
				double tile = Projection.TILE_DP * map.getView().getResources().getDisplayMetrics().density;
				double scale = Math.min(width / ((east - west) * tile), height / ((south - north) * tile));
				float zoom = (float) (Math.log(Math.max(scale, 1e-9)) / Math.log(2));
				LatLng center = Projection.fromWorld((west + east) / 2.0, (north + south) / 2.0);
				return new CameraPosition(center, zoom, 0f, 0f);
			}
		};
	}
}
