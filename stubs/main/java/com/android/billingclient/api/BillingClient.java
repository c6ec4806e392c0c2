package com.android.billingclient.api;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in for Google Play Billing's client, with the real API's names. There is no Play Store
 * here: the connection is set up at once and purchase queries answer at once, on the calling
 * thread, with the purchases in ownedPurchases.
 */
public class BillingClient {

    /**
     * The purchases this device owns: empty, so the app is unpaid. Only a test-side class in this
     * package (src/test) can add to it.
     */
    static final List<Purchase> ownedPurchases = new ArrayList<>();

    public @interface BillingResponseCode {
        int OK = 0;
    }

    public @interface ProductType {
        String INAPP = "inapp";
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener listener) {
        listener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK));
    }

    public void queryPurchasesAsync(String productType, PurchasesResponseListener listener) {
        listener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), new ArrayList<>(ownedPurchases));
    }

    public void endConnection() {
    }

    public static class Builder {
        public BillingClient build() {
            return new BillingClient();
        }
    }
}
