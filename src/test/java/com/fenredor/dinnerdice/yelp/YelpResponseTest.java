/*
 * Checks how YelpResponse turns a parsed search body into Restaurant objects: which businesses it
 * drops, how address and city lines land in the fields, and how deals become Deal objects.
 */
package com.fenredor.dinnerdice.yelp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.fenredor.dinnerdice.a.Deal;
import com.fenredor.dinnerdice.a.Restaurant;
import com.google.gson.Gson;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class YelpResponseTest {

    /**
     * Builds one business object as raw JSON: a null name or city leaves that key out entirely,
     * address is pasted inside the brackets so "" gives an empty array, and deals is appended
     * after location as is, so it must begin with a comma or be empty.
     */
    private static String business(String id, String name, String address, String city, String deals) {
        return "{\"id\":\"" + id + "\"," + (name == null ? "" : "\"name\":\"" + name + "\",")
                + "\"categories\":[[\"Pizza\",\"pizza\"]],\"location\":{\"address\":[" + address + "],"
                + (city == null ? "" : "\"city\":\"" + city + "\",")
                + "\"coordinate\":{\"latitude\":1,\"longitude\":2}}" + deals + "}";
    }

    @Test
    public void businessesWithoutAddressCityOrNameAreSkippedAndDealsBecomeLabels() {
        // Five businesses: a has an empty address, b no city, c no name, d none missing, and e two
        // address lines plus two deals; only d and e are expected back, in input order.
        String json = "{\"businesses\":[" + business("a", "No Address", "", "Town", "") + ","
                + business("b", "No City", "\"1 St\"", null, "") + ","
                + business("c", null, "\"1 St\"", "Town", "") + ","
                + business("d", "Plain", "\"1 St\"", "Town", "") + ","
                + business("e", "Deals", "\"2 St\",\"Suite 3\"", "Town", ",\"deals\":[{\"title\":\"T1\","
                + "\"url\":\"U1\",\"image_url\":\"I1\",\"what_you_get\":\"G1\",\"important_restrictions\":\"R1\"},"
                + "{\"title\":\"T2\"}]") + "]}";

        List<Restaurant> restaurants = new Gson().fromJson(json, YelpResponse.class).getRestaurants();

        assertEquals(2, restaurants.size());
        // Business d carries no "deals" key, so its deals field stays null rather than becoming an
        // empty array.
        assertNull(restaurants.get(0).deals);
        Restaurant withDeals = restaurants.get(1);
        // The expectations pin the mapping as it stands: for address ["2 St","Suite 3"] and city
        // "Town", city gets the second address line and neighborhood gets the JSON city.
        assertEquals("Suite 3", withDeals.city);
        assertEquals("Town", withDeals.neighborhood);
        assertEquals(2, withDeals.deals.length);
        Deal deal = withDeals.deals[0];
        // The second deal has only a title, so just the first deal's five fields are compared, as
        // one list so a mismatch shows them all at once.
        assertEquals(List.of("T1", "I1", "U1", "R1", "G1"),
                List.of(deal.title, deal.imageUrl, deal.url, deal.restrictions, deal.whatYouGet));
    }

    @Test
    public void businessWithoutCategoriesIsKeptAndOneWithoutCoordinateSkipped() {
        // The replacements must match the text business() emits exactly, or nothing is cut and
        // both businesses keep the key the test means to drop.
        String json = "{\"businesses\":[" + business("a", "No Categories", "\"1 St\"", "Town", "")
                .replace("\"categories\":[[\"Pizza\",\"pizza\"]],", "") + ","
                + business("b", "No Coordinate", "\"2 St\"", "Town", "")
                .replace(",\"coordinate\":{\"latitude\":1,\"longitude\":2}", "") + "]}";

        List<Restaurant> restaurants = new Gson().fromJson(json, YelpResponse.class).getRestaurants();

        assertEquals(1, restaurants.size());
        assertEquals("No Categories", restaurants.get(0).name);
        // A missing categories key yields an empty list, not null.
        assertTrue(restaurants.get(0).categories.isEmpty());
    }
}
