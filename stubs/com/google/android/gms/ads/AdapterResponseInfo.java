// Stand-in for Google Mobile Ads' AdapterResponseInfo: one adapter's answer, never an error here.
package com.google.android.gms.ads;

public class AdapterResponseInfo {
    private final String adapterClassName;

    AdapterResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getAdapterClassName() {
        return adapterClassName;
    }

    public AdError getAdError() {
        return null;
    }
}
