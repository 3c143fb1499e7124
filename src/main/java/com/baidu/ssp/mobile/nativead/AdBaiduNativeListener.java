/*
 * Adapts NativeAdListener to native names: the default methods forward each callback to
 * onNativeFail or onNativeLoad, so implementers write only those two.
 */
package com.baidu.ssp.mobile.nativead;

import com.baidu.ssp.mobile.ads.NativeAdListener;

public interface AdBaiduNativeListener extends NativeAdListener {
    void onNativeFail(String reason);

    void onNativeLoad(AdBaiduNativeResponse response);

    @Override
    default void onFailedReceiveAd(String reason) {
        onNativeFail(reason);
    }

    @Override
    default void onReceiveAd(AdBaiduNativeResponse response) {
        onNativeLoad(response);
    }
}
