/*
 * Connects to the Play Billing library, starts the purchase flow for a single in-app product, and
 * confirms each unacknowledged purchase of the three plan products by posting it to a remote
 * verification endpoint before acknowledging it. One React Native promise is stored by
 * showProductsToBuy. The purchases-updated listener and the background verification thread settle
 * it with true or false. initGooglePlayBilling must run before the other methods, because it
 * builds the client and, once the connection is up, reconciles purchases left unacknowledged
 * earlier. Plan ownership checks query in-app purchases, either through a caller's listener or by
 * blocking on a future.
 */
package com.zalvotra.custom.handlers;

import android.app.Activity;
import android.content.Context;

import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryPurchasesParams;
import com.android.billingclient.api.SkuDetails;
import com.android.billingclient.api.SkuDetailsParams;
import com.android.billingclient.api.SkuDetailsResponseListener;
import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Promise;
import com.zalvotra.custom.locator.ServiceLocator;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.atomic.AtomicBoolean;

import org.json.JSONObject;

/**
 * A single shared instance holds the billing client, the launching activity and the pending
 * promise, so every caller works against the same connection state.
 */
public class PurchaseAndSubscriptionHandler {

    private static PurchaseAndSubscriptionHandler instance;
    private BillingClient billingClient;
    private Activity activity;
    /**
     * Promise from the latest showProductsToBuy call. A new call replaces it, and nothing here
     * ever clears it, so later listener events and verifications resolve the same object.
     */
    private Promise promise;
    /**
     * Sent to the verification endpoint as skuType; the billing queries themselves use the
     * library's own INAPP constant.
     */
    public static String SKU_TYPE_INAPP = "INAPP";
    public static String SKU_TYPE_SUBS = "SUBS";
    /**
     * Product ids accepted as plan purchases. The listeners compare only the first product of each
     * purchase against these three.
     */
    public static String UNLIMITED_SERVERS_REMOVE_ADS_PLAN = "unlimited_servers_plan_and_no_ads_prod_v1";
    public static String REMOVE_ADS_PLAN = "remove_ads_prod_v1";
    public static String UNLIMITED_SERVERS_PLAN = "unlimited_servers_plan_prod_v1";
    /**
     * True between a successful billing setup and a disconnect; it gates the reconciliation query.
     */
    private boolean billingServiceConnectionStarted = false;
    private boolean verificationInProgressForConsumable = false;
    /**
     * Raised by the verification thread while its network call runs and lowered in its finally
     * block, even when verification throws.
     */
    private boolean verificationInProgressForNonConsumable = false;
    /**
     * Set when the purchase sheet reports a user cancel, and stays true until
     * resetPaymentProcessCancelledValue is called.
     */
    private boolean paymentProcessCancelled = false;

    private PurchaseAndSubscriptionHandler() {

    }

    public static PurchaseAndSubscriptionHandler getInstance() {
        if (instance == null) {
            synchronized (PurchaseAndSubscriptionHandler.class) {
                instance = new PurchaseAndSubscriptionHandler();
            }
        }
        return instance;
    }

