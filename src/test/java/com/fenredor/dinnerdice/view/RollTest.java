/*
 * Rolls against the local Yelp server at the data file's centre and checks the shown restaurant's
 * name, address, phone and review count, the Yelp page opened by three different views, the
 * no-results alert and the alert for a service error.
 */
package com.fenredor.dinnerdice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;

import com.fenredor.dinnerdice.AppDriver;
import com.fenredor.dinnerdice.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class RollTest {

    private final AppDriver driver = new AppDriver();

    @After
    public void stop() {
        driver.stop();
    }

    @Test
    public void rollShowsRestaurantWithinChoicesAndOpensItsYelpPage() throws Exception {
        driver.yelp().launch();
        driver.fix(AppDriver.LAT, AppDriver.LON);
        // Burgers within a mile, 3 stars and up: only Patty Shack (4.0, 1500 m east).
        driver.roll(6, 1, 2);

        assertEquals("Patty Shack", driver.text(R.id.text_view_name));
        assertEquals("1500 SE Hawthorne Blvd\nPortland", driver.text(R.id.text_view_address));
        assertEquals("(503) 555-0110", driver.text(R.id.text_view_phone));
        assertEquals("65 reviews on Yelp", driver.text(R.id.text_view_review_count));
        // Each of the three views must open the same Yelp business page with ACTION_VIEW.
        for (int id : new int[] {R.id.image_button_review, R.id.image_button_yelp, R.id.text_view_review_count}) {
            driver.activity.findViewById(id).performClick();
            Intent opened = shadowOf(driver.activity).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, opened.getAction());
            assertEquals("https://www.yelp.com/biz/patty-shack", opened.getDataString());
        }

        // Burgers within half a mile: only Burger Barn, which lists no phone.
        driver.roll(6, 0, 0);
        assertEquals("Burger Barn", driver.text(R.id.text_view_name));
        // A restaurant with no phone leaves the phone view empty.
        assertEquals("", driver.text(R.id.text_view_phone));
    }

    @Test
    public void rollWithNothingMatchingShowsNoResults() throws Exception {
        driver.yelp().launch();
        driver.fix(AppDriver.LAT, AppDriver.LON);
        // Thai within half a mile: Thai Orchid is 1000 m away.
        driver.roll(7, 0, 0);

        assertEquals(driver.app.getString(R.string.warn_no_results), AppDriver.alert());
        // With no match the name view stays empty.
        assertEquals("", driver.text(R.id.text_view_name));
    }

    @Test
    public void serviceErrorReachesErrorAlert() throws Exception {
        // Credentials that do not match the server's make it answer with an error.
        driver.yelp("other-key", "other-token").launch();
        driver.fix(AppDriver.LAT, AppDriver.LON);
        driver.roll(0, 4, 0);

        boolean shown = false;
        // Every dialog shown during the test is searched, not only the latest.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            shown |= dialog instanceof AlertDialog
                    && "Invalid OAuth credentials".equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()));
        }
        assertTrue(shown);
    }
}
