/*
 * Requests a native ad. load starts a NativeLoadThread with the size fixed in the constructor, and
 * that thread posts its outcome through the handler created here. Unlike the other ad types, this
 * class holds no WebView and no ready flag.
 */
package com.baidu.ssp.mobile.ads;

import android.content.Context;
import android.os.Handler;

public class NativeAd {
    protected String appId;
    protected String placementId;
    private AdRequester requester = new AdRequester();
    Context context;
    public NativeAdListener listener = new NativeNoopListener(this);
    int adWidth = 300;
    int adHeight = 250;
    String adCode = "";
    Handler handler;

    public NativeAd(Context context, String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        // These values overwrite the 300 x 250 field defaults, so every native request asks for
        // 320 x 48.
        adWidth = 320;
        adHeight = 48;
    }

    public void load() {
        loadAd(this.requester, this.adWidth, this.adHeight);
    }


    public void setAdListener(NativeAdListener listener) {
        this.listener = listener;
    }

    void loadAd(AdRequester requester, int adWidth, int adHeight) {
        NativeLoadThread thread = new NativeLoadThread(this, requester, adWidth, adHeight);
        thread.start();
    }

}
