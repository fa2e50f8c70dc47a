// Stand-in for React Native's com.facebook.react.uimanager.ViewManager; createView is the host's
// part (React Native's UI manager makes a view for a JS component and gives it a tag).
package com.facebook.react.uimanager;

import android.view.View;

import java.util.Map;

public abstract class ViewManager<T extends View, C> {
    public abstract String getName();

    protected abstract T createViewInstance(ThemedReactContext reactContext);

    public T createView(ThemedReactContext reactContext) {
        T view = createViewInstance(reactContext);
        view.setId(View.generateViewId());
        return view;
    }

    public Map getExportedCustomBubblingEventTypeConstants() {
        return null;
    }
}
