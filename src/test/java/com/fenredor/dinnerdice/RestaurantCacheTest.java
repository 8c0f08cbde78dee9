/*
 * Saves restaurants into the app's RestaurantCache at given metre offsets from latitude 45,
 * longitude 0, then queries it through a SearchArea and compares the matching names as sorted
 * sets. The tests cover category choice, minimum rating, exclusion of restaurants marked in
 * history together with the newest-first order of getLastRestaurant, and the distance limit.
 */
package com.fenredor.dinnerdice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.location.Location;

import com.fenredor.dinnerdice.a.Restaurant;
import com.fenredor.dinnerdice.a.SearchArea;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.TreeSet;

@RunWith(RobolectricTestRunner.class)
public class RestaurantCacheTest {

    /**
     * Metres in one degree of latitude on a sphere of radius 6371 km (6371000 × π / 180).
     */
    private static final double METERS_PER_DEGREE = 111194.92664455873;
    /**
     * The cache comes from getInstance, so every test uses the same instance.
     */
    private final RestaurantCache cache = RestaurantCache.getInstance(RuntimeEnvironment.getApplication());

    /** Saves a restaurant north and east of (45, 0) by the given metres. */
    private Restaurant save(String id, double rating, double north, double east, String... categories) {
        Restaurant r = new Restaurant();
        r.yelpId = id;
        r.name = id;
        r.rating = rating;
        // 100 m north adds 100 / 111194.93 ≈ 0.000899 degrees of latitude.
        r.latitude = 45 + north / METERS_PER_DEGREE;
        // Degrees of longitude shrink by cos 45° ≈ 0.7071, so 100 m east is 100 / 78626.4 ≈
        // 0.001272 degrees.
        r.longitude = east / (METERS_PER_DEGREE * Math.cos(Math.toRadians(45)));
        for (String category : categories) {
            r.addCategory(category);
        }
        cache.saveRestaurant(r);
        // Returned so a test can read fields such as id after the save.
        return r;
    }

    private TreeSet<String> names(String categories, int radius, int rating) {
        Location center = new Location("test");
        center.setLatitude(45);
        center.setLongitude(0);
        // A TreeSet makes the comparison ignore the order of the cache's results.
        TreeSet<String> names = new TreeSet<>();
        for (Restaurant r : (List<Restaurant>) cache.getRestaurantsByCategories(
                new SearchArea(center, categories, radius, rating))) {
            names.add(r.name);
        }
        return names;
    }

    /**
     * "italian" matches pizza through its second category, a comma list matches each listed
     * category, and "restaurants" matches all three.
     */
    @Test
    public void categoriesPickOneSeveralOrEvery() {
        save("pizza", 3, 100, 0, "pizza", "italian");
        save("thai", 3, 0, 100, "thai");
        save("sushi", 3, -100, 0, "sushi");

        assertEquals(new TreeSet<>(List.of("pizza")), names("italian", 1000, 0));
        assertEquals(new TreeSet<>(List.of("pizza", "thai")), names("thai,pizza", 1000, 0));
        assertEquals(new TreeSet<>(List.of("pizza", "sushi", "thai")), names("restaurants", 1000, 0));
    }

    /**
     * A minimum of 4 keeps the 4.5 restaurant and drops the 2.5 one; the rating must come back as
     * exactly 4.5 by id and from history.
     */
    @Test
    public void ratingIsAMinimumAndReadBackWhole() {
        Restaurant kept = save("good", 4.5, 100, 0, "pizza");
        save("poor", 2.5, 0, 100, "pizza");

        assertEquals(new TreeSet<>(List.of("good")), names("pizza", 1000, 4));
        assertEquals(4.5, cache.getRestaurant(kept.id).rating, 0);
        cache.markInHistory("good");
        assertEquals(4.5, cache.getLastRestaurant().rating, 0);
    }

    /**
     * Marked restaurants drop out of the search, and each getLastRestaurant call returns the next
     * newest one, then null.
     */
    @Test
    public void historyLeavesRollsAndComesBackNewestFirst() {
        save("first", 3, 100, 0, "pizza");
        save("second", 3, 0, 100, "pizza");
        cache.markInHistory("first");
        cache.markInHistory("second");

        assertEquals(new TreeSet<>(), names("pizza", 1000, 0));
        assertEquals("second", cache.getLastRestaurant().name);
        assertEquals("first", cache.getLastRestaurant().name);
        assertNull(cache.getLastRestaurant());
    }

    @Test
    public void distanceAndBoxBoundTheArea() {
        // 900 m due east is inside 1000 m; the box's corner (800 m north and east) is not.
        save("east", 3, 0, 900, "pizza");
        // The corner is about 1131 m away (800 × √2), which is over 1000 m.
        save("corner", 3, 800, 800, "pizza");
        // 1100 m north lies outside the 1000 m radius.
        save("north", 3, 1100, 0, "pizza");

        assertEquals(new TreeSet<>(List.of("east")), names("pizza", 1000, 0));
    }
}
