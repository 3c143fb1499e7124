/*
 * Runnable that tells the native ad's listener, reached through the load thread, that loading
 * failed with "inner error".
 */
package com.baidu.ssp.mobile.ads;

class NativeErrorRunnable implements Runnable {
    final NativeLoadThread loadThread;

    NativeErrorRunnable(NativeLoadThread loadThread) {
        this.loadThread = loadThread;
    }

    @Override
    public void run() {
        this.loadThread.nativeAd.listener.onFailedReceiveAd("inner error");
    }
}
