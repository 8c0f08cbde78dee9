package com.fenredor.dinnerdice.view;

import android.os.Bundle;
import android.util.Log;

/**
 * Simple class to handle callbacks from the Google Play Service API.
 */
class MainActivityLocationCallbacks implements com.google.android.gms.common.b.a_2
{
    /**
     * Held so a lost connection can switch this activity's location provider.
     */
    final MainActivity activity;

    MainActivityLocationCallbacks(final MainActivity activity)
    {
        this.activity = activity;
    }

    @Override
    public void a(final Bundle connectionHint)
    {
        Log.d("MainActivity", "Connected to Google Play Location Manager");
    }

    @Override
    public void e()
    {
        Log.d("MainActivity", "Disconnected from Google Play Location Manager");
        // A disconnect is handled like a failed connect: the activity switches to the provider
        // createLocationProvider() gives once Play services were tried.
        activity.useLocationProvider(activity.createLocationProvider());
    }
}
