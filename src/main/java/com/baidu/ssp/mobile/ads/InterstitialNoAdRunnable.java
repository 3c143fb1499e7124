/*
 * Posted when the response has no usable adcode; it reports "no ad" to the interstitial's listener
 * on its handler thread.
 */
package com.baidu.ssp.mobile.ads;

class InterstitialNoAdRunnable implements Runnable {
    final InterstitialLoadThread loadThread;

    InterstitialNoAdRunnable(InterstitialLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        this.loadThread.interstitial.listener.onFailedReceiveAd("no ad");
    }
}
