/*
 * A native ad keyed by the app's package name; the listener is set at construction, so it is in
 * place before loadAd calls load.
 */
package com.baidu.ssp.mobile.nativead;

import android.app.Activity;
import com.baidu.ssp.mobile.ads.NativeAd;

/**
 * 原生广告: 以应用的包名向百度请求 slotId 广告位的广告
 */
public class AdBaiduNative extends NativeAd {

    public AdBaiduNative(Activity activity, String slotId, AdBaiduNativeListener listener) {
        super(activity, activity.getPackageName(), slotId);
        setAdListener(listener);
    }

    public void loadAd() {
        load();
    }
}
