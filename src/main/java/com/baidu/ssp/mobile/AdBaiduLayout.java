/*
 * Banner ad view that passes the Activity's package name and adId to AdBannerView, and in
 * onMeasure turns any height spec that isn't EXACTLY into an exact one taken from the width.
 */
package com.baidu.ssp.mobile;

import android.app.Activity;
import com.baidu.ssp.mobile.ads.AdBannerView;

/**
 * 横幅广告位: 以应用的包名向百度请求 adId 广告位的广告
 */
public class AdBaiduLayout extends AdBannerView {

    public AdBaiduLayout(Activity activity, String adId) {
        super(activity, activity.getPackageName(), adId);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Banner in the 640x100 shape unless its height is given
        if (MeasureSpec.getMode(heightMeasureSpec) != MeasureSpec.EXACTLY) {
            // Integer math: a width of 1080 gives 108000 / 640 = 168.
            int height = MeasureSpec.getSize(widthMeasureSpec) * 100 / 640;
            heightMeasureSpec = MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY);
        }
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
