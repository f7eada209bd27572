package com.google.android.gms.ads;

/** Stand-in for play-services-ads' LoadAdError: why an ad did not load. */
public class LoadAdError extends AdError {
    public LoadAdError(String message) {
        super(message);
    }
}
