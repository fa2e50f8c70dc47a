/*
 * Lets the JS side start and stop a ping through PingUtil. Nothing is returned to JS from either
 * call.
 */
package com.zalvotra.custom.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zalvotra.pingtool.PingUtil;

public class PingModule extends ReactContextBaseJavaModule {

    public PingModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public  void executePing(String ipAddress, String packetSize) {
        // The packet size is passed on as the string JS sent, along with the React application
        // context.
        PingUtil.executePing(ipAddress, packetSize,  this.getReactApplicationContext());
    }

    @ReactMethod
    public  void stopPing() {
        PingUtil.stopPing();
    }

    @NonNull
    @Override
    public String getName() {
        return "PingModule";
    }


}
