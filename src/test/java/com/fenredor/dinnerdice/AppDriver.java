/*
 * Acts as the phone and the user for the Robolectric tests. The constructor grants location and
 * internet permissions and turns on the GPS provider. yelp starts a local YelpSearchServer and
 * publishes its search URL in a system property. launch builds MainActivity and keeps its
 * controller and activity for tapRoll and text, so launch must come before those calls. fix, roll
 * and await push the main looper forward by polling, and alert reads the message of the alert
 * dialog on top.
 */
package com.fenredor.dinnerdice;

import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenredor.dinnerdice.view.MainActivity;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

import yelp.YelpSearchServer;

/** Plays the phone and the user for the tests: permissions, Yelp stand-in, fixes, taps. */
public final class AppDriver {

    /** The data file's centre. */
    public static final double LAT = 45.5152, LON = -122.6784;

    public final Application app = RuntimeEnvironment.getApplication();
    public final LocationManager locationManager =
            (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
    public YelpSearchServer yelp;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;

    /**
     * The permissions and GPS provider are set up before any activity is built, so MainActivity
     * finds them already in place.
     */
    public AppDriver() {
        shadowOf(app).grantPermissions(android.Manifest.permission.ACCESS_FINE_LOCATION,
                android.Manifest.permission.ACCESS_COARSE_LOCATION, android.Manifest.permission.INTERNET);
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
    }

    public AppDriver yelp(String key, String token) throws IOException {
        // The server is kept in the yelp field so stop can shut it down after the test.
        yelp = new YelpSearchServer(0, key, token).start();
        // A system property is visible to the whole JVM, so the value set here is the one the app
        // under test can read.
        System.setProperty("yelp.search.url", yelp.getSearchUrl());
        return this;
    }

    /**
     * Uses the app's own credential strings; RollTest passes different ones to get an error
     * answer.
     */
    public AppDriver yelp() throws IOException {
        return yelp(app.getString(R.string.yelp_consumer_key), app.getString(R.string.yelp_token));
    }

    /**
     * setup takes the activity through create, start and resume; calling launch again replaces
     * both controller and activity.
     */
    public MainActivity launch() {
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        return activity;
    }

    /**
     * The fix is stamped with the current time, and idle(0) runs the main looper once so location
     * listeners receive it before this method returns.
     */
    public void fix(double latitude, double longitude) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(latitude);
        fix.setLongitude(longitude);
        fix.setTime(System.currentTimeMillis());
        shadowOf(locationManager).simulateLocation(fix);
        idle(0);
    }

    /** Picks spinner positions, taps Roll and waits until the progress dialog is gone. */
    public void roll(int category, int distance, int rating) {
        tapRoll(category, distance, rating);
        // Gives the search up to 20 seconds before the test goes on to check the screen.
        await(20000);
    }

    public void tapRoll(int category, int distance, int rating) {
        ((Spinner) activity.findViewById(R.id.spinner_category)).setSelection(category);
        ((Spinner) activity.findViewById(R.id.spinner_radius)).setSelection(distance);
        ((Spinner) activity.findViewById(R.id.spinner_ratings)).setSelection(rating);
        // Runs the looper so the selection listeners fire before the click reads the choices.
        idle(0);
        activity.findViewById(R.id.button_roll).performClick();
    }

    /** Waits at most millis for the progress dialog to go. */
    public static void await(long millis) {
        // With millis 20000 the loop polls about every 20 ms for up to 20 s, and returns at once
        // if no progress dialog is showing.
        long end = System.currentTimeMillis() + millis;
        while (System.currentTimeMillis() < end && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                && ShadowDialog.getLatestDialog().isShowing()) {
            idle(20);
        }
    }

    public String text(int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The message of the alert on top, or null. */
    public static String alert() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Returns the message only when the latest dialog is a showing AlertDialog and is also the
        // latest alert dialog; String.valueOf turns a null message into "null".
        return dialog instanceof AlertDialog && dialog.isShowing()
                ? ShadowAlertDialog.getLatestAlertDialog() == dialog
                        ? String.valueOf(shadowOf((AlertDialog) dialog).getMessage()) : null
                : null;
    }

    public static void idle(long millis) {
        long end = System.currentTimeMillis() + millis;
        // do-while means even idle(0) sleeps 10 ms and runs the looper once.
        do {
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                // An interrupt becomes an AssertionError so the test fails instead of going on
                // with a looper that was not run.
                throw new AssertionError(e);
            }
            shadowOf(Looper.getMainLooper()).idle();
        } while (System.currentTimeMillis() < end);
    }

    public void stop() {
        // Tests that never call yelp have no server to stop.
        if (yelp != null) {
            yelp.stop();
        }
    }
}
