package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' load error. There is no ad network here, so every load ends
 * with one.
 */
public class LoadAdError extends AdError {
}
