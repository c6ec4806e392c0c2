package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' ad request. No ad network is reachable here, so a request
 * carries nothing and every load fails.
 */
public class AdRequest {

    public static class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
