/*
 * Stand-in for the AMap location SDK's client (obfuscated name f = LocationManagerProxy; not served).
 * Hands on to Android's LocationManager: requests updates from an enabled provider (network first,
 * then gps, then passive), delivers the last known location if there is one, and passes every
 * android Location to the listener wrapped as an AMapLocation. No AMap server is contacted.
 */
package com.amap.api.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

public class f {

    private final LocationManager locationManager;
    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final Map<e, LocationListener> listeners = new HashMap<e, LocationListener>();

    private f(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    /** Creates a client for the context. */
    public static f a(Context context) {
        return new f(context);
    }

    /**
     * Requests location updates for the listener. The provider name ("lbs" for network positioning)
     * is only a hint; the first enabled android provider is used.
     */
    public void b(String provider, long minTime, float minDistance, final e listener) {
        if (locationManager == null || listener == null) {
            return;
        }
        a(listener);
        String chosen = pickProvider(provider);
        if (chosen == null) {
            return;
        }
        LocationListener forward = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                listener.onLocationChanged(new AMapLocation(location));
            }

            @Override
            public void onStatusChanged(String p, int status, Bundle extras) {
                listener.onStatusChanged(p, status, extras);
            }

            @Override
            public void onProviderEnabled(String p) {
                listener.onProviderEnabled(p);
            }

            @Override
            public void onProviderDisabled(String p) {
                listener.onProviderDisabled(p);
            }
        };
        try {
            locationManager.requestLocationUpdates(chosen, minTime, minDistance, forward, Looper.getMainLooper());
        } catch (SecurityException | IllegalArgumentException ex) {
            return;
        }
        listeners.put(listener, forward);

        final Location last = lastKnown(chosen);
        if (last != null) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    if (listeners.containsKey(listener)) {
                        listener.onLocationChanged(new AMapLocation(last));
                    }
                }
            });
        }
    }

    /** Stops updates for the listener. */
    public void a(e listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null && locationManager != null) {
            locationManager.removeUpdates(forward);
        }
    }

    /** Destroys the client: stops all updates. */
    public void c() {
        if (locationManager != null) {
            for (LocationListener forward : listeners.values()) {
                locationManager.removeUpdates(forward);
            }
        }
        listeners.clear();
        mainHandler.removeCallbacksAndMessages(null);
    }

    private String pickProvider(String hint) {
        String[] order = "gps".equals(hint)
                ? new String[]{LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER, LocationManager.PASSIVE_PROVIDER}
                : new String[]{LocationManager.NETWORK_PROVIDER, LocationManager.GPS_PROVIDER, LocationManager.PASSIVE_PROVIDER};
        for (String p : order) {
            try {
                if (locationManager.isProviderEnabled(p)) {
                    return p;
                }
            } catch (RuntimeException ex) {
                // provider unknown on this device
            }
        }
        return null;
    }

    private Location lastKnown(String chosen) {
        try {
            Location last = locationManager.getLastKnownLocation(chosen);
            if (last != null) {
                return last;
            }
            for (String p : locationManager.getProviders(true)) {
                Location l = locationManager.getLastKnownLocation(p);
                if (l != null && (last == null || l.getTime() > last.getTime())) {
                    last = l;
                }
            }
            return last;
        } catch (SecurityException ex) {
            return null;
        }
    }
}
