/*
 * Timer task that ends the splash display. It runs on the Timer's own thread, so it posts
 * SplashCloseRunnable to the handler instead of calling onClose directly.
 */
package com.baidu.ssp.mobile.ads;

import com.baidu.ssp.mobile.log.Logger;
import java.util.TimerTask;

class SplashTimeoutTask extends TimerTask {
    final SplashAd splash;

    SplashTimeoutTask(SplashAd splash) {
        this.splash = splash;
    }

    @Override
    public void run() {
        Logger.debug("开屏展示结束");
        splash.handler.post(new SplashCloseRunnable(this));
    }
}
