package com.google.android.gms.ads;

/** Stand-in for play-services-ads' FullScreenContentCallback: what a shown ad reports. */
public class FullScreenContentCallback {
    public void onAdDismissedFullScreenContent() {
    }

    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }
}
