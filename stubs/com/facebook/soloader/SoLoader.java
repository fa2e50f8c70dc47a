// Stand-in for SoLoader (com.facebook.soloader): the served soloader 0.10.5's init throws a
// NullPointerException under Robolectric (ApplicationInfo.nativeLibraryDir is null there), in
// MainApplication.onCreate before any test code runs, and this app loads no native library itself
// under Robolectric. So init does nothing.
package com.facebook.soloader;

import android.content.Context;

public class SoLoader {
    public static void init(Context context, boolean nativeExopackage) {
    }
}
