/*
 * Fetches and shows an interstitial ad. The constructor sizes the ad in pixels from the screen.
 * load clears ready and starts an InterstitialLoadThread, which stores the HTML in adCode, sets
 * ready and posts callbacks through the handler. After that, show builds a translucent dialog with
 * the ad WebView centred and a close button at its top right, while showInParent adds only the
 * WebView to a caller's ViewGroup. Both methods return silently while ready is false. Dismissing
 * the dialog reaches the listener's onClose through InterstitialDismissListener.
 */
package com.baidu.ssp.mobile.ads;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.util.TypedValue;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import com.baidu.ssp.mobile.log.ImageUtils;
import com.baidu.ssp.mobile.log.Logger;
import com.baidu.ssp.mobile.log.SafeWebView;

public class InterstitialAd {
    SafeWebView webView;
    protected String appId;
    protected String placementId;
    private AdRequester requester = new AdRequester();
    Context context;
    public AdListener listener = new InterstitialNoopListener(this);
    /**
     * These sizes are in pixels and are sent to the request unconverted, unlike the banner's dp
     * sizes. The constructor always replaces the 300 and 250 defaults.
     */
    int adWidth = 300;
    int adHeight = 250;
    String adCode = "";
    Handler handler;
    /**
     * Gates show and showInParent: load resets it, and the load thread sets it only for a valid
     * adcode, before it posts the ready callback.
     */
    boolean ready = false;
    Dialog dialog;

    public InterstitialAd(Context context, String appId, String placementId) {
        this.appId = appId;
        this.placementId = placementId;
        this.handler = new Handler();
        this.context = context.getApplicationContext();
        int adShowWidth = this.context.getResources().getDisplayMetrics().widthPixels;
        int adShowHeight = this.context.getResources().getDisplayMetrics().heightPixels;
        // Landscape uses 580/640 of the screen height with a 6:5 width. Portrait, and a square
        // screen too, uses 580/640 of the width with a height of 5/6 of that width. Example: a
        // 1080 x 1920 screen gives width 1080*580/640 = 978 and height 978*5/6 = 815, since
        // integer division truncates each step.
        if (adShowWidth > adShowHeight) {
            this.adHeight = adShowHeight*580/640;
            this.adWidth = this.adHeight * 6/5;
        } else {
            this.adWidth = adShowWidth*580/640;
            this.adHeight = this.adWidth * 5/6;
        }
    }

    public void load() {
        // Clearing ready before the thread starts keeps show from displaying the previous ad while
        // the new one loads.
        this.ready = false;
        loadAd(this.requester, this.adWidth, this.adHeight);
    }

    public void show(Activity activity) {
        if (!ready) {
            Logger.debug("InnerInter--->showAd: isReady=false");
            return;
        }
        // Each call builds a new WebView from adCode, and show never clears ready, so the same
        // fetched ad can be shown again until the next load.
        loadHtml(adCode);

        // parent fills the dialog, and layout is the adWidth x adHeight ad box centred in it; the
        // box holds the full-size WebView and the close image pinned top-right.
        RelativeLayout parent = new RelativeLayout(this.context);
        RelativeLayout layout = new RelativeLayout(this.context);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(this.adWidth, this.adHeight);
        layoutParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        parent.addView(layout, layoutParams);
        LayoutParams lp2 = new LayoutParams(LayoutParams.MATCH_PARENT,LayoutParams.MATCH_PARENT);
        lp2.addRule(RelativeLayout.CENTER_IN_PARENT);

        ImageView close = new ImageView(this.context);
        Bitmap bitmap =ImageUtils.loadBitmap(InterstitialAd.class.getResource("/res/baidussp_close_ad.png"), false);
        // The close button is a 30 dp square converted to pixels, for example 90 px at density
        // 3.0.
        int pixelW = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 30, this.context.getResources().getDisplayMetrics());
        close.setBackgroundDrawable(new BitmapDrawable(bitmap));
        close.setOnClickListener(new InterstitialCloseListener(this));
        layout.addView(webView, lp2);
        LayoutParams lp1 = new LayoutParams(pixelW, pixelW);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        lp1.addRule(RelativeLayout.ALIGN_PARENT_TOP);

        layout.addView(close, lp1);
        // The dialog is built on the Activity because a dialog window needs an activity context,
        // not the stored application context. The translucent theme lets the activity show around
        // the centred box.
        dialog = new Dialog(activity, android.R.style.Theme_Translucent);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        dialog.setContentView(parent);
        // Any dismissal, whether by the close button or the back key, goes through this listener
        // to onClose.
        dialog.setOnDismissListener(new InterstitialDismissListener(this));
        dialog.show();
    }

    public void showInParent(ViewGroup parent) {
        if (!ready) {
            Logger.debug("InnerInter--->showAdInParent: isReady=false");
            return;
        }
        loadHtml(adCode);
        // This path adds only the WebView, with no dialog, close button or dismiss listener, so
        // onClose never fires and removing the view is left to the caller.
        parent.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.MATCH_PARENT));
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    void loadAd(AdRequester requester, int adWidth, int adHeight) {
        InterstitialLoadThread thread = new InterstitialLoadThread(this, requester, adWidth, adHeight);
        thread.start();
    }

    public void loadHtml(String html) {
        // Each call replaces webView with a new instance, and its client is bound to the listener
        // current at that moment.
        webView = new SafeWebView(this.context, true, false);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setWebViewClient(new AdWebViewClient(this.context, this.listener));
        webView.loadDataWithBaseURL(null, html, "text/html", "UTF-8", null);
    }
}
