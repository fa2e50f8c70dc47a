/*
 * Bridges server list actions from the JS side to the shared ServerDetailsManager. Saving takes a
 * JSON string and restarts the status worker when editing. Lists and counts are returned to JS as
 * JSON strings. Adding a server is allowed freely below three servers. From three on, it depends
 * on a purchases query whose listener settles the promise later. Deleting a server also cancels
 * that server's notifications.
 */
package com.zalvotra.custom.modules;

import androidx.annotation.NonNull;

import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesResponseListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.zalvotra.custom.entities.ServerDetails;
import com.zalvotra.custom.handlers.NotificationHandler;
import com.zalvotra.custom.handlers.PurchaseAndSubscriptionHandler;
import com.zalvotra.custom.handlers.ServerStatusWorkerHandler;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.manager.ServerDetailsManager;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.atomic.AtomicBoolean;

public class ServerDetailsManagerModule extends ReactContextBaseJavaModule {

    /**
     * The manager comes from the service locator, so it shares its serverIdBeingEdited state with
     * any other user of that instance.
     */
    private ServerDetailsManager serverDetailsManager;

    public ServerDetailsManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
         serverDetailsManager =  ServiceLocator.getInstance().getServerDetailsManager();
    }



    @ReactMethod
    public void  save(String serverDetails,boolean isEditMode) {
        System.out.println("Module===>"+serverDetails);
        serverDetailsManager.save(serverDetails);
        // Only edits restart the status worker. A newly added server does not trigger a restart
        // here.
        if(isEditMode) {
            ServerStatusWorkerHandler.getInstance().restartWorker();
        }
    }

    @ReactMethod
    public void getAll(Promise promise) {

        List<ServerDetails> serverDetails = serverDetailsManager.getAll();
        // The list is serialized with Gson, and JS receives it as a single string.
        String json = new Gson().toJson(serverDetails);
        System.out.println("Get All Module===>"+json);
        try{
            promise.resolve(json);
        }catch(Exception ex){
            promise.reject("Create Event Error", ex);
        }

    }

    @ReactMethod
    public void getServerCount(Promise promise) {
        int serversCount = serverDetailsManager.getCount();
        // The count goes to JS as JSON text, so 5 is resolved as the string "5", not a number.
        String count = new Gson().toJson(serversCount);
        try{
            promise.resolve(count);
        }catch(Exception ex){
            promise.reject("Create Event Error", ex);
        }

    }

    @ReactMethod
    public void canUserAddNewServer(Promise promise) {


        try {
            // Three servers are free. With counts 0, 1 or 2 the answer is true right away. At 3 or
            // more the answer depends on owning either unlimited plan.
            if (serverDetailsManager.getCount() < 3) {
                promise.resolve(true);
            } else {
                ArrayList<String> productList = new ArrayList<>();
                productList.add(PurchaseAndSubscriptionHandler.UNLIMITED_SERVERS_PLAN);
                productList.add(PurchaseAndSubscriptionHandler.UNLIMITED_SERVERS_REMOVE_ADS_PLAN);
                // This call returns before the answer is known. The promise is settled later by
                // the listener, so the catch here only covers errors raised while starting the
                // query.
                PurchaseAndSubscriptionHandler.getInstance().isUserRegisteredToSpecifiedPlan(createPurchasesResponseListener(productList,promise));
            }
        }catch(Exception ex){
            promise.reject("Create Event Error", ex);
        }

    }

    /**
     * Builds a listener that resolves the promise with true only if a purchase qualifies. To
     * qualify, its first product is in productList, its quantity is above zero and it is
     * acknowledged.
     */
    private PurchasesResponseListener createPurchasesResponseListener(ArrayList<String> productList,Promise promise){
        return new PurchasesResponseListener() {
            @Override
            public void onQueryPurchasesResponse(@NonNull BillingResult billingResult, @NonNull List<Purchase> list) {
                // An AtomicBoolean is used because the lambdas below cannot assign to a plain
                // local variable.
                AtomicBoolean isSubscribedToUnlimitedOption = new AtomicBoolean(false);
                list.forEach(purchase -> {
                    Purchase purchase1 = (Purchase) purchase;
                    productList.forEach(productSku->{
                        // Only the first product of each purchase is compared. A purchase of an
                        // unlimited plan that has not been acknowledged yet does not count.
                        if (
                                ((String)((Purchase) purchase1).getProducts().get(0)).equals(productSku)
                                        && ((Purchase) purchase1).getQuantity() > 0
                                        && ((Purchase) purchase1).isAcknowledged()) {
                                isSubscribedToUnlimitedOption.set(true);
                        }
                    });

                });

                // An empty purchase list resolves false. The billing result code is not checked,
                // so a failed query also gives false.
                promise.resolve(isSubscribedToUnlimitedOption.get());

            }
        };
    }

    @ReactMethod
    public void deleteServer(String serverDetailsIdString) {
        // The id comes from JS as text and is parsed to a long. A bad value throws before anything
        // is deleted.
        long serverDetailsId = Long.valueOf(serverDetailsIdString);
        ServiceLocator.getInstance().getServerDetailsManager().deleteServer(serverDetailsId);

        // Cancel all notifications that have to do with that server
        NotificationHandler.getInstance().cancelAllServerCheckNotificationsByServerDetailsId(serverDetailsId);
        NotificationHandler.getInstance().cancelAllStatusChangeNotificationsByServerDetailsId(serverDetailsId);


    }


    @NonNull
    @Override
    public String getName() {
        // JS code finds this module by this exact name.
        return "ServerDetailsManagerModule";
    }
}
