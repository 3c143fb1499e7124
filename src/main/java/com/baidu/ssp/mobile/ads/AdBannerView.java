/*
 * Shows a banner ad inside a RelativeLayout. The first layout pass that reports changed bounds
 * converts them to dp and starts a BannerLoadThread, which fetches the ad off the UI thread. That
 * thread posts its result back through the handler created here. On success, loadHtml replaces all
 * children with a fresh full-size SafeWebView, and its AdWebViewClient reports load, error and
 * click events to the listener. The listener starts as a no-op, so callbacks have a target before
 * setAdListener is called.
 */
package com.baidu.ssp.mobile.ads;

import android.content.Context;
import android.os.Handler;
import android.widget.RelativeLayout;
import com.baidu.ssp.mobile.log.Logger;
import com.baidu.ssp.mobile.log.SafeWebView;

public class AdBannerView extends RelativeLayout {
    SafeWebView webView;
    protected String appId;
    protected String placementId;
    private AdRequester requester = new AdRequester();
    Context context;
    public AdListener listener = new BannerNoopListener(this);

    Handler handler;
    private boolean laidOut = false;

    public AdBannerView(Context context, String appId, String placementId) {
        super(context);

        this.appId = appId;
        this.placementId = placementId;
        // The Handler binds to the constructing thread's Looper, so results posted by the load
        // thread run on the thread that built the view, normally the UI thread.
        this.handler = new Handler();
        // Only the application context is kept; the WebView, resources and ad request all use it.
        this.context = context.getApplicationContext();
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    void loadAd(AdRequester requester, int adWidth, int adHeight) {
        BannerLoadThread thread = new BannerLoadThread(this, requester, adWidth, adHeight);
        thread.start();
    }

    public void loadHtml(String html) {
        webView = new SafeWebView(this.context, true, false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        // The client captures the listener at this moment, so a listener set later through
        // setAdListener is not seen by this WebView.
        webView.setWebViewClient(new AdWebViewClient(this.context, this.listener));

        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);

        // Removing every child first means each successful load leaves exactly one WebView in the
        // banner.
        removeAllViews();
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        webView.setLayoutParams(layoutParams);
        addView(webView);
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);

        Logger.debug("InnerBanner.onLayout", changed, l, t, r, b);

        // Request the ad once, sized in dp to the first laid-out bounds
        if (!laidOut && changed) {
            // Setting the flag before requesting keeps later layout passes, even ones with new
            // bounds, from starting another load.
            laidOut = true;

            float density = this.context.getResources().getDisplayMetrics().density;
            // Example: bounds 1080 px wide and 150 px tall at density 3.0 give a 360 x 50 dp
            // request; the int cast truncates any fractional dp.
            int adWidth = (int) ((r - l) / density);
            int adHeight = (int) ((b - t) / density);
            this.loadAd(this.requester, adWidth, adHeight);
        }
    }
}
