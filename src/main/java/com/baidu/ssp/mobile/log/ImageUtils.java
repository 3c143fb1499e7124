/*
 * Helpers for ad views: open a URL in whatever app handles it, and download and decode an image,
 * both logging and swallowing errors.
 */
package com.baidu.ssp.mobile.log;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;

import java.io.InputStream;
import java.net.URL;
import java.net.URLConnection;

/**
 * 广告的图片与链接
 */
public final class ImageUtils {

    // Opens the ad's landing page, download or phone number with the app that handles it
    public static void openUrl(Context context, String url) {
        Logger.debug("ImageUtils.openUrl", url);
        try {
            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
            // Needed because the context may be the application rather than an Activity.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
            Logger.warn("openUrl error", e);
        }
    }

    /**
     * Returns null on any failure, and the stream is closed by try-with-resources. It blocks on
     * the network, so call it off the main thread.
     */
    public static Bitmap loadBitmap(URL url, boolean useCaches) {
        try {
            URLConnection connection = url.openConnection();
            connection.setUseCaches(useCaches);
            try (InputStream in = connection.getInputStream()) {
                return BitmapFactory.decodeStream(in);
            }
        } catch (Exception e) {
            Logger.warn("loadBitmap error", e);
            return null;
        }
    }
}
