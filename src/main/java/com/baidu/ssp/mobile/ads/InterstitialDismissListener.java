/*
 * Runs whenever the interstitial's dialog is dismissed, for any reason, and forwards this as
 * onClose to the current listener.
 */
package com.baidu.ssp.mobile.ads;

import android.content.DialogInterface;

class InterstitialDismissListener implements DialogInterface.OnDismissListener {
    final InterstitialAd interstitial;

    InterstitialDismissListener(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onDismiss(DialogInterface dialog) {
        this.interstitial.listener.onClose();
    }
}
