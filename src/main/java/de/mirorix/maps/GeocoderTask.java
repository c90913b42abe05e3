/*
 * Runs an address lookup as a progress task, either from a location or from a place name, and
 * hands the result to subclasses through two hooks. doInBackground stores the inputs and the
 * address list in fields, calls doInBackgroundWrapped while still in the background, and returns
 * the list; onPostExecute then passes it to onPostExecuteWrapped after the base class handling.
 */
package de.mirorix.maps;

import android.app.Activity;
import android.location.Address;
import android.location.Location;

import de.mirorix.alpregio.Besen.R;
import de.mirorix.framework.LoadWithProgressTask;
import de.mirorix.utils.Log;

import java.util.List;

public class GeocoderTask extends LoadWithProgressTask<Object, Void, List<Address>> {
	
	public static final int TYPE_FROM_LOCATION = 0;
	public static final int TYPE_FROM_STRING = 1;

	protected String inputString;
	protected Location inputLocation;
	protected List<Address> geocodingResult;

	private Geocoder mGeocoder;

	/**
	 * Stays -1 until doInBackground reads the lookup type from its first parameter.
	 */
	private int type = -1;
	
	public GeocoderTask(Activity owner, int customDialogMessageId) {
		super(owner, customDialogMessageId);
		this.geocodingResult = null;
		mGeocoder = new Geocoder(owner);
	}

	public GeocoderTask(Activity owner) {
		this(owner, R.string._Wird_geladen_____);
	}

	@Override
	protected void onDialogCancelled() {
		cancel(false);
	}

	@Override
	protected final List<Address> doInBackground(Object... params) {
		List<Address> addresses = null;
		// Parameters are the type constant and then a Location or a String; any other type matches
		// no case and the result stays null.
		this.type = (Integer) params[0];
		switch (this.type) {
			case TYPE_FROM_LOCATION:
				this.inputLocation = (Location) params[1];
				try {
					// Asks for at most one address for the coordinates; an exception is printed
					// and leaves the list null.
					addresses = mGeocoder.getFromLocation(
							inputLocation.getLatitude(),
							inputLocation.getLongitude(), 1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
			case TYPE_FROM_STRING:
				this.inputString = (String) params[1];
				Log.e(getClass(), "inputstring: " + this.inputString);
				try {
					// Name searches allow up to ten matches.
					addresses = mGeocoder.getFromLocationName(inputString, 10);
					Log.e(getClass(),
							"got addresses: size = " + addresses.size());
					break;
				} catch (Exception e) {
					e.printStackTrace();
				}
				break;
		}
		// Set before the hook runs so that doInBackgroundWrapped can read the result in the
		// background.
		geocodingResult = addresses;  
		doInBackgroundWrapped();
		return addresses;
	}

	@Override
	protected final void onPostExecute(List<Address> addresses) {
		super.onPostExecute(addresses);

		onPostExecuteWrapped(addresses);
	}
	protected void onPostExecuteWrapped(List<Address> addresses) {
	}
	

	protected void doInBackgroundWrapped() {
	}

	/**
	 * Builds a multi-line label and skips parts that repeat the feature name. The feature name is
	 * left out when it is missing or equals the house number, which follows the street instead.
	 * Feature "12", street "Main St", number "12" and locality "Town" give "Main St 12\nTown".
	 */
	public static String addressToString(Address address) {
		String result = new String();
		if (address.getFeatureName() != null && !address.getFeatureName().equals(address.getSubThoroughfare()))
			result = result.concat(address.getFeatureName());
		if (address.getThoroughfare() != null) {
			if (!address.getThoroughfare().equals(address.getFeatureName())) {
				if (result.length() > 0)
					result = result.concat("\n");
				result = result.concat(address.getThoroughfare());
				if (address.getSubThoroughfare() != null)
					result = result.concat(" " + address.getSubThoroughfare());
			}
		}
		if (address.getLocality() != null) {
			if (!address.getLocality().equals(address.getFeatureName())) {
				if (result.length() > 0)
					result = result.concat("\n");
				result = result.concat(address.getLocality());
				// The sub-locality follows the locality in parentheses unless it repeats the
				// feature name.
				if (address.getSubLocality() != null) {
					if (!address.getSubLocality().equals(
							address.getFeatureName()))
						result = result.concat(" ("
								+ address.getSubLocality() + ")");
				}
			}
		}
		// The admin area is appended to the current line after a comma, while the country always
		// begins a new line.
		if (address.getAdminArea() != null)
			if (!address.getAdminArea().equals(address.getFeatureName()))
				result = result.concat(", " + address.getAdminArea());
		if (address.getCountryName() != null)
			if (!address.getCountryName().equals(address.getFeatureName()))
				result = result.concat("\n" + address.getCountryName());

		return result;
	}
}
