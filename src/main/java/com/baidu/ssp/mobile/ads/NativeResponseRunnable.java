/*
 * Runnable that turns the raw response text of a native load into an AdBaiduNativeResponse and
 * hands it, or an "inner error" failure, to the ad's listener.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.log.Logger;
import com.baidu.ssp.mobile.nativead.AdBaiduNativeResponse;
import org.json.JSONObject;

class NativeResponseRunnable implements Runnable {
    final NativeLoadThread loadThread;
    final String resp;

    NativeResponseRunnable(NativeLoadThread loadThread, String resp) {
        this.loadThread = loadThread;
        this.resp = resp;
    }

    @Override
    public void run() {
        AdBaiduNativeResponse response;
        // A missing adConfig, or text that isn't JSON, fails the parse and is reported as inner
        // error.
        try {
            // adConfig comes as an object or as the object's text
            JSONObject adConfig = new JSONObject(new JSONObject(this.resp).optString("adConfig", ""));
            response = new AdBaiduNativeResponse(adConfig);
        } catch (Exception e) {
            Logger.debug("loadAd Exception:", e);
            this.loadThread.nativeAd.listener.onFailedReceiveAd("inner error");
            return;
        }
        // Called outside the try, so an exception thrown by the listener isn't turned into a
        // failure callback.
        this.loadThread.nativeAd.listener.onReceiveAd(response);
    }
}
