package com.android.billingclient.api;

/** Test side only: what the billing stand-in answers that the device owns. */
public final class OwnedPurchases {

    private OwnedPurchases() {
    }

    public static void add(Purchase purchase) {
        BillingClient.ownedPurchases.add(purchase);
    }

    public static void clear() {
        BillingClient.ownedPurchases.clear();
    }
}
