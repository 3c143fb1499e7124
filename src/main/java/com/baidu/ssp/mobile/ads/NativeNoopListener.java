/*
 * Default native listener whose two callbacks do nothing, so NativeAd's results have a target
 * before setAdListener replaces it.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.nativead.AdBaiduNativeResponse;

class NativeNoopListener implements NativeAdListener {
    final NativeAd nativeAd;

    NativeNoopListener(NativeAd nativeAd) {
        this.nativeAd = nativeAd;
    }

    @Override
    public void onFailedReceiveAd(String reason) {
    }

    @Override
    public void onReceiveAd(AdBaiduNativeResponse response) {
    }

}
