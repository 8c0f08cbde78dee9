/*
 * Checks where MainActivity gets its fixes. Without Play services it uses
 * PlatformLocationProvider, and a Roll waits behind a "finding location" progress dialog until a
 * fix arrives or warns that no location is known. With a com.google.android.gms package installed
 * it uses GooglePlayLocationSource, and the last test expects a switch back to the platform
 * provider after calls to a and e.
 */
package com.fenredor.dinnerdice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.fenredor.dinnerdice.AppDriver;
import com.fenredor.dinnerdice.R;
import com.fenredor.dinnerdice.b.GooglePlayLocationSource;
import com.fenredor.dinnerdice.b.LocationSource;
import com.fenredor.dinnerdice.b.PlatformLocationProvider;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.lang.reflect.Field;

@RunWith(RobolectricTestRunner.class)
public class LocationTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    /**
     * locationProvider is private, so reflection reads the source the activity chose at launch.
     */
    private LocationSource provider() throws Exception {
        Field field = MainActivity.class.getDeclaredField("locationProvider");
        field.setAccessible(true);
        return (LocationSource) field.get(driver.activity);
    }

    /**
     * Registering this package in the shadow package manager must happen before launch for the
     * activity to see Play services.
     */
    private void installPlayServices() {
        PackageInfo play = new PackageInfo();
        play.packageName = "com.google.android.gms";
        play.applicationInfo = new ApplicationInfo();
        play.applicationInfo.packageName = play.packageName;
        shadowOf(driver.app.getPackageManager()).installPackage(play);
    }

    /** Burgers within a mile, 3 stars and up: only Patty Shack. */
    private void rollServedBy(Class<?> source) throws Exception {
        assertTrue(source.isInstance(provider()));
        driver.fix(AppDriver.LAT, AppDriver.LON);
        driver.roll(6, 1, 2);
        assertEquals("Patty Shack", driver.text(R.id.text_view_name));
    }

    @Test
    public void rollWaitsForAPlatformFixThenSearches() throws Exception {
        driver.yelp().launch();
        assertTrue(provider() instanceof PlatformLocationProvider);
        // No fix has been sent yet, so the search waits behind a progress dialog.
        driver.tapRoll(6, 1, 2);
        AppDriver.idle(100);
        ProgressDialog progress = (ProgressDialog) ShadowDialog.getLatestDialog();
        assertEquals(driver.app.getString(R.string.finding_location), shadowOf(progress).getMessage().toString());

        // The fix sent while waiting lets the search go on to the result.
        driver.fix(AppDriver.LAT, AppDriver.LON);
        AppDriver.await(20000);
        assertEquals("Patty Shack", driver.text(R.id.text_view_name));
    }

    @Test
    public void rollWithoutAFixShowsNoLocationAlert() throws Exception {
        driver.yelp().launch();
        driver.tapRoll(6, 1, 2);
        // With no fix, the 40 s wait ends when the progress dialog closes, and the no-location
        // alert must be on top.
        AppDriver.await(40000);
        assertEquals(driver.app.getString(R.string.warn_no_location), AppDriver.alert());
    }

    @Test
    public void playServicesServeFixesAndLastLocation() throws Exception {
        installPlayServices();
        driver.yelp().launch();
        rollServedBy(GooglePlayLocationSource.class);
        // The Play source's last location must be the fix sent to the driver.
        assertEquals(AppDriver.LAT, provider().getLastLocation().getLatitude(), 0);
    }

    @Test
    public void failedOrLostPlayConnectionFallsBackToPlatform() throws Exception {
        installPlayServices();
        driver.yelp().launch();
        ((GooglePlayLocationSource) provider()).a(new com.google.android.gms.common.a_2(1));
        // The test expects the activity to hold a PlatformLocationProvider right after this call.
        assertTrue(provider() instanceof PlatformLocationProvider);

        // A fresh activity starts with a new Play source, on which e is called, and its roll must
        // then come from the platform provider.
        driver.launch();
        ((GooglePlayLocationSource) provider()).e();
        rollServedBy(PlatformLocationProvider.class);
    }
}
