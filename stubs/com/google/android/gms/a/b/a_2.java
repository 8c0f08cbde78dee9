package com.google.android.gms.a.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics screen view builder: a() builds the hit.
 */
public class a_2 {

    public Map<String, String> a() {
        Map<String, String> hit = new HashMap<>();
        hit.put("t", "screenview");
        return hit;
    }
}
