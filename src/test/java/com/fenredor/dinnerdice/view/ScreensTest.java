/*
 * Checks the screens beyond the main roll, each after a launch with the local Yelp server and a
 * fix. After rolling Patty Shack it opens the details screen and checks the map marker and camera,
 * the "go there" navigation and geo intents, and the SMS share. It also checks the About screen's
 * version and link, that a rotation keeps the activity and its choices, and the order of analytics
 * hits in the log.
 */
package com.fenredor.dinnerdice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.URLSpan;
import android.widget.Spinner;
import android.widget.TextView;

import com.fenredor.dinnerdice.AppDriver;
import com.fenredor.dinnerdice.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.SupportMapFragment;
import com.google.android.gms.maps.model.MarkerOptions;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowTelephony;

import java.util.Locale;

@RunWith(RobolectricTestRunner.class)
public class ScreensTest {

    private final AppDriver driver = new AppDriver();

    @Before
    public void start() throws Exception {
        driver.yelp().launch();
        driver.fix(AppDriver.LAT, AppDriver.LON);
    }

    @After
    public void stop() {
        driver.stop();
    }

    /** Burgers within a mile, 3 stars and up: only Patty Shack, 1500 m east. */
    private void rollPattyShack() {
        driver.roll(6, 1, 2);
        assertEquals("Patty Shack", driver.text(R.id.text_view_name));
    }

    @Test
    public void detailsShowMapGoThereAndShare() {
        rollPattyShack();
        driver.activity.findViewById(R.id.button_details).performClick();
        Intent details = shadowOf(driver.activity).getNextStartedActivity();
        // The details screen is built from the intent MainActivity started, so it receives only
        // what that intent carries.
        DetailActivity detail = Robolectric.buildActivity(DetailActivity.class, details).setup().get();

        assertEquals("Patty Shack", detail.getTitle().toString());
        GoogleMap map = ((SupportMapFragment) detail.getFragmentManager().findFragmentById(R.id.map_view_route)).getMap();
        assertEquals(1, map.markers.size());
        MarkerOptions marker = map.markers.get(0);
        assertEquals("Patty Shack", marker.title);
        assertEquals("https://www.yelp.com/biz/patty-shack", marker.snippet);
        assertEquals(R.drawable.checkered_flag_wavy, marker.icon.resourceId);
        assertEquals(AppDriver.LAT, marker.position.latitude, 1e-6);
        // assertSame requires the camera to target the very LatLng object used for the marker.
        assertSame(marker.position, map.camera.target);
        assertEquals(16, map.camera.zoom, 0);

        detail.findViewById(R.id.button_go_there).performClick();
        assertEquals("google.navigation:q=1500%20SE%20Hawthorne%20Blvd+Portland+OR",
                shadowOf(detail).getNextStartedActivity().getDataString());
        // With no navigation app, the geo: map view is the fallback.
        shadowOf(driver.app).checkActivities(true);
        ComponentName maps = new ComponentName("maps.app", "maps.app.Map");
        shadowOf(driver.app.getPackageManager()).addActivityIfNotPresent(maps);
        IntentFilter geo = new IntentFilter(Intent.ACTION_VIEW);
        geo.addCategory(Intent.CATEGORY_DEFAULT);
        geo.addDataScheme("geo");
        shadowOf(driver.app.getPackageManager()).addIntentFilterForActivity(maps, geo);
        // German uses a decimal comma, so the expected dots require coordinates written without
        // the default locale; the locale is set back to US straight after.
        Locale.setDefault(Locale.GERMANY);
        detail.findViewById(R.id.button_go_there).performClick();
        Locale.setDefault(Locale.US);
        // 1500 m east at latitude 45.5152° is 1500 / (111194.93 × cos 45.5152°) ≈ 0.0193°, so
        // -122.6784 becomes about -122.659.
        assertTrue(shadowOf(detail).getNextStartedActivity().getDataString()
                .matches("geo:0,0\\?q=45\\.515\\d+,-122\\.659\\d+ \\(Patty Shack\\)"));
        shadowOf(driver.app).checkActivities(false);

        // The share intent must be aimed at the default SMS package.
        ShadowTelephony.ShadowSms.setDefaultSmsPackage("sms.app");
        shadowOf(detail).clickMenuItem(R.id.share_restaurant);
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("sms.app", share.getPackage());
        assertEquals("I am going to Patty Shack at 1500 SE Hawthorne Blvd Portland OR (503) 555-0110",
                share.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void aboutShowsVersionAndWorkingLink() {
        shadowOf(driver.activity).clickMenuItem(R.id.menu_about);
        AboutActivity about = Robolectric.buildActivity(AboutActivity.class,
                shadowOf(driver.activity).getNextStartedActivity()).setup().get();

        // The version text joins version name and build as "1.0, build 1".
        assertEquals("1.0, build 1", ((TextView) about.findViewById(R.id.text_view_about_version)).getText().toString());
        TextView text = about.findViewById(R.id.text_view_about_text);
        assertTrue(text.getMovementMethod() instanceof LinkMovementMethod);
        URLSpan[] links = ((Spanned) text.getText()).getSpans(0, text.length(), URLSpan.class);
        // Clicking the first link must start an activity whose data is that link's URL.
        links[0].onClick(text);
        assertEquals(links[0].getURL(), shadowOf(about).getNextStartedActivity().getDataString());
    }

    @Test
    public void turningTheDeviceKeepsRestaurantAndChoices() {
        rollPattyShack();
        Configuration landscape = new Configuration(driver.activity.getResources().getConfiguration());
        landscape.orientation = Configuration.ORIENTATION_LANDSCAPE;
        driver.controller.configurationChange(landscape);
        AppDriver.idle(100);

        // The same activity object after the change shows it was not recreated.
        assertSame(driver.activity, driver.controller.get());
        assertEquals("Patty Shack", driver.text(R.id.text_view_name));
        assertEquals(6, ((Spinner) driver.activity.findViewById(R.id.spinner_category)).getSelectedItemPosition());
        assertEquals(1, ((Spinner) driver.activity.findViewById(R.id.spinner_radius)).getSelectedItemPosition());
        assertEquals(2, ((Spinner) driver.activity.findViewById(R.id.spinner_ratings)).getSelectedItemPosition());
    }

    @Test
    public void screenViewsAndLocationEventsReachTheAppTracker() {
        shadowOf(driver.activity).clickMenuItem(R.id.menu_about);
        Robolectric.buildActivity(AboutActivity.class, shadowOf(driver.activity).getNextStartedActivity()).setup();
        // Hits are reduced to screen names and LOCATION_RECEIVED markers in log order, so the
        // pattern can check Main, then the location event, then About.
        StringBuilder hits = new StringBuilder();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("Analytics")) {
            // Every hit logged under the Analytics tag must carry this tracking id.
            assertTrue(item.msg.contains("tid=UA-00000000-0"));
            hits.append(item.msg.contains("t=screenview") ? item.msg.replaceAll(".*cd=([\\w.]+).*", "$1") : "")
                    .append(item.msg.contains("el=LOCATION_RECEIVED") ? "LOCATION_RECEIVED" : "").append(' ');
        }
        assertTrue(hits.toString(), hits.toString().matches(
                ".*com.fenredor.dinnerdice.view.MainActivity.*LOCATION_RECEIVED.*com.fenredor.dinnerdice.view.AboutActivity.*"));
    }
}
