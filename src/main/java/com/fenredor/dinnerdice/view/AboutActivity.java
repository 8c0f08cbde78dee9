/*
 * Shows the app's version and an HTML about text with tappable links, and calls the tracker on
 * each resume. The version line combines the package's versionName and versionCode.
 */
package com.fenredor.dinnerdice.view;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.widget.TextView;

import com.fenredor.dinnerdice.DinnerDiceApplication.AppTracker;
import com.fenredor.dinnerdice.DinnerUtils;
import com.fenredor.dinnerdice.R;
import com.google.android.gms.a.d;

import java.util.Locale;

/**
 * A simple screen showing info about the app.
 */
public class AboutActivity extends FragmentActivity {

    private TextView aboutTextView;
    private TextView versionView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        String versionString;
        // Starts at 0 so that a failed package lookup still has a build number to print.
        int versionCode = 0;

        try {
            PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            versionString = pInfo.versionName;
            versionCode = pInfo.versionCode;

        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup shows "none, build 0".
            versionString = "none";
        }

        versionView = (TextView) findViewById(R.id.text_view_about_version);
        // For example, versionName "1.2" and versionCode 7 give "1.2, build 7".
        versionView.setText(String.format(Locale.getDefault(), "%s, build %d", versionString, versionCode));

        aboutTextView = (TextView) findViewById(R.id.text_view_about_text);

        aboutTextView.setText(Html.fromHtml(getResources().getString(R.string.about_text)));
        // Without LinkMovementMethod, the links produced by Html.fromHtml would be drawn but would
        // not respond to taps.
        aboutTextView.setMovementMethod(LinkMovementMethod.getInstance());
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The tracker is fetched and called on every resume, so each return to this screen leads
        // to another pair of tracker calls.
        d tracker = DinnerUtils.getTracker(getApplication(), AppTracker.APP_TRACKER);
        tracker.a("com.fenredor.dinnerdice.view.AboutActivity"); //$NON-NLS-1$
        // Send a screen view.
        tracker.a(new com.google.android.gms.a.b.a_2().a());
    }

}
