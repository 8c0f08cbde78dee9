/*
 * Gets locations from the platform LocationManager. startUpdates asks for periodic updates, and
 * getLastLocation blocks for a single fine fix when none is stored yet. onLocationChanged filters
 * incoming fixes by provider, then dispatchLocation stores the fix, wakes the waiting thread
 * through the shared lock and notifies each registered callback.
 */
package com.fenredor.dinnerdice.b;

import android.content.Context;
import android.location.Criteria;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import java.util.ArrayList;
import java.util.List;

public class PlatformLocationProvider implements LocationListener, LocationSource {

    private LocationManager locationManager;
    private Location lastLocation = null;
    private boolean enabled = true;
    private Object lock = new Object();
    private List<LocationCallback> listeners = new ArrayList();

    public PlatformLocationProvider(Context context) {
        locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
    }

    private void dispatchLocation(Location location) {
        // Stored before notifyAll so that a thread woken in getLastLocation finds it non-null.
        lastLocation = location;
        synchronized (lock) {
            lock.notifyAll();
        }
        for (LocationCallback listener : listeners) {
            listener.onLocationChanged(location);
        }
    }

    private static final Criteria createCriteria() {
        Criteria criteria = new Criteria();
        criteria.setSpeedRequired(false);
        criteria.setBearingRequired(false);
        criteria.setAltitudeRequired(false);
        criteria.setHorizontalAccuracy(Criteria.ACCURACY_MEDIUM);
        return criteria;
    }

    @Override
    public void startUpdates() {
        Criteria criteria = createCriteria();
        // Sets a minimum of 300000 ms (5 minutes) and a minimum movement of 0.5 × 1609.34 ≈ 805 m
        // (half a mile) between updates.
        locationManager.requestLocationUpdates(300000, (float) (0.5 * 1609.34), criteria, this, Looper.getMainLooper());
    }

    @Override
    public void addCallback(LocationCallback callback) {
        listeners.add(callback);
        // Called at once, since the platform manager needs no connection step.
        callback.onConnected();
    }

    @Override
    public void stopUpdates() {
        locationManager.removeUpdates(this);
    }

    @Override
    public Location getLastLocation() {
        if (lastLocation == null) {
            long startTime = System.currentTimeMillis();
            // Each pass requests one fine-accuracy fix and waits up to 25 s; the loop ends on a
            // fix, on an interrupt or after 25 s in total since the first request, after which
            // null can still be returned.
            while (lastLocation == null) {
                Criteria criteria = createCriteria();
                criteria.setAccuracy(Criteria.ACCURACY_FINE);
                locationManager.requestSingleUpdate(criteria, this, Looper.getMainLooper());
                synchronized (lock) {
                    try {
                        lock.wait(25000);
                    } catch (InterruptedException e) {
                        // A cancelled caller stops waiting and keeps its interrupt status.
                        Thread.currentThread().interrupt();
                        break;
                    }
                    if (System.currentTimeMillis() - startTime > 25000) {
                        break;
                    }
                }
            }
        }
        return lastLocation;
    }

    @Override
    public void onLocationChanged(Location location) {
        // A fix is kept if it comes from GPS, if none is stored, if the stored one is passive, or
        // if it matches the stored provider; e.g. with a GPS fix stored a network fix is dropped,
        // while a GPS fix after a network one is kept.
        if (location.getProvider().equals(LocationManager.GPS_PROVIDER) || lastLocation == null ||
                lastLocation.getProvider().equals(LocationManager.PASSIVE_PROVIDER)
                || lastLocation.getProvider().equals(location.getProvider())) {
            dispatchLocation(location);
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
