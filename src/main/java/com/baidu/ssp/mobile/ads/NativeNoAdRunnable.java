/*
 * Runnable that reports "no ad" to the listener of the native ad held by the load thread.
 */
package com.baidu.ssp.mobile.ads;

class NativeNoAdRunnable implements Runnable {
    final NativeLoadThread loadThread;

    NativeNoAdRunnable(NativeLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        this.loadThread.nativeAd.listener.onFailedReceiveAd("no ad");
    }
}
