/*
 * When the buy button is pressed, starts the billing flow for the product id from the strings and
 * waits for the callback registered at creation. A successful result for that id stores
 * is_premium_all and closes the screen. Any other result shows a short message.
 */
package com.seltavik.ed.activity;

import android.os.Bundle;
import android.view.MenuItem;
import android.widget.Toast;

import com.android.billingclient.api.BillingClient;
import com.seltavik.ed.historic.landmarks.R;

import java.util.List;

/**
 * Offers the purchase that unlocks the whole app; only a completed purchase sets is_premium_all.
 */
public class PremiumActivity extends BaseActivity {
    private BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_premium);
        setupToolbar(true, findViewById(R.id.custom_toolbar));
        setToolbarTitle(getString(R.string.premium_title));
        // The callback is bound once here, so every result from launchBillingFlow arrives in
        // onPurchasesUpdated.
        billingClient = BillingClient.create(this, this::onPurchasesUpdated);
        findViewById(R.id.premium_buy).setOnClickListener(v ->
                billingClient.launchBillingFlow(this, getString(R.string.premium_product_id)));
    }

    private void onPurchasesUpdated(int responseCode, List<String> purchasedProductIds) {
        // Both conditions must hold: an OK response whose list lacks this product is still treated
        // as not completed.
        if (responseCode == BillingClient.OK && purchasedProductIds.contains(getString(R.string.premium_product_id))) {
            prefsEditor.putBoolean("is_premium_all", true).apply();
            finish();
        } else {
            Toast.makeText(this, R.string.premium_not_completed, Toast.LENGTH_SHORT).show();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            finish();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }
}
