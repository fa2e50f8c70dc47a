package com.zalvotra;

import android.os.Bundle;

import com.facebook.react.ReactActivity;
import com.zalvotra.custom.handlers.PurchaseAndSubscriptionHandler;

/**
 * The launcher activity. Billing is connected here, and once it is set up the handler starts
 * consent and ads with this activity.
 */
public class MainActivity extends ReactActivity {

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    // React Native screens are rebuilt by JavaScript, so no saved state is restored.
    super.onCreate(null);
    PurchaseAndSubscriptionHandler.getInstance().initGooglePlayBilling(this, this);
  }
}
