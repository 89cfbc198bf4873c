/*
 * Shows the stored monthly price, empty when none is stored, and on each buy tap connects a
 * BillingClient, asks for the premium in-app product's details and launches its purchase flow. The
 * steps are chained through callbacks: a successful connection calls launchPurchase, its details
 * callback launches the flow, and the outcome arrives in onPurchasesUpdated, which closes the
 * screen after a successful purchase.
 */
package com.ixnonor.crafts.onboarding_activity;

import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.google.common.collect.ImmutableList;

import java.util.List;

import animedrawing.tutorial.stepbystep.R;
import helpers.AnalyticsLogger;

/**
 * The premium offer: the price and a buy button that starts the billing purchase flow for
 * AnalyticsLogger.premiumProductId. A purchase is taken up by MainActivity's billing client.
 */
public class OnBoardingMainActivity extends AppCompatActivity implements PurchasesUpdatedListener {
    /**
     * Built once in onCreate with this activity as the purchase listener; every buy tap calls
     * startConnection on it again.
     */
    BillingClient billingClient;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_onboarding);
        ((TextView) findViewById(R.id.premiumPrice)).setText(
                getSharedPreferences(getPackageName(), MODE_PRIVATE).getString("monthlyPrice", ""));
        // The billing library requires pending purchases to be enabled before build.
        billingClient = BillingClient.newBuilder(this).enablePendingPurchases().setListener(this).build();
        findViewById(R.id.buyButton).setOnClickListener(v -> billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult result) {
                // Any other response code leaves the tap without effect.
                if (result.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    launchPurchase();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
            }
        }));
    }

    void launchPurchase() {
        QueryProductDetailsParams params = QueryProductDetailsParams.newBuilder().setProductList(ImmutableList.of(
                QueryProductDetailsParams.Product.newBuilder().setProductId(AnalyticsLogger.premiumProductId)
                        .setProductType(BillingClient.ProductType.INAPP).build())).build();
        billingClient.queryProductDetailsAsync(params, (result, details) -> {
            // An empty details list launches nothing; each entry opens one purchase flow.
            for (ProductDetails product : details) {
                billingClient.launchBillingFlow(this, BillingFlowParams.newBuilder().setProductDetailsParamsList(ImmutableList.of(
                        BillingFlowParams.ProductDetailsParams.newBuilder().setProductDetails(product).build())).build());
            }
        });
    }

    @Override
    public void onPurchasesUpdated(BillingResult result, List<Purchase> purchases) {
        // A cancelled or failed purchase, or a null list, keeps the screen open so the user can
        // tap again.
        if (result.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
            finish();
        }
    }
}
