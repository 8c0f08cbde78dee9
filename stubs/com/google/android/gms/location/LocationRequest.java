package com.google.android.gms.location;

/**
 * Stand-in for Play services' LocationRequest: a() creates one, a(int) sets the priority (100
 * high accuracy), a(long) the interval in ms and b(int) the number of updates.
 */
public final class LocationRequest {

    static final int PRIORITY_HIGH_ACCURACY = 100;

    int priority = 102;
    long interval = 3600000L;
    int numUpdates = Integer.MAX_VALUE;

    public static LocationRequest a() {
        return new LocationRequest();
    }

    public LocationRequest a(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest a(long millis) {
        this.interval = millis;
        return this;
    }

    public LocationRequest b(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }
}
