/*
 * Extends the resizer so that remote URLs are first downloaded into the disk cache and then
 * decoded from that file at the requested size and rotation. Other data goes to the parent's
 * handling. Each download writes to a temp file for its thread, which is renamed into place only
 * when it is complete and non-empty.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.graphics.Bitmap;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.BufferedInputStream;
import java.io.Closeable;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 取网络图片：先下载到磁盘缓存，再按大小解码
 */
public class ImageFetcher extends ImageResizer {

	private static final String TAG = "ImageFetcher";
	static final int TIMEOUT = 15 * 1000;

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		Object data = query.data;
		if (data instanceof String && isRemote((String) data)) {
			// A failed download gives null rather than falling back to the parent.
			File file = downloadToCache((String) data);
			return file == null ? null : decodeLocal(file.getAbsolutePath(), query.reqWidth, query.reqHeight,
					query.degree);
		}
		return super.processBitmap(query);
	}

	protected static boolean isRemote(String url) {
		return url.startsWith("http://") || url.startsWith("https://");
	}

	/**
	 * 下载到缓存文件，已下载过的直接返回
	 */
	protected File downloadToCache(String url) {
		File file = imageCache.getCacheFile(url);
		if (file.exists() && file.length() > 0) {
			return file;
		}
		// 每个下载线程写自己的临时文件：同一张图同时被取两次时，互不截断，改名后都拿到完整的文件
		File temp = new File(file.getAbsolutePath() + "." + Thread.currentThread().getId() + ".tmp");
		HttpURLConnection connection = null;
		InputStream in = null;
		OutputStream out = null;
		try {
			connection = (HttpURLConnection) new URL(url).openConnection();
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
				// A non-200 response returns null; the finally block still disconnects and deletes
				// any temp file.
				return null;
			}
			in = new BufferedInputStream(connection.getInputStream());
			out = new FileOutputStream(temp);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.close();
			// Closed here so the data is flushed before the length check and the rename, and set
			// to null so the finally block does not close it again.
			out = null;
			if (temp.length() > 0 && temp.renameTo(file)) {
				return file;
			}
		} catch (IOException e) {
			Log.e(TAG, "download " + url, e);
		} finally {
			close(in);
			close(out);
			if (connection != null) {
				connection.disconnect();
			}
			// After a successful rename the temp path no longer exists; after any failure this
			// removes the partial file.
			temp.delete();
		}
		return null;
	}

	private static void close(Closeable c) {
		if (c != null) {
			try {
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
