// Stand-in for Play Billing's Purchase: a purchased, unacknowledged item until the client acknowledges its token.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Purchase {

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    static final Map<String, Purchase> byToken = new HashMap<>();

    private final String sku;
    private final String purchaseToken;
    boolean acknowledged = false;

    public Purchase(String sku, String purchaseToken) {
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        byToken.put(purchaseToken, this);
    }

    public List<String> getProducts() {
        return Collections.singletonList(sku);
    }

    /**
     * Always PURCHASED here; Play Billing's Purchase can also be PENDING.
     */
    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }
}
