/*
 * Loads local images for ImageWorker: processBitmap turns the query data into a path (a File's
 * absolute path, or String.valueOf of anything else), and decodeLocal decodes it downsampled
 * toward the requested size and then rotates it. The static helpers wrap BitmapFactory and
 * Bitmap.createBitmap so that an OutOfMemoryError is logged and becomes a null result.
 * getCroppedBitmap draws the centered square of a bitmap as a circle.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Shader;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.InputStream;

/**
 * 取本地图片：按需要的大小采样解码，可旋转；另有解码、旋转和裁圆的工具方法
 */
public class ImageResizer extends ImageWorker {

	private static final String TAG = "ImageResizer";

	@Override
	protected Bitmap processBitmap(ImageQuery query) {
		Object data = query.data;
		String path = data instanceof File ? ((File) data).getAbsolutePath() : String.valueOf(data);
		return decodeLocal(path, query.reqWidth, query.reqHeight, query.degree);
	}

	protected static Bitmap decodeLocal(String path, int reqWidth, int reqHeight, int degree) {
		Bitmap bitmap = decodeSampledBitmapFromFile(path, reqWidth, reqHeight);
		if (bitmap != null && degree != 0) {
			Bitmap rotated = rotateBitmap(bitmap, degree);
			// The source is recycled only when rotation produced a new bitmap; if rotation failed,
			// the unrotated bitmap is returned.
			if (rotated != null && rotated != bitmap) {
				bitmap.recycle();
				bitmap = rotated;
			}
		}
		return bitmap;
	}

	public static Bitmap decodeStream(InputStream in) {
		try {
			return BitmapFactory.decodeStream(in);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeStream out of memory");
			return null;
		}
	}

	public static Bitmap decodeResource(Resources res, int resId, BitmapFactory.Options options) {
		try {
			return BitmapFactory.decodeResource(res, resId, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeResource out of memory");
			return null;
		}
	}

	/**
	 * 只读图片的宽高
	 */
	public static BitmapFactory.Options decodeBitmapSizeFromFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		// With inJustDecodeBounds only the size fields of options are filled and no pixels are
		// allocated.
		BitmapFactory.decodeFile(path, options);
		return options;
	}

	/**
	 * 解码时按 2 的幂缩小，使结果不小于要求的宽高；宽高为 0 时按原图
	 */
	public static Bitmap decodeSampledBitmapFromFile(String path, int reqWidth, int reqHeight) {
		BitmapFactory.Options options = decodeBitmapSizeFromFile(path);
		options.inSampleSize = calculateInSampleSize(options, reqWidth, reqHeight);
		// The same options, now carrying the sample size, are reused for the real decode.
		options.inJustDecodeBounds = false;
		try {
			return BitmapFactory.decodeFile(path, options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decodeFile out of memory: " + path);
			return null;
		}
	}

	static int calculateInSampleSize(BitmapFactory.Options options, int reqWidth, int reqHeight) {
		int inSampleSize = 1;
		// A zero or negative requested size means no downsampling.
		if (reqWidth <= 0 || reqHeight <= 0) {
			return inSampleSize;
		}
		int width = options.outWidth;
		int height = options.outHeight;
		// Doubles while the next halving still meets the requested size in both directions; e.g.
		// 4000x3000 with 150x150 goes 2, 4, 8, 16 (250x187) and stops because 32 would give
		// 125x93.
		while (width / (inSampleSize * 2) >= reqWidth && height / (inSampleSize * 2) >= reqHeight) {
			inSampleSize *= 2;
		}
		return inSampleSize;
	}

	public static Bitmap rotateBitmap(Bitmap bitmap, int degree) {
		// Multiples of 360, including 0 and -360, return the same bitmap without a copy.
		if (bitmap == null || degree % 360 == 0) {
			return bitmap;
		}
		Matrix matrix = new Matrix();
		matrix.postRotate(degree);
		return createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
	}

	public static Bitmap createBitmap(Bitmap source, int x, int y, int width, int height, Matrix m, boolean filter) {
		try {
			return Bitmap.createBitmap(source, x, y, width, height, m, filter);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "createBitmap out of memory");
			return null;
		}
	}

	/**
	 * 裁成圆形（取中间的正方形）
	 */
	public static Bitmap getCroppedBitmap(Bitmap bitmap) {
		if (bitmap == null || bitmap.isRecycled()) {
			return null;
		}
		int size = Math.min(bitmap.getWidth(), bitmap.getHeight());
		try {
			Bitmap output = Bitmap.createBitmap(size, size, Bitmap.Config.ARGB_8888);
			Canvas canvas = new Canvas(output);
			Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
			BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
			Matrix matrix = new Matrix();
			// Shifts the shader so the centered square lands at the origin; for 300x200 the size
			// is 200 and the shift is (-50, 0).
			matrix.setTranslate(-(bitmap.getWidth() - size) / 2f, -(bitmap.getHeight() - size) / 2f);
			shader.setLocalMatrix(matrix);
			paint.setShader(shader);
			// Only the circle is painted, so the corners of the square output stay transparent.
			canvas.drawCircle(size / 2f, size / 2f, size / 2f, paint);
			return output;
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "getCroppedBitmap out of memory");
			return null;
		}
	}
}
