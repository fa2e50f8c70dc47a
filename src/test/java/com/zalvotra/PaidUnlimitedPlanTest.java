/*
 * Starts the app owning the unlimited servers plan plus quantity-0 purchases of the two
 * ad-removing plans. It checks that only the servers plan takes effect: ads stay on, and a fourth
 * server may still be added.
 */
package com.zalvotra;

import static org.junit.Assert.assertEquals;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.Purchase;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Owned: the unlimited servers plan; plus quantity-0 purchases of the plans that remove ads. */
@RunWith(RobolectricTestRunner.class)
public class PaidUnlimitedPlanTest {

    /**
     * Builds a purchased, acknowledged Purchase from its JSON form; callers vary only the product
     * id and quantity.
     */
    static Purchase purchase(String productId, int quantity) throws Exception {
        return new Purchase("{\"productId\":\"" + productId + "\",\"quantity\":" + quantity
                + ",\"acknowledged\":true,\"purchaseState\":1,\"purchaseToken\":\"t-" + productId
                + "\",\"orderId\":\"GPA.1\",\"purchaseTime\":1700000000000}", "sig");
    }

    @Test
    public void unlimitedPlanCountsOnlyForServers() throws Exception {
        BillingClient.addOwnedPurchaseForTest(purchase("unlimited_servers_plan_prod_v1", 1));
        // Quantity 0 leaves these purchases without effect, as the two false results below show.
        BillingClient.addOwnedPurchaseForTest(purchase("unlimited_servers_plan_and_no_ads_prod_v1", 0));
        BillingClient.addOwnedPurchaseForTest(purchase("remove_ads_prod_v1", 0));
        JsHost js = JsHost.startMainActivity();
        String pay = "PurchaseAndSubscriptionModule";
        assertEquals(true, js.call(pay, "isUserRegisteredToUnlimitedPlan"));
        assertEquals(false, js.call(pay, "isUserRegisteredToUnlimitedServersAndNoAdsPlan"));
        assertEquals(false, js.call("SettingsManagerModule", "areAdsDisabled"));

        int port = WorkerChecks.closedPort();
        for (int saved = 0; saved < 3; saved++) {
            WorkerChecks.add(js, "s", "SIMPLE_SERVER", "127.0.0.1", port);
        }
        // The count comes back as a string; with the plan owned, three saved servers still allow
        // another.
        assertEquals("3", js.call("ServerDetailsManagerModule", "getServerCount"));
        assertEquals(true, js.call("ServerDetailsManagerModule", "canUserAddNewServer"));
    }
}
