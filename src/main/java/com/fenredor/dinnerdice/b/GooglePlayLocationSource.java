/*
 * Adapts a client from the Play services location package to LocationSource: the constructor
 * builds the client with this object as both listener arguments and calls its b(), and a(Bundle)
 * later sets the connected flag that gates startUpdates, stopUpdates, getLastLocation and
 * requestLocationUpdates. Each location passed to a(Location) first wakes any thread blocked in
 * getLastLocation through the shared lock and is then handed to every registered LocationCallback.
 * Connection events are forwarded to the listeners given at construction, and a(connectionResult)
 * and e() clear the flag again.
 */
package com.fenredor.dinnerdice.b;

import android.content.Context;
import android.location.Location;
import android.os.Bundle;
import android.os.Looper;

import com.google.android.gms.location.LocationRequest;

import java.util.LinkedList;
import java.util.List;

public class GooglePlayLocationSource implements LocationSource, com.google.android.gms.common.b.a_2,
        com.google.android.gms.common.b.b_2, com.google.android.gms.location.e {

    private com.google.android.gms.location.d locationClient;
    private final Object lock = new Object();
    private com.google.android.gms.common.b.a_2 connectionCallbacks;
    private com.google.android.gms.common.b.b_2 connectionFailedListener;
    private boolean listening = false;
    private boolean connected = false;
    private List<LocationCallback> callbacks = new LinkedList();

    public GooglePlayLocationSource(Context context,
                                    com.google.android.gms.common.b.a_2 callback,
                                    com.google.android.gms.common.b.b_2 connectionFailed) {
        connectionCallbacks = callback;
        connectionFailedListener = connectionFailed;
        locationClient = new com.google.android.gms.location.d(context, this, this);
        locationClient.b();
        connected = false;
    }

    @Override
    public void startUpdates() {
        if (connected) {
            LocationRequest locationRequest = LocationRequest.a();
            locationRequest.a(102);
            locationClient.a(locationRequest, this);
        }
    }

    @Override
    public void a(Location location) {
        synchronized (lock) {
            lock.notifyAll();
        }
        for (LocationCallback callback : callbacks) {
            callback.onLocationChanged(location);
        }
    }

    @Override
    public void a(Bundle connectionHint) {
        // Set before startUpdates, which does nothing while the flag is false.
        connected = true;
        startUpdates();
        connectionCallbacks.a(connectionHint);
        for (LocationCallback callback : callbacks) {
            callback.onConnected();
        }
    }

    @Override
    public void addCallback(LocationCallback callback) {
        callbacks.add(callback);
        if (connected) {
            // A callback added after connection still gets onConnected once, because a(Bundle) has
            // already notified the earlier ones.
            callback.onConnected();
        }
    }

    @Override
    public void a(com.google.android.gms.common.a_2 connectionResult) {
        connected = false;
        connectionFailedListener.a(connectionResult);
    }

    @Override
    public void stopUpdates() {
        if (connected) {
            locationClient.a(this);
        }
    }

    @Override
    public Location getLastLocation() {
        Location lastLocation = null;
        if (connected) {
            lastLocation = locationClient.a();
            // When the client yields no location, this requests updates and blocks the calling
            // thread for up to about 25 s, until a(Location) notifies the lock and a re-read of
            // locationClient.a() is non-null.
            if (lastLocation == null) {
                long startTime = System.currentTimeMillis();
                requestLocationUpdates();
                synchronized (lock) {
                    while (lastLocation == null) {
                        try {
                            lock.wait(25000);
                        } catch (InterruptedException e) {
                            // A cancelled caller stops waiting and keeps its interrupt status.
                            Thread.currentThread().interrupt();
                            break;
                        }
                        lastLocation = locationClient.a();
                        // The timeout is measured from the first request, so several early
                        // wake-ups still cap the total wait at about 25 s.
                        if (System.currentTimeMillis() - startTime > 25000) {
                            break;
                        }
                    }
                }
            }
        }
        return lastLocation;
    }

    public void requestLocationUpdates() {
        if (connected) {
            LocationRequest locationRequest = LocationRequest.a();
            locationRequest.a(5000L); // Update every 5 seconds
            locationRequest.b(1);
            locationRequest.a(100);
            locationClient.a(locationRequest, this, Looper.getMainLooper());
        } else {
            // Within this class, getLastLocation calls this only while connected, so this throw is
            // reached only from other callers.
            throw new LocationException("The Google Play Location Manager is not connected");
        }
    }

    @Override
    public void e() {
        // stopUpdates runs before the flag is cleared, because it only acts while connected.
        this.stopUpdates();
        connected = false;
        connectionCallbacks.e();
    }
}
