/*
 * Turns image ids, URLs and local paths into cache keys and data for the inherited loader, with
 * keys that keep different sizes or rotations apart. load2Local only downloads: it merges
 * concurrent requests for one URL and delivers the result on the main thread. Downloads go to the
 * app image directory through the inherited disk cache, which is where hasLocal and
 * getLocalFileName look.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 应用的图片加载：图片 id 按要的大小换成图片服务器的网址，也可直接给网址或本地文件；
 * 下载的图片存在应用的图片目录里，文件名与文章里引用的本地图片一致
 */
public class ZhiyueImageFetcher extends ImageFetcher {

	final Context context;
	final Map<String, List<Download2LocalCallback>> pendingDownloads = new HashMap<String, List<Download2LocalCallback>>();

	public ZhiyueImageFetcher(Context context, SystemManagers systemManagers) {
		this.context = context;
		this.imageCache = new ImageCache(new ImageCache.ImageCacheParams(systemManagers.getAppImageDir()));
	}

	public boolean loadImage(String imageId, int width, int height, ImageView imageView,
			ImageQuery.Callback callback) {
		return loadImage(imageId, width, height, imageView, null, callback);
	}

	public boolean loadImage(String imageId, int width, int height, ImageView imageView, Bitmap loadingBitmap,
			ImageQuery.Callback callback) {
		if (StringUtils.isBlank(imageId)) {
			return false;
		}
		// A leading slash means a local file path, loaded with rotation 0.
		if (imageId.startsWith("/")) {
			return loadLocalImage(imageId, width, height, 0, imageView, callback);
		}
		String url;
		if (isRemote(imageId)) {
			url = imageId;
		} else if (width > 0 && height > 0) {
			url = ZhiyueUrl.genImageUrl0(imageId, width, height);
		} else {
			url = ZhiyueUrl.genImageUrl0(imageId);
		}
		// The URL serves as both the memory key and the download source.
		return loadImage(url, url, width, height, 0, imageView, loadingBitmap, callback);
	}

	public boolean loadImageByUrl(String url, ImageView imageView, ImageQuery.Callback callback) {
		return loadImageByUrl(url, imageView, 0, 0, callback);
	}

	public boolean loadImageByUrl(String url, ImageView imageView, int width, int height,
			ImageQuery.Callback callback) {
		if (StringUtils.isBlank(url)) {
			return false;
		}
		// The size suffix keeps each size apart, so url + "#200x100" and url + "#0x0" are cached
		// as two bitmaps while both download from the bare URL.
		return loadImage(url + "#" + width + "x" + height, url, width, height, 0, imageView, null, callback);
	}

	public boolean loadLocalImage(String filename, int width, int height, int degree, ImageView imageView,
			ImageQuery.Callback callback) {
		if (StringUtils.isBlank(filename)) {
			return false;
		}
		String path = filename.startsWith("file://") ? filename.substring("file://".length()) : filename;
		return loadImage(path + "#" + width + "x" + height + "r" + degree, new File(path), width, height, degree,
				imageView, null, callback);
	}

	public boolean hasLocal(String url) {
		File file = imageCache.getCacheFile(url);
		return file.exists() && file.length() > 0;
	}

	public String getLocalFileName(String url) {
		return imageCache.getCacheFile(url).getAbsolutePath();
	}

	public void load2Local(String url) {
		load2Local(url, null);
	}

	/**
	 * 把图片下载到本地文件，下载完在主线程回调；同一网址同时只下载一次
	 */
	public void load2Local(final String url, Download2LocalCallback callback) {
		if (StringUtils.isBlank(url)) {
			return;
		}
		synchronized (pendingDownloads) {
			List<Download2LocalCallback> callbacks = pendingDownloads.get(url);
			// The URL is already downloading, so the callback joins the waiting list and no second
			// task is scheduled.
			if (callbacks != null) {
				if (callback != null) {
					callbacks.add(callback);
				}
				return;
			}
			callbacks = new ArrayList<Download2LocalCallback>();
			if (callback != null) {
				callbacks.add(callback);
			}
			// The entry is created even with no callback, which marks the URL as downloading.
			pendingDownloads.put(url, callbacks);
		}
		scopedTaskController.execute(new Runnable() {
			@Override
			public void run() {
				// A URL that is not remote is not downloaded and ends as a failure.
				final File file = isRemote(url) ? downloadToCache(url) : null;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						finishDownload(url, file != null);
					}
				});
			}
		});
	}

	public void cancelLoad2Local(String url, boolean success) {
		// Ends the request early with the given result; when the real download later finishes,
		// finishDownload finds no entry, so each callback runs only once.
		finishDownload(url, success);
	}

	public void cancelLoad2Local(Collection<String> urls, boolean success) {
		for (String url : urls) {
			cancelLoad2Local(url, success);
		}
	}

	private void finishDownload(String url, boolean success) {
		List<Download2LocalCallback> callbacks;
		synchronized (pendingDownloads) {
			// The list is removed under the lock but called outside it, and callbacks get the
			// cache file path even on failure.
			callbacks = pendingDownloads.remove(url);
		}
		if (callbacks == null) {
			return;
		}
		File file = imageCache.getCacheFile(url);
		for (Download2LocalCallback callback : callbacks) {
			callback.handle(success, url, file);
		}
	}
}
