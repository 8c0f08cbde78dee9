package com.fenredor.dinnerdice.yelp;

/**
 * Stub API information for retrieving search results from Yelp in a usable format.
 */
public class YelpApi extends a.b.a.a.b
{
}
