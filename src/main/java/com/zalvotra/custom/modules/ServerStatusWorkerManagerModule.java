/*
 * Exposes server-monitoring controls to JavaScript as a React Native module. It hands the React
 * context to ServerStatusWorker, asks the worker handler to check or restart monitoring, and
 * reports through a promise whether one server's monitoring is running. startManualRefresh calls
 * stopWorker, startManualMonitoringProcess and initializeServerStatusWorkerProcess in that order.
 */
package com.zalvotra.custom.modules;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.zalvotra.custom.handlers.ServerStatusWorkerHandler;
import com.zalvotra.custom.locator.ServiceLocator;
import com.zalvotra.custom.workers.ServerStatusWorker;

public class ServerStatusWorkerManagerModule extends ReactContextBaseJavaModule {
    public ServerStatusWorkerManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public void init() {
        ServerStatusWorker.initReactApplicationContext(getReactApplicationContext());
    }

    @ReactMethod
    public void checkIfServerMonitoringIsStarted() { ServerStatusWorkerHandler.getInstance().checkIfServerMonitoringIsStarted(getReactApplicationContext());}

    @ReactMethod
    public void startManualRefresh() {
        // When the count is zero, nothing is stopped or started.
        if(ServiceLocator.getInstance().getServerDetailsManager().getCount() > 0 ) {
            ServerStatusWorkerHandler.getInstance().stopWorker();
            ServerStatusWorker.startManualMonitoringProcess();
            ServerStatusWorkerHandler.getInstance().initializeServerStatusWorkerProcess(getReactApplicationContext());
        }
    }

    @ReactMethod
    public void isServerMonitoringInProgress(String serverDetailsId, Promise promise)  {
        // The id arrives from JavaScript as a string and is parsed before the try, so a parse
        // failure escapes the method instead of rejecting the promise.
        boolean isServerMonitoringInProgress = ServerStatusWorker.isServerMonitoringInProgress(Long.valueOf(serverDetailsId));

        try {
            promise.resolve(isServerMonitoringInProgress);
        }catch (Exception e) {promise.reject("Create Event Error", e);}
    }

    @Override
    public String getName() {
        // JavaScript looks this module up by exactly this name.
        return "ServerStatusWorkerManagerModule";
    }
}
