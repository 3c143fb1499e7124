/*
 * Copies an already cached image file into the gallery directory that SystemManagers supplies,
 * naming it after the title plus ".jpg". It then broadcasts a media-scan intent so gallery apps
 * can list the file. Each outcome (missing source, failed copy, or success) is shown to the user
 * as a toast. The returned File is non-null only on success.
 */
package com.dormevio.zhiyue.android.system;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;

import java.io.Closeable;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 把已缓存的图片另存到应用的相册目录，并通知系统图库
 */
public class ImageSaveStorage {

	private static final String TAG = "ImageSaveStorage";

	final SystemManagers systemManagers;

	public ImageSaveStorage(SystemManagers systemManagers) {
		this.systemManagers = systemManagers;
	}

	public File save(Context context, String srcFilename, String title) {
		File src = new File(srcFilename);
		// A missing source means the download has not finished, so nothing is copied.
		if (!src.exists()) {
			Notice.notice(context, "图片还没有下载完成");
			return null;
		}
		// An existing file with the same title is overwritten, because FileOutputStream truncates
		// it.
		File dest = new File(systemManagers.getAppGalleryDir(), title + ".jpg");
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) > 0) {
				out.write(buffer, 0, len);
			}
		} catch (IOException e) {
			Log.e(TAG, "save image", e);
			Notice.notice(context, "保存失败");
			return null;
		} finally {
			close(in);
			close(out);
		}
		// The finally block has already closed both streams by this point, so the scanner sees the
		// complete file.
		context.sendBroadcast(new Intent(Intent.ACTION_MEDIA_SCANNER_SCAN_FILE,
				Uri.fromFile(dest)));
		Notice.notice(context, "已保存到 " + dest.getParent());
		return dest;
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
