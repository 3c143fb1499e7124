/*
 * Banner ad callbacks where onClose defaults to doing nothing, so implementers can skip it.
 */
package com.baidu.ssp.mobile;

import com.baidu.ssp.mobile.ads.AdListener;

/**
 * 横幅广告的回调: 横幅没有关闭按钮, 不需要 onClose
 */
public interface AdBaiduListener extends AdListener {

    @Override
    default void onClose() {
    }
}
