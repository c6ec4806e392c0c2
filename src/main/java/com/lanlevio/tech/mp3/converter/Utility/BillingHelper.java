package com.lanlevio.tech.mp3.converter.Utility;

import android.content.Context;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.lanlevio.tech.mp3.converter.sharedPrefs.SharedPrefs;

import java.util.List;

/**
 * Asks Play Billing whether the ad-free purchase is owned and stores the user type in SharedPrefs.
 */
public class BillingHelper {
    // Play product id of the one-time purchase that removes the ads.
    public static final String PRODUCT_ID = "remove_ads";

    private final Context context;

    public BillingHelper(Context context) {
        this.context = context;
    }

    /**
     * Stores Const.PaidUser when the purchase is owned and Const.FreeUser when it is not. If
     * billing can't answer, the stored type is left as it was. Billing here answers before this
     * returns, so StartActivity reads the new type right after.
     */
    public void checkAndUpdateAppUserType() {
        BillingClient billingClient = BillingClient.newBuilder(context).build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                if (billingResult.getResponseCode() != BillingClient.BillingResponseCode.OK) {
                    return;
                }
                billingClient.queryPurchasesAsync(BillingClient.ProductType.INAPP, new PurchasesResponseListener() {
                    @Override
                    public void onQueryPurchasesResponse(BillingResult result, List<Purchase> purchases) {
                        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                            new SharedPrefs(context).setAppUserType(isOwned(purchases) ? Const.PaidUser : Const.FreeUser);
                        }
                        billingClient.endConnection();
                    }
                });
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        });
    }

    private boolean isOwned(List<Purchase> purchases) {
        for (Purchase purchase : purchases) {
            if (purchase.getProducts().contains(PRODUCT_ID)
                    && purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                return true;
            }
        }
        return false;
    }
}
