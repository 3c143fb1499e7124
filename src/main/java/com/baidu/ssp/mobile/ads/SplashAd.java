/*
 * A full-screen splash ad. load sizes the request to the screen in density-independent units and
 * starts a SplashLoadThread with this ad and the requester. loadHtml shows the returned HTML in a
 * SafeWebView that fills the parent, with JavaScript on and file access off. After SHOW_TIME a
 * daemon Timer runs SplashTimeoutTask with this ad. The same listener is handed to the page's
 * AdWebViewClient.
 */
package com.baidu.ssp.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import com.baidu.ssp.mobile.log.SafeWebView;
import java.util.Timer;

public class SplashAd {
    // 开屏广告展示时长
    static final long SHOW_TIME = 5000;

    SafeWebView webView;
    protected String appId;
    protected String placementId;
    private AdRequester requester = new AdRequester();
    Context context;
    AdListener listener;
    ViewGroup parent;
    Handler handler;
    Timer timer;

    public SplashAd(Context context, ViewGroup parent, AdListener listener, String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
        this.parent = parent;
        this.listener = listener;
        // Handler binds to the Looper of the constructing thread, so construct this on a thread
        // that has one, such as the UI thread.
        this.handler = new Handler();
        this.context = context.getApplicationContext();
    }

    public void load() {
        DisplayMetrics dm = this.context.getResources().getDisplayMetrics();
        // Pixels divided by density: 1080 x 1920 at density 3.0 requests 360 x 640.
        loadAd(this.requester, (int) (dm.widthPixels / dm.density), (int) (dm.heightPixels / dm.density));
    }

    void loadAd(AdRequester requester, int adWidth, int adHeight) {
        SplashLoadThread thread = new SplashLoadThread(this, requester, adWidth, adHeight);
        thread.start();
    }

    /**
     * Creates views and attaches them to the parent, so call it on the UI thread.
     */
    public void loadHtml(String html) {
        webView = new SafeWebView(this.context, true, false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AdWebViewClient(this.context, this.listener));
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        parent.removeAllViews();
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));

        // Close the splash once it has been shown long enough
        timer = new Timer(true);
        timer.schedule(new SplashTimeoutTask(this), SHOW_TIME);
    }
}
