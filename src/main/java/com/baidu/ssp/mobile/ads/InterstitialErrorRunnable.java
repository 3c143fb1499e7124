/*
 * Posted to the interstitial's handler when the request or JSON parsing throws; it reports "inner
 * error" while ready stays false.
 */
package com.baidu.ssp.mobile.ads;

class InterstitialErrorRunnable implements Runnable {
    final InterstitialLoadThread loadThread;

    InterstitialErrorRunnable(InterstitialLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        this.loadThread.interstitial.listener.onFailedReceiveAd("inner error");
    }
}
