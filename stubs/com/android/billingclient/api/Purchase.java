// Stand-in for the Play billing client (com.android.billingclient:billing): the real client talks
// to the Play Store's billing service on a device, and neither is here (see README). Unpaid: only
// test code puts a purchase into its store.
package com.android.billingclient.api;

import java.util.List;

public class Purchase {
    private final String packageName;
    final String sku;
    private final String purchaseToken;
    private final int purchaseState;

    Purchase(String packageName, String sku, String purchaseToken, int purchaseState) {
        this.packageName = packageName;
        this.sku = sku;
        this.purchaseToken = purchaseToken;
        this.purchaseState = purchaseState;
    }

    public String getPackageName() {
        return packageName;
    }

    public int getPurchaseState() {
        return purchaseState;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public static final class PurchaseState {
        public static final int PURCHASED = 1;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchasesList;

        PurchasesResult(List<Purchase> purchasesList) {
            this.purchasesList = purchasesList;
        }

        public List<Purchase> getPurchasesList() {
            return purchasesList;
        }
    }
}
