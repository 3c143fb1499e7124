/*
 * Posted when the splash response lacks a usable adcode; it reports "no ad" to the splash
 * listener.
 */
package com.baidu.ssp.mobile.ads;

class SplashNoAdRunnable implements Runnable {
    final SplashLoadThread loader;

    SplashNoAdRunnable(SplashLoadThread loader) {
        this.loader = loader;
    }

    @Override
    public void run() {
        loader.splash.listener.onFailedReceiveAd("no ad");
    }
}
