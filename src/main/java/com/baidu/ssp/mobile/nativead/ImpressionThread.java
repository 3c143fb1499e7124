/*
 * Background thread that sends one GET to an impression URL and logs the response code, or the
 * exception, at debug level.
 */
package com.baidu.ssp.mobile.nativead;

import com.baidu.ssp.mobile.log.Logger;
import java.net.HttpURLConnection;
import java.net.URL;

class ImpressionThread extends Thread {
    final String url;

    ImpressionThread(String url) {
        this.url = url;
    }

    public void run() {
        try {
            HttpURLConnection connection = (HttpURLConnection) new URL(this.url).openConnection();
            // getResponseCode sends the request; the body is never read.
            Logger.debug("recordImpression", this.url, connection.getResponseCode());
            connection.disconnect();
        } catch (Exception e) {
            Logger.debug("recordImpression Exception:", e);
        }
    }
}
