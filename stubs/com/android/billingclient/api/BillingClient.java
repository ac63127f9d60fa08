// Stand-in for Play Billing's BillingClient. The connection comes up OK; querySkuDetailsAsync answers from
// the catalogue that addProduct fills; a billing flow ends unpaid (USER_CANCELED, no purchase) unless a
// test's own call to payNextFlow or failNextFlow sets how the next one ends.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ERROR = 6;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String INAPP = "inapp";
    }

    private static final Map<String, String> catalogue = new HashMap<>();
    private static int nextFlowCode = BillingResponseCode.USER_CANCELED;

    private final PurchasesUpdatedListener listener;
    private boolean ready = false;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here; Play Billing's builder keeps it.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static void addProduct(String sku, String price) {
        catalogue.put(sku, price);
    }

    public static void payNextFlow() {
        nextFlowCode = BillingResponseCode.OK;
    }

    public static void failNextFlow(int responseCode) {
        nextFlowCode = responseCode;
    }

    /**
     * Always OK and called before this returns; Play Billing connects asynchronously and can
     * report failure.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        ready = true;
        stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK, ""));
    }

    public boolean isReady() {
        return ready;
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.getSkusList()) {
            if (catalogue.containsKey(sku)) {
                details.add(new SkuDetails(sku, catalogue.get(sku)));
            }
        }
        detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK, ""), details);
    }

    /**
     * No purchase screen: the listener hears the preset result before this returns; in Play
     * Billing it hears later, after the user acts.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        int code = nextFlowCode;
        nextFlowCode = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            purchases = new ArrayList<>();
            purchases.add(new Purchase(params.skuDetails.getSku(), UUID.randomUUID().toString()));
        }
        listener.onPurchasesUpdated(new BillingResult(code, "billing flow ended with " + code), purchases);
        return new BillingResult(BillingResponseCode.OK, "");
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        Purchase purchase = Purchase.byToken.get(params.getPurchaseToken());
        if (purchase == null) {
            ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.ITEM_NOT_OWNED, "unknown purchase token"));
            return;
        }
        purchase.acknowledged = true;
        ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK, ""));
    }

    public static class Builder {

        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
