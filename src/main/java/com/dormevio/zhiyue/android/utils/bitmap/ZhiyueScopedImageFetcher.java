/*
 * Wraps a ZhiyueImageFetcher for one screen or component: the constructor creates a
 * ScopedTaskController and registers it on the fetcher, and most loading, caching and
 * local-download calls are forwarded unchanged. The loadImage overloads that take no callback pass
 * the inner Callback, which adds a query to the queries set when the fetcher reports its creation
 * and removes it when its result is handled. setExitTasksEarly and cancelAll act only on that set,
 * setting the cancel flag of queries still pending. The cropped loaders pass their own callback,
 * which puts a cropped copy of the loaded bitmap into the view.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;

import java.util.Collection;
import java.util.HashSet;
import java.util.Iterator;

public class ZhiyueScopedImageFetcher {

    final ZhiyueImageFetcher zhiyueImageFetcher;
    final ScopedTaskController scopedTaskController;
    /**
     * Holds queries created through the tracking callback whose results have not been handled yet;
     * entries leave the set only in Callback.handle, never through cancelling.
     */
    HashSet<ImageWorker.ImageQuery> queries = new HashSet<>();

    public ZhiyueScopedImageFetcher(ZhiyueImageFetcher zhiyueImageFetcher) {
        this.zhiyueImageFetcher = zhiyueImageFetcher;
        scopedTaskController = new ScopedTaskController();
        this.zhiyueImageFetcher.setScopedTaskController(scopedTaskController);
    }

    public ImageCache.ImageCacheParams imageCacheParams() {
        return zhiyueImageFetcher.imageCacheParams();
    }

    /**
     * Sets the cancel flag of every query still being tracked.
     *
     * @param exitTasksEarly the cancel flag to set
     */
    public void setExitTasksEarly(boolean exitTasksEarly) {
        // Cancelling does not remove entries, so a later call with false clears the flag again on
        // any query whose result has not arrived yet.
        Iterator<ImageWorker.ImageQuery> iterator = queries.iterator();
        while (iterator.hasNext()) {
            ImageWorker.ImageQuery query = iterator.next();
            query.setCancel(exitTasksEarly);
        }
    }

    public void flushCache() {
        zhiyueImageFetcher.flushCache();
    }

    // Tracks queries from creation until their result is handled
    private class Callback extends ImageWorker.ImageQuery.Callback {
        @Override
        public void onCreateQuery(ImageWorker.ImageQuery query) {
            queries.add(query);
        }

        @Override
        public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
            queries.remove(query);
        }
    }

    /**
     * This is the tracking callback used by the loadImage overloads without a callback argument;
     * loads given an explicit callback, loadCroppedImage included, are not added to the queries
     * set.
     */
    Callback callback = new Callback();

    public boolean loadImageByUrl(String url, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
        return zhiyueImageFetcher.loadImageByUrl(url, imageView, callback);
    }

    public boolean loadImageByUrl(String url, int needWidth, int needHeight, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
        return zhiyueImageFetcher.loadImageByUrl(url, imageView, needWidth, needHeight, callback);
    }

    public boolean loadLocalImage(String filename, int needWidth, int needHeight, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
        // Delegates with a rotation degree of 0.
        return loadLocalImage(filename, needWidth, needHeight, 0, imageView, callback);
    }

    public boolean loadLocalImage(String filename, int needWidth, int needHeight, int degree, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
        return zhiyueImageFetcher.loadLocalImage(filename, needWidth, needHeight, degree, imageView, callback);
    }

    public void loadImageToLocal(String url) {
        zhiyueImageFetcher.load2Local(url);
    }

    public boolean hasLocalImage(String url) {
        return zhiyueImageFetcher.hasLocal(url);
    }

    public String getLocalFileName(String url) {
        return zhiyueImageFetcher.getLocalFileName(url);
    }

    public void loadImageToLocal(String url, ImageWorker.Download2LocalCallback callback) {
        zhiyueImageFetcher.load2Local(url, callback);
    }

    public void cancelLoad2Local(String url, boolean success) {
        zhiyueImageFetcher.cancelLoad2Local(url, success);
    }

    public void cancelAll() {
        // This affects only tracked queries; downloads started by loadImageToLocal are cancelled
        // separately through cancelLoad2Local.
        setExitTasksEarly(true);
    }

    public void cancelLoad2Local(Collection<String> urls, boolean success) {
        zhiyueImageFetcher.cancelLoad2Local(urls, success);
    }

    public boolean loadImage(String imageId, int width, int heigth, ImageView imageView) {
        return zhiyueImageFetcher.loadImage(imageId, width, heigth, imageView, callback);
    }

    public boolean loadImage(String imageId, int width, int heigth, ImageView imageView, Bitmap loadingBitmap) {
        return zhiyueImageFetcher.loadImage(imageId, width, heigth, imageView, loadingBitmap, callback);
    }

    public boolean loadImage(String imageId, int width, int heigth, ImageView imageView, ImageWorker.ImageQuery.Callback callback) {
        return zhiyueImageFetcher.loadImage(imageId, width, heigth, imageView, callback);
    }

    public void loadCroppedAppIcon(Context context, final ImageView imageView) {
        // Only a BitmapDrawable launcher icon is handled; any other drawable type, or one with a
        // null bitmap, leaves the view unchanged.
        Drawable drawable = context.getResources().getDrawable(
                R.drawable.ic_launcher);
        if (drawable instanceof BitmapDrawable) {
            Bitmap bitmap = ((BitmapDrawable) drawable).getBitmap();
            if (bitmap != null) {
                // Falls back to the uncropped icon when cropping returns null.
                Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                if (framedPhoto != null) {
                    imageView.setImageBitmap(framedPhoto);
                } else {
                    imageView.setImageBitmap(bitmap);
                }
            }
        }
    }

    public boolean loadCroppedAvatar(String imageId, int width, int heigth, ImageView imageView) {
        // The width and heigth arguments are not used; the avatar is always requested at 100 by
        // 100 pixels.
        return loadCroppedImage(imageId, 100, 100, imageView);
    }

    public boolean loadCroppedImage(String imageId, int width, int heigth, final ImageView imageView) {
        return loadImage(imageId, width, heigth, imageView, new ImageWorker.ImageQuery.Callback() {
            @Override
            public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
                // A null bitmap leaves the view as it is.
                if (bitmap != null) {
                    Bitmap framedPhoto = ImageResizer.getCroppedBitmap(bitmap);
                    if (framedPhoto != null) {
                        imageView.setImageBitmap(framedPhoto);
                        // The source is recycled only once the cropped copy is on screen; when
                        // cropping yields null, the source itself is shown on the other branch, so
                        // it is kept there.
                        bitmap.recycle();
                    } else {
                        imageView.setImageBitmap(bitmap);
                    }
                }
            }
        });
    }

    public boolean loadImage(final String imageId, ImageView imageView) {
        // Uses the view's measured size, which is 0 by 0 until the view has gone through a measure
        // pass.
        return loadImage(imageId, imageView.getMeasuredWidth(), imageView.getMeasuredHeight(), imageView);
    }
}
