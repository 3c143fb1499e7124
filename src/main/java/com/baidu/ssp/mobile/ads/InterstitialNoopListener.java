/*
 * Default interstitial listener with empty callbacks, so load results, clicks and dismissals have
 * a target before setAdListener supplies a real one.
 */
package com.baidu.ssp.mobile.ads;

class InterstitialNoopListener implements AdListener {
    final InterstitialAd interstitial;

    InterstitialNoopListener(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClickAd() {
    }

    @Override
    public void onFailedReceiveAd(String reason) {
    }

    @Override
    public void onReceiveAd() {
    }

    @Override
    public void onClose() {
    }
}
