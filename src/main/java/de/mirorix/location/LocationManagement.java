package de.mirorix.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import de.mirorix.application.MyApplication;
import de.mirorix.utils.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps the user's current location up to date from all enabled location providers. A single
 * shared instance is kept; creating it starts the updates.
 */
public class LocationManagement implements LocationListener {

    /**
     * Last known location of the user, null while none is known.
     */
    public static Location CURRENT_LOCATION = null;

    private static final long MIN_UPDATE_TIME = 10000;
    private static final float MIN_UPDATE_DISTANCE = 10;

    private static LocationManagement unique = null;
    private final List<LocationListener> mListeners = new ArrayList<LocationListener>();

    public static LocationManagement instance() {
        if (unique == null) {
            unique = new LocationManagement(MyApplication.getAppContext());
        }
        return unique;
    }

    private LocationManagement(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        try {
            for (String provider : locationManager.getProviders(true)) {
                Location last = locationManager.getLastKnownLocation(provider);
                // The newest of the last known locations is used until the first update arrives.
                if (last != null && (CURRENT_LOCATION == null || last.getTime() > CURRENT_LOCATION.getTime())) {
                    CURRENT_LOCATION = last;
                }
                locationManager.requestLocationUpdates(provider, MIN_UPDATE_TIME, MIN_UPDATE_DISTANCE, this, Looper.getMainLooper());
            }
        } catch (SecurityException e) {
            Log.e(getClass(), "No permission to get the location: " + e.getMessage());
        }
    }

    /**
     * The listener gets every new location (on the main thread) until it is removed.
     */
    public void addListener(LocationListener listener) {
        mListeners.add(listener);
    }

    public void removeListener(LocationListener listener) {
        mListeners.remove(listener);
    }

    @Override
    public void onLocationChanged(Location location) {
        CURRENT_LOCATION = location;
        for (LocationListener listener : new ArrayList<LocationListener>(mListeners)) {
            listener.onLocationChanged(location);
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }
}
