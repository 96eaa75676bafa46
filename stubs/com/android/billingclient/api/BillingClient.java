// Stand-in for the Play billing client (com.android.billingclient:billing): the real client talks
// to the Play Store's billing service on a device, and neither is here (see README). Unpaid: only
// test code puts a purchase into its store.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

public class BillingClient {

    public static final class BillingResponseCode {
        public static final int OK = 0;
        public static final int USER_CANCELED = 1;
        public static final int ITEM_NOT_OWNED = 8;
    }

    public static final class SkuType {
        public static final String SUBS = "subs";
    }

    /** The products on sale, read once from catalogue.tsv. */
    private static final List<SkuDetails> CATALOGUE = readCatalogue();
    /** The purchases that the store holds; nothing but test code adds one. */
    static final List<Purchase> held = new ArrayList<>();
    /** Whether the billing flow takes payment; nothing but test code sets it. */
    static boolean paid;

    private final PurchasesUpdatedListener listener;
    private final Handler main = new Handler(Looper.getMainLooper());

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /**
     * The context is ignored here, while the real client uses it to connect to the Play billing
     * service.
     */
    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public static final class Builder {
        private PurchasesUpdatedListener listener;

        public Builder enablePendingPurchases() {
            return this;
        }

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public void startConnection(BillingClientStateListener stateListener) {
        // Setup here always reports OK, whereas the real client can fail to connect or be
        // disconnected.
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String skuType) {
        List<Purchase> found = new ArrayList<>();
        // Every held purchase whose product has this type is returned, whatever its package name;
        // the real client returns only the calling app's own purchases.
        for (Purchase purchase : held) {
            SkuDetails product = product(purchase.sku);
            if (product != null && product.type.equals(skuType)) {
                found.add(purchase);
            }
        }
        return new Purchase.PurchasesResult(found);
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener responseListener) {
        List<SkuDetails> found = new ArrayList<>();
        for (String sku : params.skus) {
            SkuDetails product = product(sku);
            if (product != null && product.type.equals(params.type)) {
                found.add(product);
            }
        }
        main.post(() -> responseListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), found));
    }

    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        // No purchase screen is shown here: the static paid flag alone decides between
        // USER_CANCELED and a new purchase, and the method itself always returns OK.
        if (!paid) {
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.USER_CANCELED), null));
        } else {
            Purchase purchase = new Purchase(activity.getPackageName(), params.skuDetails.sku,
                    UUID.randomUUID().toString(), Purchase.PurchaseState.PURCHASED);
            held.add(purchase);
            List<Purchase> bought = new ArrayList<>();
            bought.add(purchase);
            main.post(() -> listener.onPurchasesUpdated(new BillingResult(BillingResponseCode.OK), bought));
        }
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        int code = BillingResponseCode.ITEM_NOT_OWNED;
        for (Purchase purchase : held) {
            if (purchase.getPurchaseToken().equals(params.purchaseToken)) {
                code = BillingResponseCode.OK;
            }
        }
        BillingResult result = new BillingResult(code);
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result));
    }

    /** Looks a product up in the catalogue; null if not there. */
    private static SkuDetails product(String sku) {
        for (SkuDetails product : CATALOGUE) {
            if (product.sku.equals(sku)) {
                return product;
            }
        }
        return null;
    }

    /** Reads catalogue.tsv: product id, type and price a line. */
    private static List<SkuDetails> readCatalogue() {
        List<SkuDetails> products = new ArrayList<>();
        try (BufferedReader reader = new BufferedReader(new InputStreamReader(
                BillingClient.class.getResourceAsStream("catalogue.tsv"), "UTF-8"))) {
            String line;
            while ((line = reader.readLine()) != null) {
                String[] columns = line.split("\t");
                products.add(new SkuDetails(columns[0], columns[1], columns[2]));
            }
            return products;
        } catch (IOException e) {
            throw new IllegalStateException(e);
        }
    }
}
