/*
 * Background thread that requests a banner ad of the given dp size and parses the response as
 * JSON. It then posts one outcome runnable to the banner's handler: ad HTML, no ad, or error. The
 * thread only reads banner fields; all view work and listener calls happen in the posted
 * runnables.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.log.Logger;
import org.json.JSONObject;

class BannerLoadThread extends Thread {
    final AdBannerView banner;
    final AdRequester requester;
    final int adWidth;
    final int adHeight;

    BannerLoadThread(AdBannerView banner, AdRequester requester, int adWidth, int adHeight) {
        this.banner = banner;
        this.requester = requester;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public void run() {
        super.run();
        try {
            // The last request flag is false here, as it is for interstitial and splash; only the
            // native loader passes true.
            String resp = this.requester.request(this.banner.context, this.banner.appId, this.banner.placementId,
                    adWidth, adHeight, false);
            Logger.debug(new Object[] { "loadAd.resp", resp });
            JSONObject json = new JSONObject(resp);
            String adcode = json.optString("adcode", "");
            // isNull rejects an adcode that is JSON null; the empty check covers a missing key,
            // for which optString returns the empty fallback.
            boolean isValid = adcode != null && !json.isNull("adcode") && !adcode.equals("");

            if (isValid) {
                this.banner.handler.post(new BannerAdRunnable(this, adcode));
            } else {
                this.banner.handler.post(new BannerNoAdRunnable(this));
            }
        } catch (Exception e) {
            Logger.debug("loadAd Exception:", e);
            // Any exception, whether from the network request or from malformed JSON, ends here
            // and becomes the inner-error callback.
            this.banner.handler.post(new BannerErrorRunnable(this));
        }
    }
}
