/*
 * Logs a failed connection result, then passes the activity's useLocationProvider the provider
 * that createLocationProvider() builds, the same fallback used on disconnect.
 */
package com.fenredor.dinnerdice.view;

import android.util.Log;

class MainActivityConnectionFailedHandler implements com.google.android.gms.common.b.b_2
{
    final MainActivity activity;

    MainActivityConnectionFailedHandler(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(final com.google.android.gms.common.a_2 result)
    {
        Log.d("MainActivity", "Connecting to Google Play Location Manager failed: " + result.toString());
        activity.useLocationProvider(activity.createLocationProvider());
    }
}
