// Stand-in for React Native's com.facebook.react.ReactActivity: starting it starts React (the
// host's context and modules) and makes it the context's current activity.
package com.facebook.react;

import android.app.Activity;
import android.os.Bundle;

import com.facebook.react.bridge.ReactApplicationContext;

public class ReactActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ReactApplicationContext context = ((ReactApplication) getApplication()).getReactNativeHost()
                .getReactInstanceManager().createReactContext();
        context.setCurrentActivity(this);
    }
}
