// Stand-in for Google Mobile Ads' ResponseInfo: names the stand-in as the adapter that served the ad.
package com.google.android.gms.ads;

import java.util.Collections;
import java.util.List;

public class ResponseInfo {
    private final String adapterClassName;

    ResponseInfo(String adapterClassName) {
        this.adapterClassName = adapterClassName;
    }

    public String getMediationAdapterClassName() {
        return adapterClassName;
    }

    public List<AdapterResponseInfo> getAdapterResponses() {
        return Collections.singletonList(new AdapterResponseInfo(adapterClassName));
    }
}
