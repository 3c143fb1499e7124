/*
 * Posted when the response parses but carries no usable adcode; it tells the banner's listener "no
 * ad".
 */
package com.baidu.ssp.mobile.ads;

class BannerNoAdRunnable implements Runnable {
    final BannerLoadThread loadThread;

    BannerNoAdRunnable(BannerLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        this.loadThread.banner.listener.onFailedReceiveAd("no ad");
    }
}
