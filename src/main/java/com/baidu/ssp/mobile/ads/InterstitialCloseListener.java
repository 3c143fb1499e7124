/*
 * Close-button handler that dismisses the dialog built by show, which then fires onClose through
 * InterstitialDismissListener.
 */
package com.baidu.ssp.mobile.ads;

import android.view.View;

class InterstitialCloseListener implements View.OnClickListener {
    final InterstitialAd interstitial;

    InterstitialCloseListener(InterstitialAd interstitial) {
        this.interstitial = interstitial;
    }

    @Override
    public void onClick(View v) {
        interstitial.dialog.dismiss();
    }
}
