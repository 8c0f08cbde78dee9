/*
 * Contract that both location sources implement: start and stop updates, register callbacks, and
 * fetch a location, which may block.
 */
package com.fenredor.dinnerdice.b;

import android.location.Location;

public interface LocationSource {

    public void startUpdates();

    public void stopUpdates();

    public void addCallback(LocationCallback callback);

    public Location getLastLocation();
}
