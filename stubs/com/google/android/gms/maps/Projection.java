/*
 * Stand-in for Google Play services Maps' com.google.android.gms.maps.Projection (the Maps renderer
 * can't be had here): converts between screen pixels of the map view and latitude/longitude in Web
 * Mercator, for the camera (target, zoom, bearing; tilt is taken as flat) and the view's size and
 * padding at the time the projection was taken. At zoom z the world is 256dp * 2^z wide.
 */
package com.google.android.gms.maps;

import android.graphics.Point;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

public final class Projection {

	static final double TILE_DP = 256.0;

	private final double worldSize;
	private final double targetX;
	private final double targetY;
	private final double centerX;
	private final double centerY;
	private final double bearing;

	Projection(CameraPosition camera, int[] paddedArea, float density) {
		worldSize = TILE_DP * density * Math.pow(2, camera.zoom);
		targetX = worldX(camera.target.longitude) * worldSize;
		targetY = worldY(camera.target.latitude) * worldSize;
		centerX = (paddedArea[0] + paddedArea[2]) / 2.0;
		centerY = (paddedArea[1] + paddedArea[3]) / 2.0;
		bearing = Math.toRadians(camera.bearing);
	}

	public LatLng fromScreenLocation(Point point) {
		double dx = point.x - centerX;
		double dy = point.y - centerY;
		double x = targetX + dx * Math.cos(bearing) - dy * Math.sin(bearing);
		double y = targetY + dx * Math.sin(bearing) + dy * Math.cos(bearing);
		return fromWorld(x / worldSize, Math.max(0, Math.min(1, y / worldSize)));
	}

	public Point toScreenLocation(LatLng location) {
		double dx = worldX(location.longitude) * worldSize - targetX;
		double dy = worldY(location.latitude) * worldSize - targetY;
		dx -= Math.rint(dx / worldSize) * worldSize; // the nearer copy of the wrapped world
		double x = centerX + dx * Math.cos(-bearing) - dy * Math.sin(-bearing);
		double y = centerY + dx * Math.sin(-bearing) + dy * Math.cos(-bearing);
		return new Point((int) Math.round(x), (int) Math.round(y));
	}

	/** Longitude as a fraction of the world's width, 0 at -180. */
	static double worldX(double longitude) {
		return (longitude + 180.0) / 360.0;
	}

	/** Latitude as a fraction of the world's height, 0 at the top (about 85.05 degrees north). */
	static double worldY(double latitude) {
		double sin = Math.sin(Math.toRadians(Math.max(-MAX_LATITUDE, Math.min(MAX_LATITUDE, latitude))));
		return 0.5 - Math.log((1 + sin) / (1 - sin)) / (4 * Math.PI);
	}

	static LatLng fromWorld(double x, double y) {
		double latitude = Math.toDegrees(Math.atan(Math.sinh(Math.PI * (1 - 2 * y))));
		return new LatLng(latitude, x * 360.0 - 180.0);
	}

	static final double MAX_LATITUDE = 85.05112877980659;
}
