package com.google.android.gms.a;

import android.util.Log;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for an analytics tracker: a(String) sets the screen name, a(Map) sends a hit, which is
 * logged under the tag "Analytics" with the tracker's id and screen.
 */
public class d {

    private final String trackingId;
    private String screenName;

    d(String trackingId) {
        this.trackingId = trackingId;
    }

    public void a(String screenName) {
        this.screenName = screenName;
    }

    public void a(Map<String, String> hit) {
        Map<String, String> sent = new HashMap<>(hit);
        sent.put("tid", trackingId);
        if (screenName != null) {
            sent.put("cd", screenName);
        }
        Log.i("Analytics", sent.toString());
    }
}
