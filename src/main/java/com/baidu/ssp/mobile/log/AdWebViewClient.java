/*
 * Handles link navigation and certificate errors for ad content in a WebView. Every followed link
 * is reloaded into the same WebView through a guarded loadUrl, and any SSL error cancels the load.
 */
package com.baidu.ssp.mobile.log;

import android.net.http.SslError;
import android.webkit.SslErrorHandler;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AdWebViewClient extends WebViewClient {
	
	private void loadUrlSafely(WebView webView, String url) {
        try {
            if(webView != null) {
                webView.loadUrl(url);
            }
        } catch (Exception e) {
            Logger.warn("MyWebViewClient:error in loadUrl");
        }
    }
	
	@Override
	public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
		   // Cancelling makes the WebView stop this load instead of proceeding past the
		   // certificate error.
		   handler.cancel(); // 拒绝无效证书
		   Logger.debug("AdContainer error & proceed!");
	}
	
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        Logger.debug("MyWebView shouldOverrideUrlLoading", url);
    	
        // Returning true tells the WebView that the host handled the URL, so the load happens only
        // in loadUrlSafely.
        loadUrlSafely(view, url);
        return true;
    }
    
}
