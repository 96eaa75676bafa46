// Stand-in for the Play billing client (com.android.billingclient:billing): the real client talks
// to the Play Store's billing service on a device, and neither is here (see README). Unpaid: only
// test code puts a purchase into its store.
package com.android.billingclient.api;

public class SkuDetails {
    final String sku;
    final String type;
    private final String price;

    SkuDetails(String sku, String type, String price) {
        this.sku = sku;
        this.type = type;
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
