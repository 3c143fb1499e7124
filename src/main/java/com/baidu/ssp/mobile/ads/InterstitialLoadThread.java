/*
 * Background request for an interstitial ad at the pixel size chosen by InterstitialAd. For a
 * valid adcode, this thread writes adCode and ready before posting the ready runnable, so the ad
 * can be shown as soon as onReceiveAd runs. Otherwise it posts a no-ad or error runnable. Nothing
 * is rendered here; rendering waits for show or showInParent.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.log.Logger;
import org.json.JSONObject;

class InterstitialLoadThread extends Thread {
    final InterstitialAd interstitial;
    final AdRequester requester;
    final int adWidth;
    final int adHeight;

    InterstitialLoadThread(InterstitialAd interstitial, AdRequester requester, int adWidth, int adHeight) {
        this.interstitial = interstitial;
        this.requester = requester;
        this.adWidth = adWidth;
        this.adHeight = adHeight;
    }

    public void run() {
        super.run();
        try {
            String resp = this.requester.request(this.interstitial.context, this.interstitial.appId, this.interstitial.placementId,
                    adWidth, adHeight, false);
            JSONObject json = new JSONObject(resp);

            String adcode = json.optString("adcode", "");
            // Unlike the banner and splash checks, this one rejects the literal text "null", which
            // is how optString returns a JSON null. An empty or missing adcode also counts as no
            // ad.
            boolean isValid = adcode != null && !adcode.equals("") && !adcode.equals("null");
            if (isValid) {
                // The order matters: adCode is set before ready, and both are set before the post,
                // so a listener that calls show from onReceiveAd sees the new HTML.
                this.interstitial.adCode = adcode;
                this.interstitial.ready = true;
                this.interstitial.handler.post(new InterstitialReadyRunnable(this));
            } else {
                this.interstitial.handler.post(new InterstitialNoAdRunnable(this));
            }
        } catch (Exception e) {
            Logger.debug("loadAd Exception:", e);
            this.interstitial.handler.post(new InterstitialErrorRunnable(this));
        }
    }
}
