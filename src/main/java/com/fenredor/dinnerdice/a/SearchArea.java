/*
 * Holds a search centre, comma-separated categories, a radius in meters and a minimum rating, and
 * derives a latitude/longitude bounding box around the centre from the radius.
 */
package com.fenredor.dinnerdice.a;

import android.location.Location;

import java.util.Arrays;
import java.util.List;

public class SearchArea {
    private Location location;
    String categories;
    int radius;
    int minRating;

    public SearchArea(Location location, String categories, int radius, int minRating) {
        this.location = location;
        this.categories = categories;
        this.radius = radius;
        this.minRating = minRating;
    }

    /**
     * Meters per degree of latitude, equal to 6371000 × π / 180, the same earth radius that
     * Restaurant.distanceTo uses.
     */
    private static double METERS_TO_LATITUDE = 111194.92664455873;

    private double getLongitudeDelta() {
        // A degree of longitude shrinks by cos(latitude), so the delta grows away from the
        // equator: radius 1000 at latitude 60 gives 1000 / (111195 × 0.5) ≈ 0.018 degrees, against
        // ≈ 0.009 for latitude.
        return radius / (METERS_TO_LATITUDE * Math.cos(Math.toRadians(location.getLatitude())));
    }

    private double getLatitudeDelta() {
        return radius / METERS_TO_LATITUDE;
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public double getMinLatitude() {
        return location.getLatitude() - getLatitudeDelta();
    }

    public double getMaxLatitude() {
        return location.getLatitude() + getLatitudeDelta();
    }

    public double getMinLongitude() {
        return location.getLongitude() - getLongitudeDelta();
    }

    public double getMaxLongitude() {
        return location.getLongitude() + getLongitudeDelta();
    }

    public String getCategories() {
        return categories;
    }

    public int getRadius() {
        return radius;
    }

    public int getMinRating() {
        return minRating;
    }

    public List getCategoryList() {
        return Arrays.asList(categories.split(","));
    }
}
