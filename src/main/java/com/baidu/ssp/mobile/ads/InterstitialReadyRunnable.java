/*
 * Posted after adCode and ready are set; it calls onReceiveAd on the handler thread, and from then
 * on show will display the ad.
 */
package com.baidu.ssp.mobile.ads;

class InterstitialReadyRunnable implements Runnable {
    final InterstitialLoadThread loadThread;

    InterstitialReadyRunnable(InterstitialLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        this.loadThread.interstitial.listener.onReceiveAd();
    }
}
