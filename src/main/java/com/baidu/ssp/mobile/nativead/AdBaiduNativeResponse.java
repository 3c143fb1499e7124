/*
 * Holds one native ad's fields read from adConfig, reports its first impression on a background
 * ImpressionThread and opens its click URL.
 */
package com.baidu.ssp.mobile.nativead;

import android.text.TextUtils;
import android.view.View;
import com.baidu.ssp.mobile.log.ImageUtils;
import org.json.JSONObject;

/**
 * 原生广告的内容: 标题, 图片, 点击地址和展示统计地址
 */
public class AdBaiduNativeResponse {
    String title;
    String imageUrl;
    String clickUrl;
    String impressionUrl;
    boolean impressionRecorded = false;

    /**
     * Missing keys become empty strings, never null.
     */
    public AdBaiduNativeResponse(JSONObject adConfig) {
        this.title = adConfig.optString("title", "");
        this.imageUrl = adConfig.optString("imageUrl", "");
        this.clickUrl = adConfig.optString("clickUrl", "");
        this.impressionUrl = adConfig.optString("impressionUrl", "");
    }

    public String getTitle() {
        return title;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    // Reports the first showing of the ad to the ad server
    public void recordImpression(View view) {
        if (impressionRecorded || TextUtils.isEmpty(impressionUrl)) {
            return;
        }
        // Set before the thread starts, so a failed report isn't retried on later calls.
        impressionRecorded = true;
        new ImpressionThread(impressionUrl).start();
    }

    public void handleClick(View view) {
        // Uses the view only for its context.
        ImageUtils.openUrl(view.getContext(), clickUrl);
    }
}
