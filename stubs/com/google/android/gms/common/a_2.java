package com.google.android.gms.common;

/**
 * Stand-in for Play services' connection result: the error code of a failed connection.
 */
public class a_2 {

    private final int errorCode;

    public a_2(int errorCode) {
        this.errorCode = errorCode;
    }

    @Override
    public String toString() {
        return "ConnectionResult{errorCode=" + errorCode + "}";
    }
}
