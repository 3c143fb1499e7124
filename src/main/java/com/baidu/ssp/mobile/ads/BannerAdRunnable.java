/*
 * Posted by BannerLoadThread on success; it runs on the banner's handler thread and passes the ad
 * HTML to loadHtml.
 */
package com.baidu.ssp.mobile.ads;

class BannerAdRunnable implements Runnable {
    final BannerLoadThread loadThread;
    final String adCode;

    BannerAdRunnable(BannerLoadThread loadThread, String adCode) {
        this.loadThread = loadThread;
        this.adCode = adCode;
    }

    @Override
    public void run() {
        this.loadThread.banner.loadHtml(this.adCode);
    }
}
