package com.google.android.gms.a.b;

import java.util.HashMap;
import java.util.Map;

/**
 * Stand-in for the analytics event builder: a(String) the category, b(String) the action,
 * c(String) the label, a() builds the hit.
 */
public class b_2 {

    private final Map<String, String> hit = new HashMap<>();

    public b_2() {
        hit.put("t", "event");
    }

    public b_2 a(String category) {
        hit.put("ec", category);
        return this;
    }

    public b_2 b(String action) {
        hit.put("ea", action);
        return this;
    }

    public b_2 c(String label) {
        hit.put("el", label);
        return this;
    }

    public Map<String, String> a() {
        return new HashMap<>(hit);
    }
}