    /**
     * Stores the activity only on the first call, so purchase flows always launch on that first
     * activity. The billing client, however, is rebuilt on every call, which replaces the previous
     * client and its listener.
     */
    public void initGooglePlayBilling(Context context, final Activity activity) {
        if (this.activity == null) {
            this.activity = activity;
        }

        PurchasesUpdatedListener purchasesUpdatedListener = new PurchasesUpdatedListener() {

            @Override
            public void onPurchasesUpdated(
                    @androidx.annotation.NonNull final BillingResult billingResult, @androidx.annotation.Nullable List<Purchase> purchases) {

                // A successful update sends a purchase to verification only if it is not yet
                // acknowledged and its first product is one of the three plans; anything else in
                // the list is ignored. The promise is settled later by the verification thread.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && purchases != null) {
                    for (Purchase purchase : purchases) {
                        if (!purchase.isAcknowledged()) {
                            if ((purchase.getProducts().get(0).equals(UNLIMITED_SERVERS_REMOVE_ADS_PLAN) ||
                                    purchase.getProducts().get(0).equals(UNLIMITED_SERVERS_PLAN) ||
                                    purchase.getProducts().get(0).equals(REMOVE_ADS_PLAN))) {
                                handlePurchaseForNonConsumable(purchase, SKU_TYPE_INAPP);
                            }
                        }
                    }
                } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.USER_CANCELED) {
                    // Records the cancel for isPaymentProcessCancelled before reporting false to
                    // the script side.
                    paymentProcessCancelled = true;
                    if (promise != null) {
                        try {
                            promise.resolve(false);
                        } catch (Exception e) {
                            // Reached only if resolve itself throws; the same promise is then
                            // rejected with that exception.
                            promise.reject("Create Event Error", e);
                        }
                    }
                } else {
                    // Any other outcome, including OK with a null purchase list, is reported as a
                    // failed purchase.
                    if (promise != null) {
                        try {
                            promise.resolve(false);
                        } catch (Exception e) {
                            promise.reject("Create Event Error", e);
                        }
                    }
                }
            }
        };

        // Purchases that are still pending arrive with a non-PURCHASED state, and verifyPurchase
        // returns false for them.
        billingClient = BillingClient.newBuilder(context)
                .setListener(purchasesUpdatedListener)
                .enablePendingPurchases()
                .build();

        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(@androidx.annotation.NonNull BillingResult billingResult) {
                // Ads are set up only after billing connects and only when settings report that
                // ads are still enabled. If the settings lookup throws, the exception is printed
                // and ad setup is skipped, but the connection is still marked started.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    try {
                        boolean areAdsDisabled = ServiceLocator.getInstance().getSettingsManager().areAdsDisabled();
                        if (!areAdsDisabled) {
                            GDPRconsentHandler.getInstance().init((ReactActivity) activity);
                            InterstitialAdsHandler.getInstance().init((ReactActivity) activity);
                        }
                    } catch (ExecutionException e) {
                        e.printStackTrace();
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }

                    billingServiceConnectionStarted = true;
                    // Runs after the flag is raised, because the reconciliation query does nothing
                    // while the flag is false.
                    verifyAndConsumePurchasesThatHaveAlreadyBeenBought();
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Lowering the flag stops reconciliation until a new setup succeeds; no reconnect
                // is attempted here.
                billingServiceConnectionStarted = false;
            }
        });
    }

    /**
     * Keeps the promise for the later result, queries details for the single given in-app product,
     * and launches the purchase sheet from the callback. The purchase listener or the verification
     * thread settles the promise, not this method.
     */
    public void showProductsToBuy(final String productSKU, Promise promise) {
        this.promise = promise;
        List<String> skuList = new ArrayList<>();
        skuList.add(productSKU);
        SkuDetailsParams.Builder params = SkuDetailsParams.newBuilder();
        params.setSkusList(skuList).setType(BillingClient.SkuType.INAPP);
        billingClient.querySkuDetailsAsync(params.build(),
                new SkuDetailsResponseListener() {
                    @Override
                    public void onSkuDetailsResponse(@androidx.annotation.NonNull BillingResult billingResult,
                                                     List<SkuDetails> skuDetailsList) {
                        // Picks the details whose id matches the requested product, since the
                        // query asked for only that one id.
                        SkuDetails details = skuDetailsList.stream().filter(skuDetails -> skuDetails.getSku().equals(productSKU)).findFirst().get();
                        lauchPurchaseFlow(details);
                    }
                });
    }

    /**
     * Forwards an in-app purchase query to the caller's listener; with no billing client, the
     * listener is never called.
     */
    public void isUserRegisteredToSpecifiedPlan(PurchasesResponseListener listener) {
        AtomicBoolean result = new AtomicBoolean(false);
        if (billingClient != null) {
            final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build();
            billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
        }
    }

    /**
     * Blocks the calling thread until the purchase query answers. It returns true only if some
     * purchase has the given plan as its first product, a quantity above zero, and is
     * acknowledged. For example, an unacknowledged purchase of the plan still yields false.
     */
    public boolean isUserRegisteredToSpecifiedPlan(String plan) throws ExecutionException, InterruptedException {
        final CompletableFuture<Boolean> future = new CompletableFuture<>();
        AtomicBoolean result = new AtomicBoolean(false);
        if (billingClient != null) {
            final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build();
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@androidx.annotation.NonNull BillingResult billingResult,
                                                     @androidx.annotation.NonNull List<Purchase> list) {

                    result.set(list.stream().anyMatch(purchase -> purchase.getProducts().get(0).equals(plan) &&
                            purchase.getQuantity() > 0 && purchase.isAcknowledged()));

                    future.complete(result.get());
                }
            };

            billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
        } else {
            // Without a billing client no query runs, so answer right away
            future.complete(result.get());
        }

        // Waits here until the query callback above completes the future.
        return future.get();
    }

    /**
     * Reconciles earlier purchases that were never acknowledged, sending each plan purchase down
     * the same verification path as new purchases. Does nothing until billing setup has succeeded.
     */
    public void verifyAndConsumePurchasesThatHaveAlreadyBeenBought() {
        if (billingServiceConnectionStarted && billingClient != null) {
            final QueryPurchasesParams queryPurchasesParams = QueryPurchasesParams.newBuilder().setProductType(BillingClient.SkuType.INAPP).build();
            PurchasesResponseListener listener = new PurchasesResponseListener() {
                @Override
                public void onQueryPurchasesResponse(@androidx.annotation.NonNull BillingResult billingResult,
                                                     @androidx.annotation.NonNull List<Purchase> list) {

                    if (list != null) {
                        list.forEach(purchase -> {
                            if (!purchase.isAcknowledged()) {
                                if (purchase.getProducts().get(0).equals(UNLIMITED_SERVERS_REMOVE_ADS_PLAN) ||
                                        purchase.getProducts().get(0).equals(UNLIMITED_SERVERS_PLAN) ||
                                        purchase.getProducts().get(0).equals(REMOVE_ADS_PLAN) &&
                                                !verificationInProgressForNonConsumable) {
                                    handlePurchaseForNonConsumable(purchase, SKU_TYPE_INAPP);
                                }
                            }
                        });
                    }
                }
            };

            billingClient.queryPurchasesAsync(queryPurchasesParams, listener);
        }
    }

    public boolean isPaymentProcessCancelled() {
        return paymentProcessCancelled;
    }

    /**
     * Clears the cancel flag; because the method returns the assignment expression, it always
     * returns false.
     */
    public boolean resetPaymentProcessCancelledValue() {
        return paymentProcessCancelled = false;
    }

    /**
     * Starts the purchase sheet on the stored activity; the outcome arrives through the
     * purchases-updated listener set in initGooglePlayBilling.
     */
    private void lauchPurchaseFlow(SkuDetails skuDetails) {
        BillingFlowParams billingFlowParams = BillingFlowParams
                .newBuilder()
                .setSkuDetails(skuDetails)
                .build();

        int responseCode = billingClient.launchBillingFlow(activity, billingFlowParams).getResponseCode();
    }


    /**
     * Runs verification on a new thread because verifyPurchase blocks on a network call. A
     * verified purchase that is PURCHASED and still unacknowledged is then acknowledged, and the
     * promise resolves true once the acknowledgement returns OK. A failed verification resolves
     * the promise false.
     */
    private void handlePurchaseForNonConsumable(Purchase purchase, String skuType) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                boolean verified = false;
                verificationInProgressForNonConsumable = true;
                try {
                    verified = verifyPurchase(purchase, skuType);
                } catch (Exception e) {
                    e.printStackTrace();
                } finally {
                    verificationInProgressForNonConsumable = false;
                }
                if (verified) {
                    AcknowledgePurchaseResponseListener listener = new AcknowledgePurchaseResponseListener() {
                        @Override
                        public void onAcknowledgePurchaseResponse(@androidx.annotation.NonNull BillingResult billingResult) {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (promise != null) {
                                    try {
                                        promise.resolve(true);
                                    } catch (Exception e) {
                                        promise.reject("Create Event Error", e);
                                    }
                                }
                            }
                        }
                    };

                    // Acknowledgement is sent only for the PURCHASED state; verifyPurchase already
                    // returns false for any other state.
                    if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                        if (!purchase.isAcknowledged()) {
                            AcknowledgePurchaseParams acknowledgePurchaseParams =
                                    AcknowledgePurchaseParams.newBuilder()
                                            .setPurchaseToken(purchase.getPurchaseToken())
                                            .build();
                            billingClient.acknowledgePurchase(acknowledgePurchaseParams, listener);
                        }
                    }
                } else {
                    if (promise != null) {
                        promise.resolve(false);
                    }
                }
            }
        }).start();
    }

    /**
     * Posts the purchase token, order id, first product id, purchase time and sku type as JSON,
     * then treats the server's body as a boolean. The body lines are trimmed, joined and parsed
     * with Boolean.valueOf, so only the text true in any letter case gives true. For example, a
     * body of " true " becomes true, while a JSON object gives false. Any exception, any other
     * body or a non-PURCHASED state returns false.
     */
    private boolean verifyPurchase(Purchase purchase, final String skuType) {
        StringBuilder response = new StringBuilder();
        if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
            HttpURLConnection connection = null;
            BufferedReader reader = null;

            try {
                // purchaseTime is sent as the decimal string of the purchase's epoch milliseconds.
                String jsonInputString = new JSONObject()
                        .put("purchaseToken", purchase.getPurchaseToken())
                        .put("orderId", purchase.getOrderId())
                        .put("sku", purchase.getProducts().get(0))
                        .put("purchaseTime", String.valueOf(purchase.getPurchaseTime()))
                        .put("skuType", skuType).toString();

                URL url = new URL("https://purchase-verification.example/core");
                connection = (HttpURLConnection) url.openConnection();

                connection.setRequestMethod("POST");
                connection.setRequestProperty("Content-Type", "application/json; utf-8");
                connection.setRequestProperty("Accept", "application/json");
                connection.setDoOutput(true);

                try (OutputStream os = connection.getOutputStream()) {
                    byte[] input = jsonInputString.getBytes("utf-8");
                    os.write(input, 0, input.length);
                }

                // On a non-200 status, the error stream is read instead, so the server's body
                // still decides the result.
                if (connection.getResponseCode() == HttpURLConnection.HTTP_OK) {
                    reader = new BufferedReader(new InputStreamReader(connection.getInputStream(), "utf-8"));
                } else {
                    reader = new BufferedReader(new InputStreamReader(connection.getErrorStream()));
                }

                String inputLine;
                while ((inputLine = reader.readLine()) != null) {
                    response.append(inputLine.trim());
                }
            } catch (Exception e) {
                e.printStackTrace();
            } finally {
                if (reader != null) {
                    try {
                        reader.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
                if (connection != null) {
                    connection.disconnect();
                }
            }
        }

        return Boolean.valueOf(response.toString());
    }
}
