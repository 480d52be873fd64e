/*
 * Keeps the most recent device position. The first getLocation call registers this listener with
 * each enabled provider, network then GPS, and seeds the stored fix with the newer of their cached
 * fixes. After that, onLocationChanged replaces the fix and getLocation only reads it. stop
 * unregisters the listener.
 */
package com.raldevo.utils;

import android.annotation.SuppressLint;
import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;

import com.google.android.gms.maps.model.LatLng;

/** The device's position: listens to the GPS and network providers and answers the latest fix. */
public class GpsTracker implements LocationListener {
    private LocationManager manager;
    private Location last;

    /** The latest known position, (0, 0) while none is known or location may not be read. */
    @SuppressLint("MissingPermission")
    public LatLng getLocation(Context context) {
        try {
            // A null manager means not yet registered, so registration happens once; it is cleared
            // again after a permission failure so a later call retries.
            if (manager == null) {
                manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
                for (String p : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER}) {
                    if (!manager.isProviderEnabled(p)) continue;
                    // Updates come at most every 10 seconds, or after 10 metres of movement.
                    manager.requestLocationUpdates(p, 10_000, 10, this);
                    Location l = manager.getLastKnownLocation(p);
                    // Compares timestamps, so the newer of the two providers' cached fixes wins.
                    if (l != null && (last == null || l.getTime() > last.getTime())) last = l;
                }
            }
        } catch (SecurityException e) {
            AppUtils.log("GpsTracker", String.valueOf(e));
            // Undoes any registration that succeeded before the exception was thrown.
            if (manager != null) manager.removeUpdates(this);
            manager = null;
        }
        return last == null ? new LatLng(0, 0) : new LatLng(last.getLatitude(), last.getLongitude());
    }

    public void stop() {
        if (manager != null) manager.removeUpdates(this);
    }

    @Override
    public void onLocationChanged(Location location) {
        // Any provider's update replaces the fix, even one older or less accurate than the stored
        // fix.
        last = location;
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
