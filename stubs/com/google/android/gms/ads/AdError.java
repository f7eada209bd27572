package com.google.android.gms.ads;

/**
 * Stand-in for play-services-ads' AdError (the ads SDK is not served): the message of an ad
 * error. Only the members the app calls.
 */
public class AdError {
    private final String message;

    public AdError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
