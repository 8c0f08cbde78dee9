package com.google.android.gms.location;

import android.location.Location;

/**
 * Stand-in for Play services' location listener.
 */
public interface e {

    void a(Location location);
}
