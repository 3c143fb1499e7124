/*
 * Posted when the splash request or JSON parsing throws; it reports "inner error" to the splash
 * listener.
 */
package com.baidu.ssp.mobile.ads;

class SplashErrorRunnable implements Runnable {
    final SplashLoadThread loader;

    SplashErrorRunnable(SplashLoadThread loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.splash.listener.onFailedReceiveAd("inner error");
    }
}
