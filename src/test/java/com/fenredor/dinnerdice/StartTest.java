/*
 * Resolves the app's launcher intent through the package manager, builds whichever activity the
 * manifest names for it, and checks the application class, the visible Roll button and that each
 * spinner's adapter shows its string array item for item.
 */
package com.fenredor.dinnerdice;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.view.View;
import android.widget.Spinner;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {

    @Test
    public void launcherOpensMainScreenWithRollAndSpinners() throws Exception {
        AppDriver driver = new AppDriver();
        Intent launcher = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setPackage(driver.app.getPackageName());
        // The activity class comes from the MAIN/LAUNCHER resolution, so the test follows the
        // manifest rather than a fixed class.
        ActivityInfo info = driver.app.getPackageManager().resolveActivity(launcher, 0).activityInfo;
        Activity activity = Robolectric.buildActivity(Class.forName(info.name).asSubclass(Activity.class),
                launcher).setup().get();

        assertEquals(DinnerDiceApplication.class, activity.getApplication().getClass());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.button_roll).getVisibility());
        // Each pair holds a spinner id and the string array its entries must match.
        int[][] spinners = {{R.id.spinner_category, R.array.array_category},
                {R.id.spinner_radius, R.array.array_distance}, {R.id.spinner_ratings, R.array.array_ratings_text}};
        for (int[] spinner : spinners) {
            Spinner view = activity.findViewById(spinner[0]);
            String[] shown = activity.getResources().getStringArray(spinner[1]);
            assertEquals(shown.length, view.getAdapter().getCount());
            for (int i = 0; i < shown.length; i++) {
                // Entries are compared by their text, in order, so any change to an array or
                // adapter fails here.
                assertEquals(shown[i], view.getAdapter().getItem(i).toString());
            }
        }
    }
}
