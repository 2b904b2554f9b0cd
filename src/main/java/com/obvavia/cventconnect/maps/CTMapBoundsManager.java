/*
 * Builds Google Maps camera-change listeners that keep the zoom between a minimum and a maximum
 * and keep the camera target inside a latitude/longitude box. The listeners never move the camera
 * themselves; instead they pass the corrected zoom, target, tilt and bearing to a
 * CTBoundsCallback. A value of 0 marks a bound as unset, and getBoundedCameraListener relies on
 * that to choose the box listener, the zoom-only listener or none.
 */
package com.obvavia.cventconnect.maps;

import android.util.Log;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public class CTMapBoundsManager {
	private final float	mMinZoom;
	private final float	mMaxZoom;
	private final double mNorthBoundLat;
	private final double mEastBoundLng;
	private final double mSouthBoundLat;
	private final double mWestBoundLng;

	private LatLng		mLastTargetCoordinate;

	private CTMapBoundsManager(float minZoom, float maxZoom, double northBoundLat, double eastBoundLong,
			double southBoundLat, double westBoundLong) {
		mMinZoom = minZoom;
		mMaxZoom = maxZoom;
		mNorthBoundLat = northBoundLat;
		mEastBoundLng = eastBoundLong;
		mSouthBoundLat = southBoundLat;
		mWestBoundLng = westBoundLong;
	}

	/**
	 * Returns a new instance on every call; nothing is cached.
	 */
	public static CTMapBoundsManager getInstance(final float minZoom, final float maxZoom, final double northBoundLat,
			final double eastBoundLong, final double southBoundLat, final double westBoundLong) {
		return new CTMapBoundsManager(minZoom, maxZoom, northBoundLat, eastBoundLong, southBoundLat, westBoundLong);
	}

	private GoogleMap.OnCameraChangeListener getZoomRestrictionListener(final CTBoundsCallback cb) {
		GoogleMap.OnCameraChangeListener listener = new GoogleMap.OnCameraChangeListener() {
			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				// A limit of 0 is switched off. For example, with a max of 19, a zoom of 20.5 is
				// reported as 19 with the same target, tilt and bearing.
				if (cameraPosition.zoom > mMaxZoom && mMaxZoom != 0) {
					cb.updateCamera(true, mMaxZoom, cameraPosition.target, cameraPosition.tilt, cameraPosition.bearing);
				}
				else if(cameraPosition.zoom < mMinZoom & mMinZoom != 0){
					cb.updateCamera(true, mMinZoom, cameraPosition.target, cameraPosition.tilt, cameraPosition.bearing);
				}
			}
		};
		return listener;
	}

	private GoogleMap.OnCameraChangeListener getZoomAndBoundRestrictionListener(final CTBoundsCallback callback) {

		// The corners are built once per listener and shared by every callback it makes.
		final LatLng northWest = new LatLng(mNorthBoundLat, mWestBoundLng);
		final LatLng southEast = new LatLng(mSouthBoundLat, mEastBoundLng);
		final LatLng northEast = new LatLng(mNorthBoundLat, mEastBoundLng);
		final LatLng southWest = new LatLng(mSouthBoundLat, mWestBoundLng);

		// The centre is the arithmetic midpoint of the box. For example, north 10, south 0, east
		// 20 and west 0 give (5, 10).
		final LatLng centerPoint = new LatLng(southWest.latitude + ((northEast.latitude - southWest.latitude) / 2),
				southWest.longitude + ((northEast.longitude - southWest.longitude) / 2));
		// Seeds the previous target, which findPerimeterIntersection uses as the start of its
		// line.
		mLastTargetCoordinate = centerPoint;
		GoogleMap.OnCameraChangeListener listener = new GoogleMap.OnCameraChangeListener() {

			@Override
			public void onCameraChange(CameraPosition cameraPosition) {
				float adjustedZoom = cameraPosition.zoom;
				// Check if zoom is outside bound Threshold
				if (cameraPosition.zoom > mMaxZoom && mMaxZoom != 0) {
					adjustedZoom = mMaxZoom;
				}
				// Ignore minZoom if it is 0
				else if (cameraPosition.zoom < mMinZoom & mMinZoom != 0) {
					adjustedZoom = mMinZoom;
				}
				// Check if target Coordinate is outside Bound Threshold
				if (!CTMapBoundsUtil
						.withinBounds(cameraPosition.target, mNorthBoundLat, mEastBoundLng, mSouthBoundLat, mWestBoundLng)) {
					LatLng adjustedPosition = CTMapBoundsUtil.findPerimeterIntersection(centerPoint,
							mLastTargetCoordinate, cameraPosition.target, northEast, northWest, southEast, southWest);
					Log.d(getClass().toString(), "Camera is out of bounds. Camera Position is at lat: "
							+ cameraPosition.target.latitude + " long: " + cameraPosition.target.longitude
							+ " Updating Camera to: lat: " + adjustedPosition.latitude + " long: "
							+ adjustedPosition.longitude);
					callback.updateCamera(true, adjustedZoom, adjustedPosition, cameraPosition.tilt,
							cameraPosition.bearing);
				}
				// if the target takes it back in bounds and the zoom has also
				// been reset. Make sure we update both at the same time.
				else if (cameraPosition.zoom != adjustedZoom) {
					callback.updateCamera(true, adjustedZoom, cameraPosition.target, cameraPosition.tilt,
							cameraPosition.bearing);
				}
			}
		};
		return listener;
	}

	public GoogleMap.OnCameraChangeListener getBoundedCameraListener(CTBoundsCallback mCallBack) {
		// The box counts as set when either latitude bound is non-zero, and it takes precedence
		// over zoom-only limits. Null is returned when neither kind of limit is set.
		boolean hasDirectionalBounds = mNorthBoundLat != 0 || mSouthBoundLat != 0;
		boolean hasZoomBounds = mMaxZoom != 0f || mMinZoom != 0f;

		return hasDirectionalBounds 
				? getZoomAndBoundRestrictionListener(mCallBack)
				: hasZoomBounds ? getZoomRestrictionListener(mCallBack) : null;
	}

}
