/*
 * Background request for a splash ad that follows the banner loader. It sends the splash's
 * context, ids and requested size, parses the reply as JSON, and posts one runnable to the
 * splash's handler. That runnable renders the adcode HTML, reports no ad, or reports an inner
 * error.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.log.Logger;
import org.json.JSONObject;

class SplashLoadThread extends Thread {
    final SplashAd splash;
    final AdRequester requester;
    final int adWidth;
    final int adHeight;

    SplashLoadThread(SplashAd splash, AdRequester requester, int adWidth, int adHeight) {
        this.splash = splash;
        this.requester = requester;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public void run() {
        super.run();
        try {
            String resp = this.requester.request(splash.context, splash.appId, splash.placementId,
                    adWidth, adHeight, false);
            JSONObject json = new JSONObject(resp);
            String adcode = json.optString("adcode", "");
            // Same rule as the banner: a missing or empty adcode means no ad, and isNull rejects
            // an adcode that is JSON null.
            boolean isValid = adcode != null && !json.isNull("adcode") && !adcode.equals("");

            if (isValid) {
                splash.handler.post(new SplashRenderRunnable(this, adcode));
            } else {
                splash.handler.post(new SplashNoAdRunnable(this));
            }
        } catch (Exception e) {
            Logger.debug("loadAd Exception:", e);
            splash.handler.post(new SplashErrorRunnable(this));
        }
    }
}
