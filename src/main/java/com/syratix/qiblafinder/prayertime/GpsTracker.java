/*
 * Picks a location once, at construction, from the platform location service, preferring a GPS fix
 * over a network one; callers check canGetLocation before reading the coordinates.
 */
package com.syratix.qiblafinder.prayertime;

import android.content.Context;
import android.location.LocationManager;

/**
 * The phone's last known location from the GPS or the network provider, read once when built.
 * canGetLocation is false when both providers are off or neither knows a location.
 */
public class GpsTracker {

    private android.location.Location location;

    public GpsTracker(Context context) {
        LocationManager locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        // A disabled provider is skipped, not queried; the network provider is asked only when GPS
        // gave no fix, so a GPS fix wins even if it is older.
        if (locationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.GPS_PROVIDER);
        }
        if (location == null && locationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            location = locationManager.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        }
    }

    public boolean canGetLocation() {
        return location != null;
    }

    /**
     * Dereferences location directly, so call only after canGetLocation has returned true.
     */
    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }
}
