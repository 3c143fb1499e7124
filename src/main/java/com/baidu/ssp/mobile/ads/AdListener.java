package com.baidu.ssp.mobile.ads;

/**
 * Callbacks for ad clicks, load failures with a reason, successful loads and closes.
 */
public interface AdListener {
  public void onClickAd();
  public void onFailedReceiveAd(String reason);
  public void onReceiveAd();
  public void onClose();
}
