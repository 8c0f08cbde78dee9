/*
 * Checks how RestaurantFinder pages through search results, using a client that returns queued
 * JSON pages and records each call as "dealsOnly@offset". It searches with deals first and then
 * without; a 20-item page leads to the next offset, and a shorter page ends that mode. The finder
 * runs against the shared RestaurantCache. It also checks how an error answer and an unreadable
 * answer are reported.
 */
package com.fenredor.dinnerdice.c;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.location.Location;

import com.fenredor.dinnerdice.RestaurantCache;
import com.fenredor.dinnerdice.a.SearchArea;
import com.fenredor.dinnerdice.yelp.YelpException;
import com.fenredor.dinnerdice.yelp.YelpSearchClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class RestaurantFinderTest {

    /** Answers each search with the next page queued, and records (deals, offset). */
    static class PagedClient extends YelpSearchClient {
        final LinkedList<String> pages = new LinkedList<>();
        final List<String> calls = new ArrayList<>();

        PagedClient() {
            super("key", "secret", "token", "token-secret");
        }

        /**
         * removeFirst throws when the queue is empty, so each test queues exactly as many pages as
         * the searches it expects.
         */
        @Override
        public String search(double latitude, double longitude, String category, int radius, int offset,
                             int limit, boolean dealsOnly) {
            calls.add(dealsOnly + "@" + offset);
            return pages.removeFirst();
        }
    }

    private final PagedClient client = new PagedClient();
    private final RestaurantFinder finder = new RestaurantFinder(RuntimeEnvironment.getApplication());

    {
        // The instance initializer wires the client and cache before any test method calls
        // findRestaurant.
        finder.setApi(client);
        finder.setCache(RestaurantCache.getInstance(RuntimeEnvironment.getApplication()));
    }

    /** A page of count businesses named prefix0.. at the centre, of the given category. */
    private static String page(String prefix, int count, String category) {
        // Builds business JSON with ids and names prefix0.., rating 4, one category pair and
        // coordinates at (45, 0), so every business lies at the area's centre.
        StringBuilder json = new StringBuilder("{\"businesses\":[");
        for (int i = 0; i < count; i++) {
            json.append(i == 0 ? "" : ",").append("{\"id\":\"").append(prefix).append(i)
                    .append("\",\"name\":\"").append(prefix).append(i).append("\",\"rating\":4,\"categories\":[[\"C\",\"")
                    .append(category).append("\"]],\"location\":{\"address\":[\"1 Main St\"],\"city\":\"Town\","
                            + "\"coordinate\":{\"latitude\":45.0,\"longitude\":0.0}}}");
        }
        return json.append("]}").toString();
    }

    private static SearchArea area() {
        Location center = new Location("test");
        center.setLatitude(45);
        center.setLongitude(0);
        // Pizza within 1000 m with no minimum rating.
        return new SearchArea(center, "pizza", 1000, 0);
    }

    /**
     * An empty deals page ends the deal search at offset 0, and the plain search then finds
     * plain0.
     */
    @Test
    public void dealsFirstThenWithout() throws Exception {
        client.pages.add(page("deal", 0, "pizza"));
        client.pages.add(page("plain", 1, "pizza"));

        assertEquals("plain0", finder.findRestaurant(area()).name);
        assertEquals(List.of("true@0", "false@0"), client.calls);
    }

    /**
     * A 20-item deals page leads to offset 20, where 3 items end deal mode; plain then ends after
     * its 2 items. All are thai, so nothing matches pizza and the result is null.
     */
    @Test
    public void fullPagesAreFollowedAndShortPagesEndEachMode() throws Exception {
        client.pages.add(page("dealA", 20, "thai"));
        client.pages.add(page("dealB", 3, "thai"));
        client.pages.add(page("plain", 2, "thai"));

        assertNull(finder.findRestaurant(area()));
        assertEquals(List.of("true@0", "true@20", "false@0"), client.calls);
    }

    @Test
    public void errorAnswersAndUnreadableAnswersFail() {
        client.pages.add("{\"error\":{\"id\":\"X\",\"text\":\"Service says no\"}}");
        try {
            finder.findRestaurant(area());
            fail();
        } catch (YelpException e) {
            assertEquals("Service says no", e.getMessage());
        } catch (RestaurantFinder.SearchException e) {
            fail();
        }
        // Text that is not JSON must end in a SearchException that keeps the parse failure as its
        // cause.
        client.pages.add("<html>busy</html>");
        try {
            finder.findRestaurant(area());
            fail();
        } catch (RestaurantFinder.SearchException e) {
            assertTrue(e.getCause() != null);
        }
    }
}
