package com.google.android.gms.a;

import android.content.Context;

/**
 * Stand-in for the analytics service (no hits leave the device): a(Context) is the one analytics
 * instance, a(String) a tracker for a property id.
 */
public class a_2 {

    private static a_2 instance;

    public static synchronized a_2 a(Context context) {
        if (instance == null) {
            instance = new a_2();
        }
        return instance;
    }

    public d a(String trackingId) {
        return new d(trackingId);
    }
}
