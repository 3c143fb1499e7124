/*
 * Pairs an in-memory LRU of bitmaps, sized in kilobytes, with a disk directory where each URL maps
 * to a file named by its MD5. Callers choose the memory keys themselves. Disk lookups only compute
 * a path and create the directory.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;
import android.util.LruCache;

import java.io.File;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

/**
 * 图片缓存：内存里按键存最近用过的图片，磁盘上每个网址对应一个文件
 */
public class ImageCache {

	public static class ImageCacheParams {
		public final File diskCacheDir;
		public int memCacheSizeKb;

		public ImageCacheParams(File diskCacheDir) {
			this.diskCacheDir = diskCacheDir;
			// The limit is one eighth of the heap in KB: a 64 MB heap gives 65536 / 8 = 8192 KB.
			this.memCacheSizeKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		}
	}

	final ImageCacheParams params;
	final LruCache<String, Bitmap> memoryCache;

	public ImageCache(ImageCacheParams params) {
		this.params = params;
		this.memoryCache = new LruCache<String, Bitmap>(params.memCacheSizeKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				// Measured in KB to match the unit of the limit, and at least 1 so small bitmaps
				// still count against it.
				return Math.max(1, bitmap.getByteCount() / 1024);
			}
		};
	}

	public ImageCacheParams getParams() {
		return params;
	}

	public Bitmap getBitmapFromMemCache(String key) {
		Bitmap bitmap = memoryCache.get(key);
		// A bitmap recycled elsewhere is dropped and reported as a miss, so callers never get a
		// recycled bitmap.
		if (bitmap != null && bitmap.isRecycled()) {
			memoryCache.remove(key);
			return null;
		}
		return bitmap;
	}

	public void addBitmapToCache(String key, Bitmap bitmap) {
		if (key != null && bitmap != null) {
			memoryCache.put(key, bitmap);
		}
	}

	public void clearMemory() {
		memoryCache.evictAll();
	}

	/**
	 * 网址对应的磁盘文件
	 */
	public File getCacheFile(String url) {
		File dir = params.diskCacheDir;
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return new File(dir, hashKeyForDisk(url) + ".jpg");
	}

	public static File getDiskCacheDir(Context context, String uniqueName) {
		File cacheDir = null;
		// getExternalCacheDir can return null even when storage is mounted, so the internal cache
		// directory is the fallback.
		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
			cacheDir = context.getExternalCacheDir();
		}
		if (cacheDir == null) {
			cacheDir = context.getCacheDir();
		}
		File dir = new File(cacheDir, uniqueName);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}

	/**
	 * 网址的 MD5，用作文件名
	 */
	public static String hashKeyForDisk(String key) {
		try {
			MessageDigest digest = MessageDigest.getInstance("MD5");
			byte[] bytes = digest.digest(key.getBytes());
			StringBuilder sb = new StringBuilder();
			for (byte b : bytes) {
				String hex = Integer.toHexString(0xFF & b);
				// Pads single-digit bytes, so 0x0A becomes "0a" and the MD5 name is 32 hex
				// characters.
				if (hex.length() == 1) {
					sb.append('0');
				}
				sb.append(hex);
			}
			return sb.toString();
		} catch (NoSuchAlgorithmException e) {
			return String.valueOf(key.hashCode());
		}
	}
}
