/*
 * Wraps the system LocationManager so a listener can be subscribed to GPS fixes and later removed.
 * Both methods use the manager fetched in the constructor.
 */
package com.valdelix.base_map;

import android.content.Context;
import android.location.LocationListener;
import android.location.LocationManager;

import com.valdelix.baselibrary.utils.LogUtils;

/**
 * The phone's GPS position.
 */
public class LocationUtils {

    private final LocationManager locationManager;

    public LocationUtils(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void setLocationListener(LocationListener listener) {
        try {
            // Asks for a GPS fix about every 1000 ms, with no minimum distance between fixes.
            // Without location permission the SecurityException is logged and the listener gets no
            // updates.
            locationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000, 0, listener);
        } catch (SecurityException e) {
            LogUtils.e("没有定位权限", e);
        }
    }

    public void removeLocationListener(LocationListener listener) {
        locationManager.removeUpdates(listener);
    }
}
