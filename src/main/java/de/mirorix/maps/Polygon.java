/*
 * Tests whether a point lies in a closed polygon by even-odd ray casting, treating latitude and
 * longitude as plane coordinates.
 */
package de.mirorix.maps;

import com.google.android.gms.maps.model.LatLng;

/**
 * Closed geographic polygon.
 */
public class Polygon {

	private final LatLng[] mPoints;

	public Polygon(LatLng... points) {
		mPoints = points;
	}

	/**
	 * Even-odd ray casting on latitude/longitude.
	 */
	public boolean contains(LatLng point) {
		boolean inside = false;
		for (int i = 0, j = mPoints.length - 1; i < mPoints.length; j = i++) {
			LatLng a = mPoints[i];
			LatLng b = mPoints[j];
			// The first part guarantees the two latitudes differ, so the division is safe; each
			// edge crossing east of the point flips inside.
			if ((a.latitude > point.latitude) != (b.latitude > point.latitude)
					&& point.longitude < (b.longitude - a.longitude) * (point.latitude - a.latitude)
							/ (b.latitude - a.latitude) + a.longitude) {
				inside = !inside;
			}
		}
		return inside;
	}
}
