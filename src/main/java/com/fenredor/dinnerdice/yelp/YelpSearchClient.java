package com.fenredor.dinnerdice.yelp;

import a.b.d.h;
import a.b.d.i;

import android.util.Log;

import java.util.Locale;

/**
 * Implementation of the Yelp v2 searching client!
 */
public class YelpSearchClient
{
    a.b.e.b service;
    h token;

    /**
     * Generate a new client with a given set of keys.
     *
     * @param consumerKey          OAuth consumer key
     * @param consumerSecret       OAuth consumer secret
     * @param accessToken          OAuth access token
     * @param accessTokenSecret    OAuth access token secret
     */
    public YelpSearchClient(String consumerKey, String consumerSecret, String accessToken, String accessTokenSecret)
    {
        this.service = new a.b.a.a_2().a(YelpApi.class).a(consumerKey).b(consumerSecret).a();
        this.token = new h(accessToken, accessTokenSecret);
    }

    /**
     * Use the Yelp API to search for businesses near the given location.
     *
     * @param latitude              Latitude of the search
     * @param longitude             Longitude of the search
     * @param category              Category string used by Yelp
     * @param search_radius_meters  Radius in meters for the Yelp search
     * @param offset                Offset of the starting number of the search
     * @param limit                 Limit on the response size
     * @param deals_only            Whether or not to query Yelp for only businesses with deals
     * @return                      Body of the search response
     */
    public String search(final double latitude, final double longitude, final String category, final int search_radius_meters, final int offset, final int limit, final boolean deals_only)
    {
        a.b.d.b request = new a.b.d.b(i.GET, System.getProperty("yelp.search.url", "https://api.yelp.com/v2/search"));

        // A null category leaves category_filter out entirely.
        if (null != category)
        {
            request.b("category_filter", category);
        }

        // Numbers are sent as decimal strings. limit and offset together pick which slice of
        // results comes back.
        request.b("limit", Integer.toString(limit));
        request.b("offset", Integer.toString(offset));
        request.b("radius_filter", Integer.toString(search_radius_meters));

        // Locale.US keeps '.' as the decimal separator whatever the device locale. For example,
        // 37.7749, -122.4194 becomes "37.774900, -122.419400".
        request.b("ll", String.format(Locale.US, "%.6f, %.6f", latitude, longitude));

        // deals_filter is sent only when true, never as "0".
        if (deals_only)
        {
            request.b("deals_filter", "1");
        }

        Log.d("YelpQuery", request.d());
        this.service.a(token, request);

        return request.j().b();
    }
}
