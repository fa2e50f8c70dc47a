/*
 * Bridges log reads and deletions from the JS side to the shared LogManager. Logs for one server
 * are returned to JS as a JSON string, in the reverse of the order the DAO gives them.
 */
package com.zalvotra.custom.modules;

import androidx.annotation.NonNull;

import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.google.gson.Gson;
import com.zalvotra.custom.entities.Log;
import com.zalvotra.custom.locator.ServiceLocator;

import java.util.Collections;
import java.util.List;

public class LogManagerModule extends ReactContextBaseJavaModule {

    public LogManagerModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @ReactMethod
    public  void getLogsbyServerDetailsId(int serverDetailsId, Promise promise) {

        // The id is an int here, while the delete method takes its id as a string and parses it to
        // a long.
        List<Log> logs = ServiceLocator.getInstance().getLogManager().getByServerDetailsId(serverDetailsId);
        // The returned list is reversed in place before serializing. A null list from the DAO
        // would throw here, before the try block.
        Collections.reverse(logs);
        String logsJson = new Gson().toJson(logs);
        try{
            promise.resolve(logsJson);
        }catch(Exception ex){
            promise.reject("Create Event Error", ex);
        }
    }


    @ReactMethod
    public void deleteLogsForSpecifiedServerDetailsId(String serverDetailsIdString) {
        // The id comes from JS as text, for example "12". A non-numeric value throws
        // NumberFormatException before anything is deleted.
        long serverDetailsId = Long.valueOf(serverDetailsIdString);
        ServiceLocator.getInstance().getLogManager().deleteLogsForSpecifiedServerDetailsId(serverDetailsId);
    }

    @ReactMethod
    public void deleteAll() {
        // This removes the logs of every server, not only one.
        ServiceLocator.getInstance().getLogManager().deleteAll();
    }


    @NonNull
    @Override
    public String getName() {
        return "LogManagerModule";
    }
}
