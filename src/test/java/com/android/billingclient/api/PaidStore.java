package com.android.billingclient.api;

/**
 * Test code alone sets the billing stand-in's store to paid: a purchase at checkout, or one held
 * before the app starts.
 */
public final class PaidStore {

    public static void reset() {
        BillingClient.held.clear();
        BillingClient.paid = false;
    }

    public static void payAtCheckout() {
        BillingClient.paid = true;
    }

    public static void hold(String packageName) {
        BillingClient.held.add(new Purchase(packageName, "best_approach_ev", "held", Purchase.PurchaseState.PURCHASED));
    }
}
