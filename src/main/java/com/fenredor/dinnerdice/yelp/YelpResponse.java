/*
 * Holds a search response as plain nested classes: the region, the businesses with their locations
 * and deals, and an optional error. getRestaurants walks the businesses and copies part of each
 * one into a Restaurant, including its deals as Deal objects. isError and getError expose the
 * error text. toString sums up the region center and the result count. Many nested fields are
 * stored but not read in this class.
 */
package com.fenredor.dinnerdice.yelp;

import android.util.Log;

import com.fenredor.dinnerdice.a.Deal;
import com.fenredor.dinnerdice.a.Restaurant;

import java.util.Locale;
import java.util.Vector;

/**
 * Object for mapping Yelp's responses.
 */
public class YelpResponse
{
    private final static String TAG = "YelpResponse";
    static class YelpCoordinate
    {
        private double latitude;
        private double longitude;
    }

    static class YelpCoordinateSpan
    {
        private double latitude_delta;
        private double longitude_delta;
    }

    /**
     * Only center is read here, by toString. The span is stored but not used.
     */
    static class YelpRegion
    {
        private YelpCoordinate      center;
        private YelpCoordinateSpan  span;
    }

    /**
     * Only text is read, by getError. id and field are not read in this class.
     */
    static class YelpError
    {
        private String id;
        private String field;
        private String text;
    }

    /**
     * Deal options are not read when building Deal objects.
     */
    static class YelpDealOption
    {
        private String title;
        private String price;
        private String formatted_price;
        private String original_price;
        private String formatted_original_price;
        private String purchase_url;
        private int    remaining_count;

        private boolean is_quantity_limited;
    }

    static class YelpDeal
    {
        private String id;
        private String title;
        private String url;
        private String image_url;

        private int    time_start;
        private int    time_end;

        private String currency_code;
        private String what_you_get;
        private String important_restrictions;
        private String additional_restrictions;
        private boolean is_popular;

        private YelpDealOption[] options;
    }

    static class YelpBusiness
    {
        private String id;
        private String name;
        private String url;
        private String mobile_url;
        private String image_url;
        private String snippet_image_url;
        private String phone;
        private String display_phone;
        private String rating_img_url;
        @SuppressWarnings("unused")
        private String rating_img_url_small;
        @SuppressWarnings("unused")
        private String rating_img_url_large;
        private double rating;

        private int    review_count;
        private String snippet_text;

        /**
         * getRestaurants reads only index 1 of each inner array.
         */
        private String[][] categories;

        private boolean is_claimed;
        private boolean is_closed;
        private YelpLocation location;
        private YelpDeal[] deals;
    }

    static class YelpLocation
    {
        private int geo_accuracy;
        private String[] address;
        private String[] neighborhoods;
        private String city;
        private String postal_code;
        private String state_code;
        private String country_code;
        private String cross_streets;
        private String[] display_address;
        private YelpCoordinate coordinate;
    }

    /**
     * Not read here. toString reports businesses.length instead.
     */
    private int total;
    private YelpBusiness[] businesses;
    private YelpRegion region;
    private YelpError error;

    /**
     * Generate a new exception for the given API error.
     *
     * @return  A new exception wrapping the error.
     */
    public YelpException getError()
    {
        // error is dereferenced, so call this only when isError() returns true.
        return new YelpException(error.text);
    }

    /**
     * Convert the result of a search (or deals query) on the Yelp API
     * to a vector of Restaurant objects for ease in handling.
     *
     * @return      Vector of all businesses from the search.
     */
    public Vector getRestaurants()
    {
        Log.w(TAG, "Generating results of restaurants");

        // A raw Vector. Every element added is a Restaurant.
        final Vector result = new Vector();

        if (null != businesses)
        {
            for (YelpBusiness business : businesses)
            {
                Log.w(TAG, String.format("Adding %s to the results", business.name));
                Restaurant item = new Restaurant();
                item.yelpId = business.id;
                // Entries with no address line, no city, no name or no coordinate are skipped, so
                // the result can be shorter than businesses.
                if ((business.location.address.length == 0) || (null == business.location.city) || (null == business.name)
                        || (null == business.location.coordinate))
                {
                    // Don't add it to the list unless we have a valid address
                    continue;
                }

                if (business.location.address.length > 0)
                {
                    item.address = business.location.address[0];
                }

                // The second address line goes into item.city. Example: address ["12 Main St",
                // "Suite 4"] gives address "12 Main St" and city "Suite 4".
                if (business.location.address.length > 1)
                {
                    item.city = business.location.address[1];
                }

                // The location's city is stored as the neighborhood, not as the city.
                item.neighborhood = business.location.city;
                item.country = business.location.country_code;
                item.latitude = business.location.coordinate.latitude;
                item.longitude = business.location.coordinate.longitude;
                item.ratingImageUrl = business.rating_img_url;
                item.name = business.name;
                item.phone = business.phone;
                item.rating = business.rating;
                item.state = business.location.state_code;
                item.url = business.url;
                item.mobileUrl = business.mobile_url;
                item.postalCode = business.location.postal_code;
                item.reviewCount = business.review_count;

                // Only the second entry of each category array is kept, so every inner array needs
                // at least two entries. A business without categories gets none.
                for (int i = 0; null != business.categories && i < business.categories.length; i++)
                {
                    // Example: categories [["Pizza", "pizza"]] adds "pizza".
                    item.addCategory(business.categories[i][1]);
                }

                if (null != business.deals)
                {
                    // One Deal per deal in response order, so a list position maps straight to
                    // its deal.
                    item.deals = new Deal[business.deals.length];

                    for (int i = 0; i < business.deals.length; i++)
                    {
                        item.deals[i] = new Deal();
                        item.deals[i].setImageUrl(business.deals[i].image_url);
                        item.deals[i].setTitle(business.deals[i].title);
                        item.deals[i].setUrl(business.deals[i].url);
                        item.deals[i].setRestrictions(business.deals[i].important_restrictions);
                        item.deals[i].setWhatYouGet(business.deals[i].what_you_get);
                    }
                }
                else
                {
                    // Null stays null. DealMenuDialog checks for both null and empty deals before
                    // building its list.
                    item.deals = null;
                }

                result.add(item);
            }

            Log.w(TAG, "Finished running getRestaurants");
        }

        // The result is empty when businesses is null or when every business was skipped.
        return result;
    }

    public boolean isError()
    {
        // True whenever the response carried an error object, whether or not businesses is set.
        return error != null;
    }

    @Override
    public String toString()
    {
        if (null == businesses)
        {
            return "AHHH! Null businesses!";
        }
        else
        {
            // Needs region and its center to be set whenever businesses is set. With "%2.3f", a
            // longitude of -122.41942 prints as -122.419.
            return String.format(Locale.getDefault(),
                                 "Yelp results for %2.3f W %2.3f N: %d results found",
                                 region.center.longitude, region.center.latitude, businesses.length);
        }
    }
}
