/*
 * With the remove-ads product owned and consent set as required, starting the app must set up no
 * ad work at all. That means no consent form, no stored Consent row, no interstitial show, and no
 * banner child or load event.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;

import android.view.ViewGroup;

import com.android.billingclient.api.BillingClient;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.ump.UserMessagingPlatform;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Owned: the plan that removes ads. */
@RunWith(RobolectricTestRunner.class)
public class PaidRemoveAdsTest {

    @Test
    public void adsDisabledStartSetsUpNoConsentInterstitialOrBanner() throws Exception {
        // Quantity 1 makes this purchase count, unlike the quantity-0 purchases in
        // PaidUnlimitedPlanTest.
        BillingClient.addOwnedPurchaseForTest(PaidUnlimitedPlanTest.purchase("remove_ads_prod_v1", 1));
        UserMessagingPlatform.setConsentRequiredForTest(true);
        JsHost js = JsHost.startMainActivity();
        assertEquals(true, js.call("SettingsManagerModule", "areAdsDisabled"));
        assertEquals(false, js.call("PurchaseAndSubscriptionModule", "isUserRegisteredToUnlimitedPlan"));

        js.call("InterstitialAdsModule", "showInterstitialAd");
        ViewGroup banner = BillingAndAdsUnpaidTest.createBanner(js);
        // The half-second sleep and looper run give any ad work time to happen, so the zero counts
        // below mean something.
        Thread.sleep(500);
        JsHost.idle();
        assertEquals(false, js.call("ConsentModule", "isCountryInEU"));
        assertEquals(null, BillingAndAdsUnpaidTest.storedConsent());
        assertEquals(0, UserMessagingPlatform.getFormsShownForTest());
        assertEquals(0, InterstitialAd.getShowCountForTest());
        assertEquals(0, banner.getChildCount());
        assertEquals(0, js.events("bannerAdLoaded").size());
    }
}
