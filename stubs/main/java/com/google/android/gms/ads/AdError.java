package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' error. Callers only receive it, so it has no members.
 */
public class AdError {
}
