/*
 * Helpers that reach the app-wide DinnerDiceApplication for a tracker from an activity,
 * application or context, and turn a URL string into an ACTION_VIEW intent handed to a fragment.
 */
package com.fenredor.dinnerdice;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;

public class DinnerUtils {

    public static com.google.android.gms.a.d getTracker(Activity activity, DinnerDiceApplication.AppTracker tracker) {
        return getTracker(activity.getApplication(), tracker);
    }

    /**
     * Every getTracker overload ends here, and the cast throws ClassCastException if the
     * application context is not a DinnerDiceApplication.
     */
    public static com.google.android.gms.a.d getTracker(Application application, DinnerDiceApplication.AppTracker tracker) {
        DinnerDiceApplication dinnerDiceApplication = (DinnerDiceApplication) application.getApplicationContext();
        return dinnerDiceApplication.getTracker(tracker);
    }

    public static com.google.android.gms.a.d getTracker(Context context, DinnerDiceApplication.AppTracker tracker) {
        return getTracker((Application) context.getApplicationContext(), tracker);
    }

    public static void openUrl(String url, Fragment fragment) {
        Uri uri = Uri.parse(url);
        Intent launchBrowser = new Intent(Intent.ACTION_VIEW, uri);
        fragment.a(launchBrowser);
    }
}
