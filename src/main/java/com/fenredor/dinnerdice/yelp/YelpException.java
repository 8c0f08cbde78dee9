package com.fenredor.dinnerdice.yelp;

/**
 * A quick exception wrapper for Yelp failures, to have a reasonable stack trace
 * and make it easier to identify and debug errors.
 */
public class YelpException extends RuntimeException
{
    /**
     * Unchecked, so callers need not declare it. getError passes the API's error text as the
     * message.
     */
    public YelpException(final String message)
    {
        super(message);
    }
}
