/*
 * Runs one restaurant search for a SearchArea off the UI thread and hands the outcome to
 * MainActivity on the UI thread. searchRestaurants wraps the finder's restaurant or its error
 * message in a SearchResult. handleResult shows any error first and then passes the restaurant,
 * possibly null, to onRestaurantFound, which lets the activity clear its running-search reference.
 */
package com.fenredor.dinnerdice.d;

import android.os.AsyncTask;

import com.fenredor.dinnerdice.a.Restaurant;
import com.fenredor.dinnerdice.a.SearchArea;
import com.fenredor.dinnerdice.c.RestaurantFinder;
import com.fenredor.dinnerdice.view.MainActivity;
import com.fenredor.dinnerdice.yelp.YelpException;

/**
 * Performs the actual search for restaurants. May this never block the UI
 * thread!
 */
public class RestaurantSearchTask extends AsyncTask<SearchArea, Void, RestaurantSearchTask.SearchResult> {

    /**
     * Carries either a found restaurant or an error message from the background thread to the UI
     * thread; both fields are null when the finder returns no restaurant without throwing.
     */
    static class SearchResult {
        public Restaurant restaurant;
        public String error;
    }

    private MainActivity activity;
    private RestaurantFinder searchManager;

    public RestaurantSearchTask(MainActivity activity, RestaurantFinder searchManager) {
        assert activity != null;
        this.activity = activity;
        this.searchManager = searchManager;
    }

    protected SearchResult searchRestaurants(SearchArea... areas) {
        SearchResult result = null;
        if (activity != null) {
            // Only the first area is searched; calling execute with no areas throws
            // ArrayIndexOutOfBoundsException here.
            SearchArea area = areas[0];
            result = new SearchResult();
            result.restaurant = null;
            result.error = null;
            try {
                result.restaurant = searchManager.findRestaurant(area);
            } catch (RestaurantFinder.SearchException e) {
                // Both exception types end the same way: the message is kept and restaurant stays
                // null, so the activity still gets its callback.
                result.error = e.getMessage();
            } catch (YelpException e) {
                result.error = e.getMessage();
            }
        }
        return result;
    }

    protected void handleResult(SearchResult result) {
        if (activity != null) {
            if (result.error != null) {
                activity.showError(result.error);
            }
            // onRestaurantFound runs even after an error, so the progress dialog is hidden and the
            // search slot freed; a null restaurant then makes the activity show its no-results
            // warning as well.
            activity.onRestaurantFound(result.restaurant);
        }
    }

    @Override
    protected SearchResult doInBackground(SearchArea... areas) {
        return searchRestaurants(areas);
    }

    @Override
    protected void onPostExecute(SearchResult result) {
        handleResult(result);
    }

}
