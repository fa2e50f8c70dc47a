/*
 * Exposes purchase actions and plan checks to the JS side through the purchase handler singleton.
 * The SKU getters resolve with the handler's plan constants. The plan checks block on the
 * handler's lookup and then resolve a boolean. Both buy methods hand the promise to the handler,
 * which settles it.
 */
package com.zalvotra.custom.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zalvotra.custom.handlers.PurchaseAndSubscriptionHandler;

import java.util.concurrent.ExecutionException;

public class PurchaseAndSubscriptionModule extends ReactContextBaseJavaModule {

    public PurchaseAndSubscriptionModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * The promise is passed on and settled by the handler, so nothing is resolved here.
     */
    @ReactMethod
    public void proceedWithPayment( String productId, Promise promise) {

          PurchaseAndSubscriptionHandler.getInstance().showProductsToBuy(productId,promise);
    }

    @ReactMethod
    public void  getUnlimitedServersAndNoAdsProductSKU(Promise promise){
        try {
            // Resolves with the product id string of the combined unlimited-servers and no-ads
            // plan.
            promise.resolve(PurchaseAndSubscriptionHandler.UNLIMITED_SERVERS_REMOVE_ADS_PLAN);
        }catch (Exception exc){
            exc.printStackTrace();
            // This null check keeps a null promise from throwing a second error inside the catch
            // block.
            if(promise!=null){
                promise.reject("Create Event Error", exc);
            }
        }
    }

    @ReactMethod
    public void  getUnlimitedServerPlanInAppProductSKU(Promise promise){
        try {
            promise.resolve(PurchaseAndSubscriptionHandler.UNLIMITED_SERVERS_PLAN);
        }catch (Exception exc){
            exc.printStackTrace();
            if(promise!=null){
                promise.reject("Create Event Error", exc);
            }
        }
    }

    @ReactMethod
    public void getDisabledAdsProductSKU(Promise promise){
        try {
            promise.resolve(PurchaseAndSubscriptionHandler.REMOVE_ADS_PLAN);
        }catch (Exception exc){
            exc.printStackTrace();
            if(promise!=null){
                promise.reject("Create Event Error", exc);
            }
        }
    }

    @ReactMethod
    public void isPaymentProcessCancelled(Promise promise){
        try {
            // Reads a flag kept in the handler singleton, which stays set until
            // resetPaymentProcessCancelledValue clears it.
            promise.resolve(PurchaseAndSubscriptionHandler.getInstance().isPaymentProcessCancelled());
        }catch (Exception exc){
            exc.printStackTrace();
            if(promise!=null){
                promise.reject("Create Event Error", exc);
            }
        }

    }

    @ReactMethod
    public void resetPaymentProcessCancelledValue(){
        // Clears the cancelled flag so the next payment attempt starts from a clean state.
        PurchaseAndSubscriptionHandler.getInstance().resetPaymentProcessCancelledValue();
    }


    /**
     * Only the lookup can throw the declared exceptions, and it runs outside the try block. Its
     * failures leave the method instead of rejecting the promise.
     */
    @ReactMethod
    public void isUserRegisteredToUnlimitedPlan( Promise promise) throws ExecutionException, InterruptedException {

        boolean isUserRegistered = PurchaseAndSubscriptionHandler.getInstance()
                .isUserRegisteredToSpecifiedPlan(PurchaseAndSubscriptionHandler.UNLIMITED_SERVERS_PLAN);
        try {
            promise.resolve(isUserRegistered);
        }catch(Exception ex){
            promise.reject("Create Event Error", ex);
        }
    }

    @ReactMethod
    public void isUserRegisteredToUnlimitedServersAndNoAdsPlan( Promise promise) throws ExecutionException, InterruptedException {

        // Checks the combined plan only. Owning just the unlimited-servers plan gives false here.
        boolean isUserRegistered = PurchaseAndSubscriptionHandler.getInstance()
                .isUserRegisteredToSpecifiedPlan(PurchaseAndSubscriptionHandler.UNLIMITED_SERVERS_REMOVE_ADS_PLAN);
        try {
            promise.resolve(isUserRegistered);
        }catch(Exception ex){
            promise.reject("Create Event Error", ex);
        }
    }

    /**
     * Same flow as proceedWithPayment, with a log line first.
     */
    @ReactMethod
    public void buyDisableAdsPlan( String productId, Promise promise) {
        System.out.println("Ads are being disabled");
        PurchaseAndSubscriptionHandler.getInstance().showProductsToBuy(productId,promise);
    }

    @NonNull
    @Override
    public String getName() {
        return "PurchaseAndSubscriptionModule";
    }
}
