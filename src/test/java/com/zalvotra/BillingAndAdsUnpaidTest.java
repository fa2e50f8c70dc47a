/*
 * Starts the app through MainActivity with no purchase owned and checks, from the JavaScript side,
 * consent, payment flows, interstitials, banners and the free server limit. Form and interstitial
 * show counts are read as a baseline before the step under test, and later counts are compared
 * against that baseline. The @After hook resets the consent-required switch that one test turns
 * on.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.view.ViewGroup;

import com.facebook.react.bridge.ReactContext;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.UserMessagingPlatform;
import com.zalvotra.custom.entities.Consent;
import com.zalvotra.custom.locator.ServiceLocator;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.concurrent.CompletableFuture;

/** Billing, consent and ads with the billing stand-in's default: nothing bought. */
@RunWith(RobolectricTestRunner.class)
public class BillingAndAdsUnpaidTest {

    /**
     * Module name of the billing bridge, used by every payment call below.
     */
    private static final String PAY = "PurchaseAndSubscriptionModule";

    @After
    public void consentNotRequired() {
        // consentRequiredIsStoredAndTheFormShownOnce sets this to true; resetting it after each
        // test keeps later tests on the outside-EU path.
        UserMessagingPlatform.setConsentRequiredForTest(false);
    }

    /** The stored Consent row, read off the main thread (Room refuses it there). */
    static Consent storedConsent() {
        // supplyAsync runs the query on the common pool and join blocks for it, so a caller on the
        // main thread still gets the row, or null when none is stored.
        return CompletableFuture.supplyAsync(() -> ServiceLocator.getInstance().getConsentManager().getConsent()).join();
    }

    @Test
    public void mainScreenStartStoresConsentAndLoadsInterstitial() throws Exception {
        int forms = UserMessagingPlatform.getFormsShownForTest();
        int shows = InterstitialAd.getShowCountForTest();
        JsHost js = JsHost.startMainActivity();
        // The Consent row is written some time after the activity starts, hence the wait of up to
        // 20 s for a row with isCountryInEU false.
        JsHost.await("Consent row outside the EU", () -> {
            Consent consent = storedConsent();
            return consent != null && !consent.isCountryInEU();
        }, 20000);
        assertEquals(false, js.call("ConsentModule", "isCountryInEU"));
        assertEquals(forms, UserMessagingPlatform.getFormsShownForTest());

        // The show is posted to the UI queue, so the count is polled rather than checked at once.
        js.call("InterstitialAdsModule", "showInterstitialAd");
        JsHost.await("interstitial shown", () -> InterstitialAd.getShowCountForTest() == shows + 1, 10000);
    }

    @Test
    public void paymentFlowsEndCancelledAndNoPlanIsOwned() throws Exception {
        JsHost js = JsHost.startMainActivity();
        assertEquals(false, js.call(PAY, "isPaymentProcessCancelled"));
        // With nothing bought, the flow resolves false and leaves the cancelled flag set until
        // resetPaymentProcessCancelledValue clears it, as the next two calls check.
        assertEquals(false, js.call(PAY, "proceedWithPayment", "unlimited_servers_plan_prod_v1"));
        assertEquals(true, js.call(PAY, "isPaymentProcessCancelled"));
        js.call(PAY, "resetPaymentProcessCancelledValue");
        assertEquals(false, js.call(PAY, "isPaymentProcessCancelled"));

        assertEquals(false, js.call(PAY, "buyDisableAdsPlan", "remove_ads_prod_v1"));
        assertEquals(true, js.call(PAY, "isPaymentProcessCancelled"));
        js.call(PAY, "resetPaymentProcessCancelledValue");
        assertEquals(false, js.call(PAY, "isPaymentProcessCancelled"));

        // The three product ids the module reports; PaidUnlimitedPlanTest and PaidRemoveAdsTest
        // use the same strings for owned purchases.
        assertEquals("unlimited_servers_plan_and_no_ads_prod_v1", js.call(PAY, "getUnlimitedServersAndNoAdsProductSKU"));
        assertEquals("unlimited_servers_plan_prod_v1", js.call(PAY, "getUnlimitedServerPlanInAppProductSKU"));
        assertEquals("remove_ads_prod_v1", js.call(PAY, "getDisabledAdsProductSKU"));
        assertEquals(false, js.call(PAY, "isUserRegisteredToUnlimitedPlan"));
        assertEquals(false, js.call(PAY, "isUserRegisteredToUnlimitedServersAndNoAdsPlan"));
        assertEquals(false, js.call("SettingsManagerModule", "areAdsDisabled"));
    }

