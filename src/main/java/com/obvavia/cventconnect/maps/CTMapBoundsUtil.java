package com.obvavia.cventconnect.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Utility class for CTMapBounds
 * 
 */
public class CTMapBoundsUtil {
	/**
	 * Check if coordinate is inside the lat/long bounds provided
	 * 
	 * @param coordinate
	 *        Coordinate to check
	 * @param northBound
	 *        Top restriction latitude
	 * @param eastBound
	 *        Right restriction longitude
	 * @param southBound
	 *        Bottom restriction latitude
	 * @param westBound
	 *        Left restriction longitude
	 * @return Is point within bounds
	 */
	public static boolean withinBounds(LatLng coordinate, double northBound,
			double eastBound, double southBound, double westBound) {
		// The 1e-6 degree tolerance lets a target placed exactly on an edge count as inside, so
		// rounding does not trigger another correction.
		double offset = .000001;
		return (coordinate.latitude <= northBound + offset
				&& coordinate.latitude >= southBound - offset
				&& coordinate.longitude <= eastBound + offset && coordinate.longitude >= westBound
				- offset);
	}

	/**
	 * Find the intersection of the camera bounds area and the line from last
	 * target positon to new target position
	 * 
	 * @param centerPoint
	 *        Center of the Map
	 * @param startPoint
	 *        Previous target position
	 * @param endPoint
	 *        New target position
	 * @param northEastPoint
	 *        Outer most top right point of bounded area
	 * @param northWestPoint
	 *        Outer most top left point of bounded area
	 * @param southEastPoint
	 *        Outer most bottom right point of bounded area
	 * @param southWestPoint
	 *        Outer most bottom left point of bounded area
	 * @return New target to place camera
	 */
	public static LatLng findPerimeterIntersection(LatLng centerPoint,
			LatLng startPoint, LatLng endPoint, LatLng northEastPoint,
			LatLng northWestPoint, LatLng southEastPoint, LatLng southWestPoint) {
		// Angle from center to the new target in planar degrees: 0 is east, 90 north, range -180
		// to 180.
		double angle = calculateAngle(centerPoint, endPoint);
		// Shifts the 45 degree sector limits to the box's corner diagonal. For a box 20 lng wide
		// and 10 lat tall, the corner sits at about 26.57 degrees, giving an offset of -18.43, so
		// the east sector spans ±26.57 degrees.
		double rectangleOffset = calculateAngle(centerPoint, northEastPoint) - 45;
		LatLng intersectionPoint;
		LatLng tempPoint;
		if (angle <= 45 + rectangleOffset && angle >= -45 - rectangleOffset) {
			// East
			tempPoint = getLineLineIntersection(startPoint.longitude,
					startPoint.latitude, endPoint.longitude, endPoint.latitude,
					northEastPoint.longitude, northEastPoint.latitude,
					southEastPoint.longitude, southEastPoint.latitude);
			// The edge's own coordinate replaces the computed one, so the result lies exactly on
			// that edge.
			intersectionPoint = new LatLng(tempPoint.latitude,
					northEastPoint.longitude);
		} else if (angle >= 45 + rectangleOffset
				&& angle <= 135 - rectangleOffset) {
			// North
			tempPoint = getLineLineIntersection(startPoint.longitude,
					startPoint.latitude, endPoint.longitude, endPoint.latitude,
					northWestPoint.longitude, northWestPoint.latitude,
					northEastPoint.longitude, northEastPoint.latitude);
			intersectionPoint = new LatLng(northEastPoint.latitude,
					tempPoint.longitude);
		} else if (angle >= 135 - rectangleOffset
				|| angle <= -135 + rectangleOffset) {
			// West
			tempPoint = getLineLineIntersection(startPoint.longitude,
					startPoint.latitude, endPoint.longitude, endPoint.latitude,
					northWestPoint.longitude, northWestPoint.latitude,
					southWestPoint.longitude, southWestPoint.latitude);
			intersectionPoint = new LatLng(tempPoint.latitude,
					northWestPoint.longitude);
		} else {
			// South
			tempPoint = getLineLineIntersection(startPoint.longitude,
					startPoint.latitude, endPoint.longitude, endPoint.latitude,
					southWestPoint.longitude, southWestPoint.latitude,
					southEastPoint.longitude, southEastPoint.latitude);
			intersectionPoint = new LatLng(southEastPoint.latitude,
					tempPoint.longitude);
		}
		return intersectionPoint;
	}

	/**
	 * Intersection of two infinite lines (not segments), with x as longitude and y as latitude.
	 * Example: (0,0)-(2,2) and (1,0)-(1,5) meet at x 1, y 1.
	 */
	private static LatLng getLineLineIntersection(double x1, double y1,
			double x2, double y2, double x3, double y3, double x4, double y4) {
		LatLng point;
		double det1and2 = det(x1, y1, x2, y2);
		double det3and4 = det(x3, y3, x4, y4);

		double x1LessX2 = x1 - x2;
		double y1LessY2 = y1 - y2;
		double x3LessX4 = x3 - x4;
		double y3LessY4 = y3 - y4;
		double det1Less2And3Less4 = det(x1LessX2, y1LessY2, x3LessX4, y3LessY4);
		// Parallel lines have no intersection
		if (det1Less2And3Less4 == 0) {
			point = null;
		} else {
			double x = det(det1and2, x1LessX2, det3and4, x3LessX4)
					/ det1Less2And3Less4;
			double y = det(det1and2, y1LessY2, det3and4, y3LessY4)
					/ det1Less2And3Less4;
			point = new LatLng(y, x);
		}
		return point;
	}

	private static double det(double a, double b, double c, double d) {
		return a * d - b * c;
	}

	/**
	 * Uses raw lat/lng differences in a flat plane, not a geodesic bearing.
	 */
	public static double calculateAngle(LatLng center, LatLng point) {
		return (Math.atan2(point.latitude - center.latitude, point.longitude
				- center.longitude) * 180) / Math.PI;
	}
}
