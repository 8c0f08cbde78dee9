/*
 * Unchecked error that GooglePlayLocationSource throws when updates are requested while it is not
 * connected.
 */
package com.fenredor.dinnerdice.b;

public class LocationException extends RuntimeException {

    public LocationException(String message) {
        super(message);
    }

}