    @Test
    public void consentRequiredIsStoredAndTheFormShownOnce() throws Exception {
        // Set before start so the consent step at start sees consent as required.
        UserMessagingPlatform.setConsentRequiredForTest(true);
        int forms = UserMessagingPlatform.getFormsShownForTest();
        JsHost js = JsHost.startMainActivity();
        JsHost.await("isCountryInEU true", () -> {
            try {
                // call throws checked exceptions, which a BooleanSupplier cannot, so they are
                // rethrown as AssertionError.
                return Boolean.TRUE.equals(js.call("ConsentModule", "isCountryInEU"));
            } catch (Exception e) {
                throw new AssertionError(e);
            }
        }, 20000);
        // Exactly one more form than before start, even after waiting up to 20 s.
        assertEquals(forms + 1, UserMessagingPlatform.getFormsShownForTest());
    }

    @Test
    public void consentFormIsShownWhenAsked() throws Exception {
        JsHost js = JsHost.startMainActivity();
        // Counted after start, so only the form shown by loadConsentForm is measured.
        int forms = UserMessagingPlatform.getFormsShownForTest();
        js.call("ConsentModule", "loadConsentForm");
        JsHost.await("form shown", () -> UserMessagingPlatform.getFormsShownForTest() == forms + 1, 10000);
    }

    @Test
    public void eachClosedInterstitialIsReplacedByANewOne() throws Exception {
        JsHost js = JsHost.startMainActivity();
        int shows = InterstitialAd.getShowCountForTest();
        js.call("InterstitialAdsModule", "showInterstitialAd");
        // The second call is made only after the first show is counted, and it expects a further
        // show from a newly loaded ad.
        JsHost.await("first show", () -> InterstitialAd.getShowCountForTest() == shows + 1, 10000);
        js.call("InterstitialAdsModule", "showInterstitialAd");
        JsHost.await("second show", () -> InterstitialAd.getShowCountForTest() == shows + 2, 10000);
    }

    /**
     * Builds a banner view through the CustomBannerAdView view manager, as React Native would,
     * with the current activity as the themed context.
     */
    static ViewGroup createBanner(JsHost js) {
        MainApplication app = (MainApplication) RuntimeEnvironment.getApplication();
        for (ViewManager manager : app.getReactNativeHost().getReactInstanceManager().getOrCreateViewManagers(js.context)) {
            if (manager.getName().equals("CustomBannerAdView")) {
                return (ViewGroup) manager.createView(new ThemedReactContext(js.context, js.context.getCurrentActivity()));
            }
        }
        throw new AssertionError("no CustomBannerAdView view manager");
    }

    @Test
    public void bannersLoadReportToJsAndAreRemoved() throws Exception {
        JsHost js = JsHost.startMainActivity();
        ViewGroup first = createBanner(js);
        ViewGroup second = createBanner(js);
        // Runs the main looper so each banner container can add its AdView child.
        JsHost.idle();
        assertEquals(1, first.getChildCount());
        AdView firstAd = (AdView) first.getChildAt(0);
        AdView secondAd = (AdView) second.getChildAt(0);
        // Events arrive in creation order, each tagged with its container's view id and carrying
        // the message "true".
        List<ReactContext.JSEvent> loaded = js.awaitEvents("bannerAdLoaded", 2, 10000);
        assertEquals(first.getId(), (int) loaded.get(0).viewTag);
        assertEquals(second.getId(), (int) loaded.get(1).viewTag);
        assertEquals("true", loaded.get(0).params.getString("message"));

        // removeAdViews detaches every AdView from its container and destroys it, so both banners
        // are left empty.
        js.call("BannerAdsModule", "removeAdViews");
        for (AdView ad : new AdView[]{firstAd, secondAd}) {
            assertNull(ad.getParent());
            assertTrue(ad.isDestroyed());
        }
        assertEquals(0, first.getChildCount());
    }

    @Test
    public void threeServersAreFreeAndAFourthNeedsAPlan() throws Exception {
        JsHost js = JsHost.startMainActivity();
        // A port with nothing listening; the servers only need to be saved, not reachable.
        int port = WorkerChecks.closedPort();
        for (int saved = 0; saved < 3; saved++) {
            // The check passes before the first, second and third save, and fails once three
            // servers exist.
            assertEquals(true, js.call("ServerDetailsManagerModule", "canUserAddNewServer"));
            WorkerChecks.add(js, "s", "SIMPLE_SERVER", "127.0.0.1", port);
        }
        assertEquals(false, js.call("ServerDetailsManagerModule", "canUserAddNewServer"));
    }
}
