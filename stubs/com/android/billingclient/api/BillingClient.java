/*
 * Stand-in for Google Play Billing (com.android.billingclient:billing), a billing service that is
 * not rebuilt here: every purchase answers BILLING_UNAVAILABLE with no purchases, so nothing is
 * ever paid.
 */
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.Collections;
import java.util.List;

public class BillingClient {
    public static final int OK = 0;
    public static final int BILLING_UNAVAILABLE = 3;

    public interface PurchasesUpdatedListener {
        /** responseCode is OK with the purchases made, or an error with none. */
        void onPurchasesUpdated(int responseCode, List<String> purchasedProductIds);
    }

    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static BillingClient create(Context context, PurchasesUpdatedListener listener) {
        return new BillingClient(listener);
    }

    /** Starts buying the product; the listener hears the result. */
    public int launchBillingFlow(Activity activity, String productId) {
        // Every flow fails here, whereas Play Billing shows its purchase screen and reports the
        // user's actual outcome.
        new Handler(Looper.getMainLooper()).post(() ->
                listener.onPurchasesUpdated(BILLING_UNAVAILABLE, Collections.emptyList()));
        return BILLING_UNAVAILABLE;
    }
}
