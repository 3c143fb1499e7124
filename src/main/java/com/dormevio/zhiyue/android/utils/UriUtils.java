/*
 * Two independent helpers. One queries the media content provider for an image's file path and
 * orientation. The other splits a URL query string into a map from names to decoded values.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;

import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.HashMap;

public class UriUtils {

	/**
	 * 媒体库里一张图片的路径和方向
	 */
	public static class ImageInfo {
		final String path;
		final int orientation;

		public ImageInfo(String path, int orientation) {
			this.path = path;
			this.orientation = orientation;
		}

		public String getPath() {
			return path;
		}

		public int getOrientation() {
			return orientation;
		}
	}

	public static ImageInfo getImageInfo(Activity activity, Uri uri) {
		String[] projection = { MediaStore.Images.Media.DATA, MediaStore.Images.Media.ORIENTATION };
		Cursor cursor = activity.getContentResolver().query(uri, projection, null, null, null);
		// A null cursor, an empty result, or a null path all give null.
		if (cursor == null)
			return null;
		try {
			if (!cursor.moveToFirst())
				return null;
			String path = cursor.getString(cursor.getColumnIndexOrThrow(MediaStore.Images.Media.DATA));
			int orientationIndex = cursor.getColumnIndex(MediaStore.Images.Media.ORIENTATION);
			// The orientation column is optional; when the provider lacks it, the orientation is
			// 0.
			int orientation = orientationIndex >= 0 ? cursor.getInt(orientationIndex) : 0;
			return path == null ? null : new ImageInfo(path, orientation);
		} finally {
			cursor.close();
		}
	}

	/**
	 * 把 a=1&b=2 形式的参数拆成表
	 */
	public static HashMap<String, String> getUrlParamMap(String query) {
		HashMap<String, String> map = new HashMap<String, String>();
		if (StringUtils.isBlank(query))
			return map;
		for (String pair : query.split("&")) {
			int index = pair.indexOf('=');
			// "a=1&b&c=x%20y" gives a="1", b="", c="x y". A later duplicate name overwrites the
			// earlier value.
			String name = index >= 0 ? pair.substring(0, index) : pair;
			String value = index >= 0 ? pair.substring(index + 1) : "";
			try {
				// A value that fails to decode, such as a lone "%", is kept in its raw form.
				value = URLDecoder.decode(value, "UTF-8");
			} catch (UnsupportedEncodingException e) {
			} catch (IllegalArgumentException e) {
			}
			map.put(name, value);
		}
		return map;
	}
}
