/*
 * Turns URLs that the ad HTML loads or navigates to into listener callbacks, but only those that
 * start with a fixed bridge prefix. handleAdUrl reads the action and url query parameters. The
 * load and error actions fire onReceiveAd or onFailedReceiveAd at most once per client. The
 * landingPage, download and telephone actions fire onClickAd and open the url. Every top-level
 * navigation is swallowed, so the WebView stays on the ad page.
 */
package com.baidu.ssp.mobile.ads;

import android.content.Context;
import android.net.Uri;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.baidu.ssp.mobile.log.ImageUtils;
import com.baidu.ssp.mobile.log.Logger;

public class AdWebViewClient extends WebViewClient {

    AdListener listener;
    Context context;
    /**
     * These are two independent latches, so one load callback and one error callback can each fire
     * once per client instance.
     */
    boolean loaded = false;
    boolean errored = false;

    public AdWebViewClient(Context context, AdListener listener) {
        this.listener = listener;
        this.context = context;
    }

    private void handleAdUrl(String query) {

        try {
            Uri uri = Uri.parse(query);
            String action = uri.getQueryParameter("action");
            String url = uri.getQueryParameter("url");
            // A missing action parameter leaves action null, so this call throws and the catch
            // below only logs it; a malformed bridge URL produces no callback. Example: a first
            // URL with action=load fires onReceiveAd, and a repeat fires nothing.
            if (action.equals("load")){
                if ( !loaded) {
                    loaded = true;
                    listener.onReceiveAd();
                }

            } else if (action.equals("error")){
                if ( !errored) {
                    errored = true;
                    listener.onFailedReceiveAd("img error");
                }

            } else if (action.equals("landingPage") ||
                       action.equals("download") ||
                       action.equals("telephone")){
                this.listener.onClickAd();
                ImageUtils.openUrl(this.context, url);
            }
        } catch(Exception e){
            Logger.info("loadSSPHost exception", e);
        }
    }

    @Override
    public void onLoadResource(WebView view, String url) {
        Logger.debug(new Object[] { "DirectWebViewClient-->onLoadResource", url });

        // Resource requests from the ad page, such as images, are also treated as bridge calls
        // when they match the prefix; all other URLs get the default handling.
        if (url.startsWith("baidumssp://mssp.baidu.com")) {
            handleAdUrl(url);
        } else {
            super.onLoadResource(view, url);
        }
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
        Logger.debug(new Object[] { "DirectWebViewClient-->onReceivedError", failingUrl });
        super.onReceivedError(view, errorCode, description, failingUrl);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug(new Object[] { "DirectWebViewClient-->shouldOverrideUrlLoading", url });

        if (url.startsWith("baidumssp://mssp.baidu.com")) {
            handleAdUrl(url);
        }

        // Returning true for every URL stops the WebView from loading it, so links that don't
        // match the prefix are ignored entirely.
        return true;
    }

}
