/*
 * Listener that a LocationSource feeds with each accepted fix and tells when it is ready.
 */
package com.fenredor.dinnerdice.b;

import android.location.Location;

public interface LocationCallback {

    void onLocationChanged(Location location);

    void onConnected();
}
