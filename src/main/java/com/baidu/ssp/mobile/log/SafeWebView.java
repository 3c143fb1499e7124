package com.baidu.ssp.mobile.log;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * 广告用的 WebView: 移除系统注入的 Java 接口, 不允许访问本地文件
 */
public class SafeWebView extends WebView {

    public SafeWebView(Context context, boolean javaScriptEnabled, boolean fileAccessEnabled) {
        super(context);

        // Interfaces older WebViews add on their own, reachable from any page's script
        removeJavascriptInterface("searchBoxJavaBridge_");
        removeJavascriptInterface("accessibility");
        removeJavascriptInterface("accessibilityTraversal");

        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(javaScriptEnabled);
        settings.setAllowFileAccess(fileAccessEnabled);
        settings.setSavePassword(false);
    }
}
