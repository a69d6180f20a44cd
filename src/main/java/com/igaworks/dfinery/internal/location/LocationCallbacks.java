/*
 * Static helpers that forward location events to a LocationListenerCompat. Only the list
 * dispatcher calls the listener. The first-fix, status and provider helpers have empty bodies and
 * ignore their arguments.
 */
package com.igaworks.dfinery.internal.location;

import android.location.Location;
import android.os.Bundle;

import androidx.core.location.LocationListenerCompat;

import java.util.List;

public abstract class LocationCallbacks {

    /**
     * 위치 정보를 전달
     */
    public static void dispatchLocations(LocationListenerCompat listener, List locations) {
        // The size is read once. Each element is cast to Location and delivered in list order, so
        // an empty list sends nothing.
        for (int i = 0, len = locations.size(); i < len; i++) {
            Location location = (Location) locations.get(i);
            listener.onLocationChanged(location);
        }
    }

    public static void onGnssFirstFix(LocationListenerCompat listener, int result) { }

    public static void onStatusChanged(LocationListenerCompat listener, String provider, int status, Bundle extras) { }

    public static void onProviderEnabled(LocationListenerCompat listener, String provider) { }

    public static void onProviderDisabled(LocationListenerCompat listener, String provider) { }

}
