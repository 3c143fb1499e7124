/*
 * Whole-file helpers for UTF-8 text, JPEG bitmaps, copying, recursive deletion and recursive size,
 * built on IOUtils. Every stream these helpers open is closed in a finally block, with close
 * errors ignored. Read, write and delete failures reach the caller as IOException.
 */
package com.dormevio.zhiyue.android.utils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * 文件读写。注意 writeStringToFile 的参数顺序是 (数据, 文件)
 */
public class FileUtils {

	private static final int JPEG_QUALITY = 90;

	public static String readFileToString(File file) throws IOException {
		InputStream in = new FileInputStream(file);
		try {
			return IOUtils.toString(in, "UTF-8");
		} finally {
			IOUtils.closeQuietly(in);
		}
	}

	public static void writeStringToFile(String data, File file) throws IOException {
		File parent = file.getParentFile();
		// Missing parent directories are created first, so a file in a new folder can be opened.
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		OutputStream out = new FileOutputStream(file);
		try {
			out.write(data.getBytes("UTF-8"));
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static void writeBitmapToFile(Bitmap bitmap, File file) throws IOException {
		writeBitmapToFile(bitmap, file, JPEG_QUALITY);
	}

	public static void writeBitmapToFile(Bitmap bitmap, File file, int quality) throws IOException {
		OutputStream out = new FileOutputStream(file);
		try {
			// compress signals failure by returning false, which is turned into an IOException
			// naming the file.
			if (!bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out)) {
				throw new IOException("compress bitmap to " + file.getName() + " failed");
			}
		} finally {
			IOUtils.closeQuietly(out);
		}
	}

	public static void copyFile(File src, File dest) throws IOException {
		// The input is opened outside the try, so if that fails there is nothing to close. A
		// failed output open still closes the input.
		InputStream in = new FileInputStream(src);
		OutputStream out = null;
		try {
			out = new FileOutputStream(dest);
			IOUtils.copy(in, out);
		} finally {
			IOUtils.closeQuietly(in);
			IOUtils.closeQuietly(out);
		}
	}

	public static void deleteFile(File file) throws IOException {
		// A file that does not exist counts as already deleted.
		if (file.exists() && !file.delete()) {
			throw new IOException("can not delete " + file.getAbsolutePath());
		}
	}

	public static void deleteDirectory(File dir) throws IOException {
		if (dir == null || !dir.exists())
			return;
		File[] files = dir.listFiles();
		if (files != null) {
			// Children are removed depth first before the directory itself, because delete fails
			// on a non-empty directory. The first failure aborts the rest.
			for (File f : files) {
				if (f.isDirectory()) {
					deleteDirectory(f);
				} else {
					deleteFile(f);
				}
			}
		}
		deleteFile(dir);
	}

	/** 文件或目录（含子目录）的总字节数 */
	public static long getLength(File file) {
		if (file == null || !file.exists())
			return 0;
		// A plain file returns its own length. A directory sums its children recursively, and an
		// unlistable directory counts as 0.
		if (!file.isDirectory())
			return file.length();
		long length = 0;
		File[] files = file.listFiles();
		if (files != null) {
			for (File f : files) {
				length += getLength(f);
			}
		}
		return length;
	}
}
