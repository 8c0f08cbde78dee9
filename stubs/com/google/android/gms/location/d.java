/*
 * Imitates the location client over the platform LocationManager, forwarding platform fixes to
 * each registered listener and counting them against the request's update limit.
 */
package com.google.android.gms.location;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for Play services' location client, over the platform LocationManager. b() connects:
 * when Play services are installed the callbacks hear a(Bundle), else the failure listener hears
 * the error, both on the main looper. a(request, listener[, looper]) asks the platform for fixes,
 * a(listener) stops them and a() is the last fix.
 */
public class d {

    private final Context context;
    private final com.google.android.gms.common.b.a_2 callbacks;
    private final com.google.android.gms.common.b.b_2 failed;
    private final LocationManager locationManager;
    private final Map<e, LocationListener> listeners = new HashMap<>();
    private Location lastLocation;

    public d(Context context, com.google.android.gms.common.b.a_2 callbacks,
             com.google.android.gms.common.b.b_2 failed) {
        this.context = context;
        this.callbacks = callbacks;
        this.failed = failed;
        this.locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    public void b() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int status = com.google.android.gms.common.e.a(context);
                if (status == 0) {
                    callbacks.a(null);
                } else {
                    failed.a(new com.google.android.gms.common.a_2(status));
                }
            }
        });
    }

    /**
     * Unlike Play services, whose client throws IllegalStateException before it connects, this
     * stub answers here and requests updates whether or not b() has reported a connection.
     */
    public Location a() {
        if (lastLocation == null) {
            for (String provider : locationManager.getProviders(true)) {
                Location known = locationManager.getLastKnownLocation(provider);
                if (known != null && (lastLocation == null || known.getTime() > lastLocation.getTime())) {
                    lastLocation = known;
                }
            }
        }
        return lastLocation;
    }

    public void a(LocationRequest request, e listener) {
        a(request, listener, Looper.myLooper() != null ? Looper.myLooper() : Looper.getMainLooper());
    }

    public void a(final LocationRequest request, final e listener, Looper looper) {
        a(listener);
        Criteria criteria = new Criteria();
        criteria.setAccuracy(request.priority == LocationRequest.PRIORITY_HIGH_ACCURACY
                ? Criteria.ACCURACY_FINE : Criteria.ACCURACY_COARSE);
        LocationListener forward = new LocationListener() {
            private int delivered;

            @Override
            public void onLocationChanged(Location location) {
                lastLocation = location;
                listener.a(location);
                if (++delivered >= request.numUpdates) {
                    a(listener);
                }
            }
        };
        listeners.put(listener, forward);
        locationManager.requestLocationUpdates(request.interval, 0f, criteria, forward, looper);
    }

    public void a(e listener) {
        LocationListener forward = listeners.remove(listener);
        if (forward != null) {
            locationManager.removeUpdates(forward);
        }
    }
}
