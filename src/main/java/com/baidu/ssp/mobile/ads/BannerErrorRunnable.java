/*
 * Posted when the banner request or JSON parsing throws; it reports "inner error" to the banner's
 * current listener.
 */
package com.baidu.ssp.mobile.ads;

class BannerErrorRunnable implements Runnable {
    final BannerLoadThread loadThread;

    BannerErrorRunnable(BannerLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        this.loadThread.banner.listener.onFailedReceiveAd("inner error");
    }
}
