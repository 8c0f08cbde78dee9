/*
 * Picks a random restaurant for a search area, serving it from RestaurantCache when it can and
 * otherwise paging Yelp search results into the cache. The cache and the YelpSearchClient come
 * from setCache and setApi, and both must be set before findRestaurant, getRestaurant or
 * markInHistory. findRestaurant drives searchYelp, which records a tracker event and then parses
 * the raw response through parseResponse.
 */
package com.fenredor.dinnerdice.c;

import android.content.Context;
import android.util.Log;

import com.fenredor.dinnerdice.DinnerDiceApplication;
import com.fenredor.dinnerdice.DinnerUtils;
import com.fenredor.dinnerdice.RestaurantCache;
import com.fenredor.dinnerdice.a.Restaurant;
import com.fenredor.dinnerdice.a.SearchArea;
import com.fenredor.dinnerdice.yelp.YelpResponse;
import com.fenredor.dinnerdice.yelp.YelpSearchClient;
import com.google.b.j;

import java.util.List;

public class RestaurantFinder {

    private RestaurantCache cache;
    private YelpSearchClient api;
    private Context context;

    public RestaurantFinder(Context context) {
        this.context = context;
    }

    private List searchYelp(SearchArea area, boolean deals, int offset) throws SearchException {
        // Passes an event labelled API_CALL, YELP_REQUEST and YELP_RESTAURANT_QUERY to tracker.a
        // before each request.
        com.google.android.gms.a.d tracker = DinnerUtils.getTracker(context, DinnerDiceApplication.AppTracker.APP_TRACKER);
        tracker.a(new com.google.android.gms.a.b.b_2()
                        .a("API_CALL")
                        .b("YELP_REQUEST")
                        .c("YELP_RESTAURANT_QUERY")
                        .a());

        String results = api.search(area.getLatitude(), area.getLongitude(), area.getCategories(),
                area.getRadius(), offset, 20, deals);
        YelpResponse yelpResponse = parseResponse(results);
        // A null parse result returns null, which findRestaurant treats like an empty page.
        if (yelpResponse == null) {
            return null;
        } else if (yelpResponse.isError()) {
            throw yelpResponse.getError();
        } else {
            return yelpResponse.getRestaurants();
        }
    }

    public Restaurant getRestaurant() {
        return cache.getLastRestaurant();
    }

    public Restaurant findRestaurant(SearchArea area) throws SearchException {
        RestaurantCache cache = getCache();
        List restaurants = cache.getRestaurantsByCategories(area);

        // Deal-only searches run first; a short or empty page switches to all restaurants, and a
        // short or empty page without deals ends the loop.
        boolean deals = true;
        while (restaurants.size() == 0) {
            // The page offset is the count the cache reports for this area and deal mode, and each
            // page's size is passed to addResultCount before its restaurants are saved.
            int offset = cache.getResultCount(area, deals);
            Log.d(RestaurantFinder.class.getSimpleName(),
                    "Cache has no valid results, but we have " + offset + " entries in the cache");
            List<Restaurant> searchResults = searchYelp(area, deals, offset);
            if (searchResults != null) {
                cache.addResultCount(area, deals, searchResults.size());
            }
            if (searchResults == null || searchResults.size() == 0) {
                Log.d(RestaurantFinder.class.getSimpleName(), "Got back no yelp results");
                if (!deals) {
                    break;
                } else {
                    deals = false;
                }
            } else {
                for (Restaurant searchResult : searchResults) {
                    cache.saveRestaurant(searchResult);
                }
                restaurants = cache.getRestaurantsByCategories(area);
                // A full page of 20 keeps the current mode for another page; e.g. a deals page of
                // 7 saves those results and switches to all restaurants, and a later non-deal page
                // of 0 breaks out of the loop.
                if (searchResults.size() < 20) {
                    Log.d(RestaurantFinder.class.getSimpleName(),
                            "Got back some results, but only " + searchResults.size());
                    if (deals) {
                        deals = false;
                    } else {
                        break;
                    }
                }
            }
        }
        if (restaurants.size() == 0) {
            return null;
        } else {
            // Math.random() is in [0, 1), so the truncated product is always a valid index, e.g.
            // 0.99 × 5 gives 4.
            int index = (int) (Math.random() * restaurants.size());
            return (Restaurant) restaurants.get(index);
        }
    }

    YelpResponse parseResponse(String jsonResult) throws SearchException {
        j gson = new j();
        try {
            return gson.a(jsonResult, YelpResponse.class);
        } catch (Exception e) {
            // Any exception from gson.a becomes a SearchException that carries it as its cause.
            throw new SearchException("Got an invalid result.  Try again.", e);
        }
    }

    public void markInHistory(Restaurant picked) {
        cache.markInHistory(picked.yelpId);
    }

    public void setCache(RestaurantCache cache) {
        this.cache = cache;
    }

    public void setApi(YelpSearchClient api) {
        this.api = api;
    }

    public RestaurantCache getCache() {
        return cache;
    }

    /**
     * An inner, non-static class, so creating one needs an enclosing RestaurantFinder instance.
     */
    public class SearchException extends Exception {

        public SearchException(String message, Exception cause) {
            super(message, cause);
        }
    }
}
