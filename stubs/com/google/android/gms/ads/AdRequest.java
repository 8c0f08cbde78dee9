package com.google.android.gms.ads;

/**
 * Stand-in for an ad request (no ad service is reached).
 */
public final class AdRequest {

    private AdRequest() {
    }

    public static final class Builder {

        public AdRequest build() {
            return new AdRequest();
        }
    }
}
