/*
 * Stores a map coordinate as integer millionths of a degree and converts it to and from a Maps
 * LatLng.
 */
package de.mirorix.clustering;

import com.google.android.gms.maps.model.LatLng;

import de.mirorix.utils.MathUtils;

public class LatLngE6 {

	public final int latitude;
	public final int longitude;

	public LatLngE6(int latitude, int longitude) {
		this.latitude = latitude;
		this.longitude = longitude;
	}

	public LatLngE6(LatLng latLng) {
		this.latitude = MathUtils.toIntE6(latLng.latitude);
		this.longitude = MathUtils.toIntE6(latLng.longitude);
	}

	protected LatLng toLatLng() {
		// Dividing by 1E6 restores degrees, for example 47500000 becomes 47.5.
		return new LatLng(this.latitude / 1E6, this.longitude / 1E6);
	}
}
