/*
 * Runs the app once inside Robolectric and reports what it shows, steered by system properties.
 * The order matters: permissions, the search server's URL and the GPS provider are all set up
 * before the activity is built. After that the harness injects a fix and spinner choices and
 * optionally rolls. It then prints the key text views and any open alerts, renders the screen and
 * the top dialog to PNG files, and stops the server it started.
 */
package com.fenredor.dinnerdice;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;

import yelp.YelpSearchServer;

/**
 * Starts the app on this machine, where Robolectric plays the phone: the installer grants the
 * manifest's permissions, the launcher opens the manifest's launcher activity, and the Yelp search
 * stand-in answers on a free local port with the keys from res/values (unless -Dyelp.search.url
 * names a search service already running). The screen is written to
 * target/screen.png (and a dialog on top of it to target/dialog.png).
 *
 * Optional: -Dlocation=LAT,LON gives the phone a GPS fix; -Dcategory=N -Ddistance=N -Drating=N
 * pick spinner entries; -Droll taps Roll and waits for the answer.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // GET_PERMISSIONS fills requestedPermissions with every permission the manifest asks for,
        // so permission checks pass from the first lifecycle call.
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        YelpSearchServer yelp = null;
        if (System.getProperty("yelp.search.url") == null) {
            // Port 0 lets the server take a free port; its URL is then published under the same
            // property that, given on the command line, skips starting a server at all.
            yelp = new YelpSearchServer(0, app.getString(R.string.yelp_consumer_key),
                    app.getString(R.string.yelp_token)).start();
            System.setProperty("yelp.search.url", yelp.getSearchUrl());
        }
        LocationManager locationManager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Done before setup() so the GPS provider is already enabled whenever the activity starts.
        shadowOf(locationManager).setProviderEnabled(LocationManager.GPS_PROVIDER, true);

        // The launcher activity is found through the manifest rather than a fixed class;
        // setClassName makes the intent handed to the activity carry that component.
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(app.getPackageName());
        ActivityInfo info = app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        launcher.setClassName(info.packageName, info.name);
        // setup() takes the activity through create, start, resume and visible, so its views are
        // ready for the steps below.
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class), launcher)
                .setup().get();

        String location = System.getProperty("location");
        // For example -Dlocation=37.77, -122.42 gives latitude 37.77 and longitude -122.42; trim()
        // allows a space after the comma, while a value without a comma throws
        // ArrayIndexOutOfBoundsException.
        if (location != null) {
            Location fix = new Location(LocationManager.GPS_PROVIDER);
            fix.setLatitude(Double.parseDouble(location.split(",")[0].trim()));
            fix.setLongitude(Double.parseDouble(location.split(",")[1].trim()));
            // A current timestamp marks the fix as fresh; left unset its time would be 0.
            fix.setTime(System.currentTimeMillis());
            shadowOf(locationManager).simulateLocation(fix);
        }
        // A spinner is changed only when its property is given; the index is passed straight to
        // setSelection.
        choose(activity, R.id.spinner_category, "category");
        choose(activity, R.id.spinner_radius, "distance");
        choose(activity, R.id.spinner_ratings, "rating");
        // Lets selection listeners and other posted work run before the screen is read.
        idle(200);

        if (System.getProperty("roll") != null) {
            activity.findViewById(R.id.button_roll).performClick();
            // Polls at most 600 times, at least 50 ms each, so around 30 s or more, while the
            // newest dialog is a showing ProgressDialog. The loop ends at once if none appears,
            // and the 500 ms after it lets the answer reach the views.
            for (int i = 0; i < 600 && ShadowDialog.getLatestDialog() instanceof ProgressDialog
                    && ShadowDialog.getLatestDialog().isShowing(); i++) {
                idle(50);
            }
            idle(500);
        }

        // Each id is cast to TextView, so a view of another type throws ClassCastException here.
        for (int id : new int[] {R.id.text_view_name, R.id.text_view_address, R.id.text_view_phone,
                R.id.text_view_review_count}) {
            System.out.println("screen: " + ((TextView) activity.findViewById(id)).getText());
        }
        for (Dialog shown : ShadowDialog.getShownDialogs()) {
            // ProgressDialog extends AlertDialog, so it is excluded explicitly; only alerts still
            // showing are printed.
            if (shown instanceof AlertDialog && !(shown instanceof ProgressDialog) && shown.isShowing()) {
                System.out.println("alert: " + shadowOf((AlertDialog) shown).getMessage());
            }
        }
        // The path is relative to the working directory, and FileOutputStream throws
        // FileNotFoundException if target does not exist there.
        write(activity.getWindow().getDecorView(), "target/screen.png");
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing()) {
            write(dialog.getWindow().getDecorView(), "target/dialog.png");
        }
        if (yelp != null) {
            yelp.stop();
        }
    }

    private static void choose(Activity activity, int spinnerId, String property) {
        // A value that is not an integer makes parseInt throw NumberFormatException.
        String position = System.getProperty(property);
        if (position != null) {
            ((Spinner) activity.findViewById(spinnerId)).setSelection(Integer.parseInt(position));
        }
    }

    private static void idle(long millis) throws InterruptedException {
        // Sleeps in 10 ms steps for the given wall-clock time and drains the main looper after
        // each, so results posted from other threads meanwhile are processed.
        for (long end = System.currentTimeMillis() + millis; System.currentTimeMillis() < end; ) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static void write(View view, String path) throws Exception {
        // A dialog's decor view may never have been laid out; it is measured at exactly the screen
        // width and at most the screen height, then laid out at that size.
        if (view.getWidth() == 0 || view.getHeight() == 0) {
            int width = view.getResources().getDisplayMetrics().widthPixels;
            view.measure(View.MeasureSpec.makeMeasureSpec(width, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(view.getResources().getDisplayMetrics().heightPixels,
                            View.MeasureSpec.AT_MOST));
            view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        }
        // createBitmap throws for a zero width or height, which is why the layout step above runs
        // first.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(new File(path))) {
            // PNG is lossless, so the quality argument 100 is ignored.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("wrote " + path);
    }
}
