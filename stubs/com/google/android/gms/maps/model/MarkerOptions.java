package com.google.android.gms.maps.model;

/**
 * Stand-in for a marker's options: position, a(String) the title, icon and b(String) the snippet.
 */
public final class MarkerOptions {

    public LatLng position;
    public String title;
    public BitmapDescriptor icon;
    public String snippet;

    public MarkerOptions position(LatLng position) {
        this.position = position;
        return this;
    }

    public MarkerOptions a(String title) {
        this.title = title;
        return this;
    }

    public MarkerOptions icon(BitmapDescriptor icon) {
        this.icon = icon;
        return this;
    }

    public MarkerOptions b(String snippet) {
        this.snippet = snippet;
        return this;
    }
}
