/*
 * A thin wrapper over android.location.Geocoder that uses the device's default locale as fixed at
 * construction. Both lookups pass through unchanged and throw IOException when the platform
 * service fails.
 */
package de.mirorix.maps;

import android.app.Activity;
import android.location.Address;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * Address lookups through the platform geocoder in the default locale.
 */
public class Geocoder {

	private final android.location.Geocoder mGeocoder;

	public Geocoder(Activity activity) {
		mGeocoder = new android.location.Geocoder(activity, Locale.getDefault());
	}

	/**
	 * maxResults caps the list size; the list may be empty when nothing matches.
	 */
	public List<Address> getFromLocation(double latitude, double longitude, int maxResults) throws IOException {
		return mGeocoder.getFromLocation(latitude, longitude, maxResults);
	}

	public List<Address> getFromLocationName(String locationName, int maxResults) throws IOException {
		return mGeocoder.getFromLocationName(locationName, maxResults);
	}
}
