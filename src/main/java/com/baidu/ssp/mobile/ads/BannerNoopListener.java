/*
 * Default AdBannerView listener whose four callbacks do nothing, so the banner can fire events
 * before the app supplies its own listener.
 */
package com.baidu.ssp.mobile.ads;

class BannerNoopListener implements AdListener {
    final AdBannerView banner;

    BannerNoopListener(AdBannerView banner) {
        this.banner = banner;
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
