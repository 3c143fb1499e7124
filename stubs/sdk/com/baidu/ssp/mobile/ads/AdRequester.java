package com.baidu.ssp.mobile.ads;

import android.content.Context;
import com.baidu.ssp.mobile.log.Logger;

/**
 * Stands in for the Baidu SSP SDK's ad request (AdRequester), which asks Baidu's ad server
 * (mssp.baidu.com) for an ad for the placement. This stand-in reaches no server: it always answers
 * that there is no ad, in the shape the load threads parse (an empty "adcode" for the banner,
 * interstitial and splash, an empty "adConfig" for the native ad).
 */
public class AdRequester {

    public String request(Context context, String appId, String placementId,
            int adWidth, int adHeight, boolean isNative) {
        Logger.debug("AdRequester.request", appId, placementId, adWidth, adHeight, isNative);
        return "{\"adcode\":\"\",\"adConfig\":{}}";
    }
}
