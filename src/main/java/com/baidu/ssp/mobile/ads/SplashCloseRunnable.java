/*
 * Posted by SplashTimeoutTask when the display timer fires; it calls the splash listener's onClose
 * on the handler's thread.
 */
package com.baidu.ssp.mobile.ads;

class SplashCloseRunnable implements Runnable {
    final SplashTimeoutTask timeoutTask;

    SplashCloseRunnable(SplashTimeoutTask timeoutTask) {
        this.timeoutTask = timeoutTask;
    }

    @Override
    public void run() {
        timeoutTask.splash.listener.onClose();
    }
}
