package com.google.android.gms.ads;

/** Stand-in for play-services-ads' AdRequest: an empty request, built by its Builder. */
public class AdRequest {
    /** The error code of a request that got no ad. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
