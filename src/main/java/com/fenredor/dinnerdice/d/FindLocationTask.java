/*
 * Fetches a location from a LocationSource off the UI thread and reports the outcome to
 * MainActivity on the UI thread. doInBackground asks the source once through fetchLocation.
 * onPostExecute hands the result to deliverLocation, which reports a failure for null, or
 * otherwise stores the location on the activity and then starts the restaurant search with it.
 * Cancellation reports a failure instead of a location.
 */
package com.fenredor.dinnerdice.d;

import android.location.Location;
import android.os.AsyncTask;

import com.fenredor.dinnerdice.b.LocationException;
import com.fenredor.dinnerdice.b.LocationSource;
import com.fenredor.dinnerdice.view.MainActivity;

/**
 * Finds your location in the background.
 */
public class FindLocationTask extends AsyncTask<Void, Void, Location> {

    private MainActivity activity;
    private LocationSource locationProvider;

    public FindLocationTask(MainActivity activity, LocationSource locationProvider) {
        this.activity = activity;
        this.locationProvider = locationProvider;
    }

    protected Location fetchLocation(Void... dummy) {
        return locationProvider.getLastLocation();
    }

    protected void deliverLocation(Location location) {
        // A null location from getLastLocation is turned into a LocationException, so the activity
        // hides its progress dialog and alerts the user.
        if (location == null) {
            activity.onLocationFailed(new LocationException("Couldn't find a location after 20 seconds"));
        } else {
            // The location is stored before the search starts, so later rolls in MainActivity find
            // it set and skip this task.
            activity.onLocationChanged(location);
            activity.startRestaurantSearch(location);
        }
    }

    @Override
    protected Location doInBackground(Void... dummy) {
        return this.fetchLocation(dummy);
    }

    @Override
    protected void onCancelled() {
        activity.onLocationFailed(new LocationException("Refresh task cancelled"));
    }

    @Override
    protected void onPostExecute(Location location) {
        deliverLocation(location);
    }

}
