/*
 * Serializable record of one restaurant's address, contact, rating, position and deal data, with
 * helpers to format a phone number and measure the great-circle distance to a given point.
 */
package com.fenredor.dinnerdice.a;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class Restaurant implements Serializable {

    public String name;
    public long id;
    public String address;
    public String city;
    public String state;
    public String country;
    public String postalCode;
    public String neighborhood;
    public String phone;
    public double rating;
    public String mobileUrl;
    public int reviewCount;
    public String ratingImageUrl;
    public String yelpId;
    public double latitude;
    public double longitude;
    public List categories = new ArrayList();
    public String url;
    public Deal[] deals;

    public Restaurant() {

    }

    /**
     * Only a string of exactly 10 characters is reformatted, e.g. 0123456789 becomes (012)
     * 345-6789; any other length is returned as is, and null throws NullPointerException.
     */
    public static String formatPhone(String unformatted) {
        String formatted = unformatted;
        if (unformatted.length() == 10) {
            formatted = "(" + unformatted.substring(0, 3) + ") " +
                    unformatted.substring(3, 6) + "-" + unformatted.substring(6, 10);
        }
        return formatted;
    }

    // Return distance to the given lat/lng in meters
    public int distanceTo(double otherLatitude, double otherLongitude) {
        int r = 6371000; // Radius of the earth
        double dLat = Math.toRadians(latitude - otherLatitude);
        double dLon = Math.toRadians(longitude - otherLongitude);
        double rLat1 = Math.toRadians(otherLatitude);
        double rLat2 = Math.toRadians(latitude);

        // Haversine formula: a is the squared half-chord between the two points and c the angular
        // distance in radians, so points one degree of latitude apart give about 6371000 × 0.01745
        // ≈ 111195 m.
        double a = Math.sin(dLat / 2) * Math.sin(dLat / 2) +
                Math.sin(dLon / 2) * Math.sin(dLon / 2) * Math.cos(rLat1) * Math.cos(rLat2);
        double c = 2 * Math.atan2(Math.sqrt(a), Math.sqrt(1 - a));
        double d = r * c; // Distance in m
        return (int) Math.round(d);
    }

    public void addCategory(String category) {
        categories.add(category);
    }

}
