package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' full-screen ad callback. No ad ever loads here, so it is never
 * called.
 */
public abstract class FullScreenContentCallback {
    public void onAdFailedToShowFullScreenContent(AdError adError) {
    }

    public void onAdShowedFullScreenContent() {
    }

    public void onAdDismissedFullScreenContent() {
    }
}
