/*
 * Callbacks that end one native ad load: a failure reason, or the parsed response.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.nativead.AdBaiduNativeResponse;

public interface NativeAdListener {
  public void onFailedReceiveAd(String reason);
  public void onReceiveAd(AdBaiduNativeResponse response);
}
