/*
 * Runs on the splash handler's thread and hands the checked adcode HTML to the splash's loadHtml
 * for display.
 */
package com.baidu.ssp.mobile.ads;

class SplashRenderRunnable implements Runnable {
    final SplashLoadThread loader;
    final String adCode;

    SplashRenderRunnable(SplashLoadThread loader, String adCode) {
        this.loader = loader;
        this.adCode = adCode;
    }

    @Override
    public void run() {
        loader.splash.loadHtml(adCode);
    }
}
