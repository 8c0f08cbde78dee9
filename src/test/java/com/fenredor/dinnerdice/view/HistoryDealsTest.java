/*
 * Runs the app against the local Yelp server with a fix at the data file's centre. It checks that
 * Back walks earlier rolls newest first and then finishes the activity, that a restaurant with one
 * deal opens a deal dialog whose links start view intents, and that one with two deals opens a
 * list of them.
 */
package com.fenredor.dinnerdice.view;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.fenredor.dinnerdice.AppDriver;
import com.fenredor.dinnerdice.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class HistoryDealsTest {

    private final AppDriver driver = new AppDriver();

    /**
     * Each test gets a fresh server, activity and fix; stop shuts the server down afterwards.
     */
    @Before
    public void start() throws Exception {
        driver.yelp().launch();
        driver.fix(AppDriver.LAT, AppDriver.LON);
    }

    @After
    public void stop() {
        driver.stop();
    }

    private static String text(AlertDialog dialog, int id) {
        return ((TextView) dialog.findViewById(id)).getText().toString();
    }

    @Test
    public void backShowsEarlierRollsNewestFirstThenLeaves() {
        // Burgers within 5 miles: three without deals.
        List<String> rolled = new ArrayList<>();
        for (int i = 0; i < 3; i++) {
            driver.roll(6, 3, 0);
            rolled.add(driver.text(R.id.text_view_name));
        }
        // Three distinct names show that no restaurant was rolled twice.
        assertEquals(3, new HashSet<>(rolled).size());

        driver.activity.onBackPressed();
        assertEquals(rolled.get(1), driver.text(R.id.text_view_name));
        driver.activity.onBackPressed();
        assertEquals(rolled.get(0), driver.text(R.id.text_view_name));
        assertFalse(driver.activity.isFinishing());
        // With no earlier roll left, Back finishes the activity.
        driver.activity.onBackPressed();
        assertTrue(driver.activity.isFinishing());
    }

    @Test
    public void oneDealOpensTheDealDialog() {
        // Pizza within half a mile: Crust & Co Pizza, with one deal.
        driver.roll(1, 0, 0);
        // Gives the deal dialog time to appear after the roll ends.
        AppDriver.idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals("We found a deal at Crust & Co Pizza\n$20 for $30 of pizza", text(dialog, R.id.lbl_deal_title));
        assertEquals("A voucher for $30 of pizza and drinks.", text(dialog, R.id.lbl_you_get));
        assertEquals("Limit one per table.", text(dialog, R.id.lbl_restrictions));
        ImageView image = (ImageView) dialog.findViewById(R.id.img_deal_image);
        // The image loads in the background, so this waits up to 250 × 20 ms for it.
        for (int i = 0; i < 250 && image.getDrawable() == null; i++) {
            AppDriver.idle(20);
        }
        assertNotNull(((BitmapDrawable) image.getDrawable()).getBitmap());

        // Tapping the restrictions label opens the Yelp mobile page.
        dialog.findViewById(R.id.lbl_restrictions).performClick();
        assertEquals(Uri.parse("http://www.yelp.com/yelpmobile"),
                shadowOf(driver.app).getNextStartedActivity().getData());
        // The positive button closes the dialog and opens a Yelp deals URL carrying the deal's own
        // URL, percent-encoded, in its url parameter.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppDriver.idle(0);
        assertFalse(dialog.isShowing());
        Intent buy = shadowOf(driver.app).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, buy.getAction());
        assertEquals("https://www.yelp.com/deals?url=https%3A%2F%2Fdeals.example.com%2Fcrust", buy.getDataString());
    }

    @Test
    public void severalDealsOpenTheDealMenu() {
        // Chinese within 5 miles, 4 stars and up: Jade Garden, with two deals.
        driver.roll(3, 3, 3);
        AppDriver.idle(300);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();

        assertTrue(dialog.isShowing());
        assertEquals("Jade Garden has several deals:", text(dialog, R.id.lbl_multiple_deals));
        ListView deals = (ListView) dialog.findViewById(R.id.lst_multiple_deals);
        assertEquals(2, deals.getAdapter().getCount());
        // Position 1 is the second deal, $25 for $40 dinner.
        View row = deals.getAdapter().getView(1, null, deals);
        assertEquals("$25 for $40 dinner", ((TextView) row.findViewById(R.id.lbl_deal_title)).getText().toString());
        assertEquals("A voucher for $40 of dinner.", ((TextView) row.findViewById(R.id.lbl_you_get)).getText().toString());
        assertEquals("Dinner only.", ((TextView) row.findViewById(R.id.lbl_restrictions)).getText().toString());
        // performItemClick returns true only when an item click listener is set.
        assertTrue(deals.performItemClick(row, 1, 1));
    }
}
