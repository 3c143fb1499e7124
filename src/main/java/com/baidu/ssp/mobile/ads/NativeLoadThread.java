/*
 * Background request for a native ad; it is the only loader here that passes true as the request's
 * last flag. It checks the adConfig entry rather than adcode. When that entry is usable, it posts
 * the whole raw response string for the response runnable; otherwise it posts a no-ad or error
 * runnable to the native ad's handler.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.log.Logger;
import org.json.JSONObject;

class NativeLoadThread extends Thread {
    final NativeAd nativeAd;
    final AdRequester requester;
    final int adWidth;
    final int adHeight;

    NativeLoadThread(NativeAd nativeAd, AdRequester requester, int adWidth, int adHeight) {
        this.nativeAd = nativeAd;
        this.requester = requester;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public void run() {
        super.run();
        try {

            String resp = this.requester.request(this.nativeAd.context, this.nativeAd.appId, this.nativeAd.placementId,
                    adWidth, adHeight, true);
            JSONObject json = new JSONObject(resp);

            String adJsonStr = json.optString("adConfig", "");
            // adConfig counts as missing when it is absent or empty, when it is JSON null
            // (returned as the text "null"), or when it is an empty object, which optString
            // renders as {}.
            boolean isValid = adJsonStr != null && !adJsonStr.equals("") && !adJsonStr.equals("null") && !adJsonStr.equals("{}");
            if (isValid) {
                 // The whole response is passed on, not just adConfig, so the response runnable
                 // can read any top-level field.
                 this.nativeAd.handler.post(new NativeResponseRunnable(this, resp));
            } else {
                this.nativeAd.handler.post(new NativeNoAdRunnable(this));
            }

        } catch (Exception e) {
            Logger.debug("loadAd Exception:", e);
            this.nativeAd.handler.post(new NativeErrorRunnable(this));
        }
    }
}
