/*
 * Application subclass that, on process start, publishes itself through a static field and opens
 * the Room database named "skindatabase", then lazily builds one shared BillingClient on request.
 * getInstance returns null until the framework has run onCreate, so callers must not use it
 * earlier. The billing listener acknowledges each completed purchase for this package and reports
 * each successful acknowledgement back to the activity passed on the first call.
 */
package brb.zeeway.cooldrert.database;

import android.app.Application;

import androidx.annotation.NonNull;
import androidx.room.Room;

import brb.zeeway.cooldrert.Takashiro;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;

import java.util.List;

public class SingletonAppDB extends Application {
    /**
     * Set only in onCreate, so it stays null until the framework has created the application.
     */
    public static SingletonAppDB instance;
    private SkinsDatabase database;


    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // Main-thread queries are allowed, so DAO calls such as getByPosition may run on the UI
        // thread without Room throwing.
        database = Room.databaseBuilder(this, SkinsDatabase.class, "skindatabase")
                .allowMainThreadQueries()
                .build();
    }
    public static SingletonAppDB getInstance() {
        return instance;
    }

    public SkinsDatabase getDatabase() {
        return database;
    }

    private BillingClient billingClient;


    /**
     * Built only once: the listener captures the beHealthActivity passed on the first call, and
     * later calls return the same client whatever argument they pass.
     */
    public BillingClient getBillingClient(Takashiro beHealthActivity) {
        if (billingClient == null) {
            billingClient = BillingClient.newBuilder(getApplicationContext())
                    .enablePendingPurchases()
                    .setListener(new PurchasesUpdatedListener() {
                        @Override
                        public void onPurchasesUpdated(BillingResult billingResult,  List<Purchase> list) {
                            // Any non-OK result, such as a user cancel, is ignored.
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                try {
                                    for (Purchase purchase2 : list) {
                                        // A purchase is acknowledged only if it belongs to this
                                        // app's package and has reached PURCHASED, so pending
                                        // purchases are skipped.
                                        if (purchase2.getPackageName().equals(getPackageName())
                                                && purchase2.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {

                                            billingClient.acknowledgePurchase(
                                                    AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchase2.getPurchaseToken()).build(),
                                                    new AcknowledgePurchaseResponseListener() {
                                                        @Override
                                                        public void onAcknowledgePurchaseResponse(@NonNull BillingResult billingResult) {
                                                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                                                // Runs once per purchase whose acknowledgement
                                                                // succeeds, so a batch of two acknowledged purchases
                                                                // calls init(true) twice.
                                                                beHealthActivity.init(true);
                                                            }
                                                        }
                                                    }
                                            );
                                        }
                                    }

                                } catch (Exception e) {
                                    // An exception thrown during the loop ends it, and any later
                                    // purchases in the list are not acknowledged; the exception is
                                    // printed and not rethrown.
                                    System.out.println(e.toString());
                                }
                            }
                        }
                    })
                    .build();
        }
        return billingClient;
    }
}
