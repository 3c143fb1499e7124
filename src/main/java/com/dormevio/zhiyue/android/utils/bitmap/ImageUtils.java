/*
 * Bitmap and image-layout helpers that work on Android views and bitmaps and use ZXing for QR
 * codes. They turn a drawable resource into a bitmap, render a QR code into an opaque-black on
 * transparent bitmap, set margins that place a scaled bitmap within an area, and clamp a draw
 * width to the screen. The fixRect and fixWidth helpers fill an ImageDrawInfo with a load size and
 * a display size for fitting an image into a fixed frame. The layout-param overloads delegate to
 * the plain fixRect calculation and then copy its sizes into the given layout params.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.MultiFormatWriter;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;

/**
 * 图片工具类
 * */
public class ImageUtils {

	/**
	 * Returns null when the resource is not a BitmapDrawable, such as a shape drawable; otherwise
	 * it returns the drawable's own bitmap.
	 */
	public static Bitmap getResIcon(Resources res, int resId) {
		Drawable d = res.getDrawable(resId);
		Bitmap bitmap = null;
		if (d instanceof BitmapDrawable) {
			BitmapDrawable bd = (BitmapDrawable) d;
			bitmap = bd.getBitmap();
		}
		return bitmap;
	}

	public static Bitmap create2DCode(String url, int width, int height)
			throws WriterException {
		// 生成二维矩阵,编码时指定大小,避免生成图片大小不一致
		BitMatrix matrix = new MultiFormatWriter().encode(url,
				BarcodeFormat.QR_CODE, width, height);
		// The bitmap takes its size from the matrix and not from the arguments.
		int width1 = matrix.getWidth();
		int height1 = matrix.getHeight();
		// 二维矩阵转为一维像素数据,也就是一直横着排了
		int[] pixels = new int[width1 * height1];
		for (int y = 0; y < height1; y++) {
			for (int x = 0; x < width1; x++) {
				if (matrix.get(x, y)) {
					// Set modules become opaque black; every other entry keeps the array's default
					// 0, which is fully transparent.
					pixels[y * width1 + x] = 0xff000000;
				}
			}
		}

		Bitmap bitmap = Bitmap.createBitmap(width1, height1,
				Bitmap.Config.ARGB_8888);
		// 通过像素数组生成bitmap
		bitmap.setPixels(pixels, 0, width1, 0, 0, width1, height1);
		return bitmap;
	}

	/**
	 * 根据区域大小定取图占的位置
	 * 
	 * @param reqWidth
	 * @param reqHeight
	 * @param backGround
	 */
	public static void setLayoutParamsForCropHead(
			RelativeLayout.LayoutParams layoutParams, int reqWidth,
			int reqHeight, Bitmap backGround) {
		// A zero bitmap side falls back to a ratio of 1. When the width ratio wins, the scaled
		// image is taller than the area and a negative top margin keeps only its bottom part: a
		// 200x100 area with a 100x100 bitmap gives ratio 2, height 200 and top margin -100.
		// Otherwise the scaled image is shorter and is centred: a 100x200 area with the same
		// bitmap gives height 100 and margins of 50 above and below.
		float wratio, hratio;
		if (backGround.getWidth() == 0) {
			wratio = 1.0f;
		} else {
			wratio = (float) reqWidth / (float) backGround.getWidth();
		}

		if (backGround.getHeight() == 0) {
			hratio = 1.0f;
		} else {
			hratio = (float) reqHeight / (float) backGround.getHeight();
		}
		if (wratio >= hratio) {
			int top = (int) (reqHeight - backGround.getHeight() * wratio);
			layoutParams.setMargins(0, top, 0, 0);
		} else {
			int margin = (int) (backGround.getHeight() * wratio);
			int top = (reqHeight - margin) / 2;
			int bottom = (reqHeight - margin) / 2;
			layoutParams.setMargins(0, top, 0, bottom);
		}
	}

	/**
	 * 根据区域大小定取图占的位置
	 * 
	 * @param reqWidth
	 * @param reqHeight
	 * @param backGround
	 */
	public static void setLayoutParamsForCropHead(
			LinearLayout.LayoutParams layoutParams, int reqWidth, int reqHeight,
			Bitmap backGround) {
		// Same placement as the RelativeLayout version but without the zero check, so a zero side
		// gives an infinite float ratio instead of falling back to 1.
		float wratio = (float) reqWidth / (float) backGround.getWidth();
		float hratio = (float) reqHeight / (float) backGround.getHeight();
		if (wratio >= hratio) {
			int top = (int) (reqHeight - backGround.getHeight() * wratio);
			layoutParams.setMargins(0, top, 0, 0);
		} else {
			int margin = (int) (backGround.getHeight() * wratio);
			int top = (reqHeight - margin) / 2;
			int bottom = (reqHeight - margin) / 2;
			layoutParams.setMargins(0, top, 0, bottom);
		}
	}

	/**
	 * Copies the whole stream in 1 KB chunks and closes both streams once the copy ends.
	 */
	private static byte[] readStream(InputStream inStream) throws Exception {
		ByteArrayOutputStream outStream = new ByteArrayOutputStream();
		byte[] buffer = new byte[1024];
		int len = -1;
		while ((len = inStream.read(buffer)) != -1) {
			outStream.write(buffer, 0, len);
		}
		outStream.close();
		inStream.close();
		return outStream.toByteArray();
	}

	/**
	 * Keeps the width between a quarter of the screen and the full screen: on a 1080 screen 100
	 * becomes 270, 2000 becomes 1080 and 500 stays 500.
	 */
	public static int getImageDrawWidth(int screenWidth, int imageWidth) {
		int minLimitWidth = screenWidth / 4;
		if (imageWidth < minLimitWidth) {
			imageWidth = minLimitWidth;
		} else if (imageWidth > screenWidth) {
			imageWidth = screenWidth;
		}
		return imageWidth;
	}

	/**
	 * 图片的绘制信息：载入尺寸与显示尺寸
	 * **/
	public static class ImageDrawInfo {
		/**
		 * The load size is set only on the side that matches the frame exactly and is left at 0 on
		 * the other side.
		 */
		public int imageFetcherWidth;
		public int imageFetcherHeight;
		/**
		 * The display size, which can exceed the frame on one side when the image is to be
		 * cropped.
		 */
		public int imageWidth;
		public int imageHeight;

	}

	/**
	 * 返回图片的最佳绘制信息，四边可能被裁剪
	 * 
	 * @param imageWidth
	 *            ：原图宽
	 * @param imageHeight
	 *            ：原图高
	 * @param fixedWidth
	 *            : 固定绘制宽度
	 * @param fixedHeight
	 *            : 固定绘制高度
	 * **/
	public static ImageDrawInfo fixRectOptimizeDrawInfoForStart(int imageWidth,
			int imageHeight, int fixedWidth, int fixedHeight) {
		ImageDrawInfo imageDrawInfo = new ImageDrawInfo();
		int fetcherWidth = 0;
		int fetcherHeight = 0;
		int destImageWidth;
		// First tries scaling the image to the frame's width.
		int destImageHeight = (int) (imageHeight * ((float) fixedWidth
				/ imageWidth));
		// A 200x400 image in a 100x100 frame scales to 100x200, taller than the frame, so the
		// width is fixed and the top and bottom overflow. A 400x200 image scales to 100x50, too
		// short, so it is rescaled to the frame's height, 200x100, and the left and right
		// overflow. Only when both scaled sizes fall short of the frame is the image stretched to
		// exactly the frame.
		if (destImageHeight < fixedHeight) {
			destImageWidth = (int) (imageWidth * ((float) fixedHeight
					/ imageHeight));
			if (destImageWidth < fixedWidth) {
				// 正常behaviour
				destImageWidth = fixedWidth;
				destImageHeight = fixedHeight;
			} else {
				// 裁剪左右两边
				fetcherHeight = fixedHeight;
				destImageHeight = fixedHeight;
			}
		} else {
			// 裁剪上下
			fetcherWidth = fixedWidth;
			destImageWidth = fixedWidth;
		}
		imageDrawInfo.imageFetcherWidth = fetcherWidth;
		imageDrawInfo.imageFetcherHeight = fetcherHeight;
		imageDrawInfo.imageWidth = destImageWidth;
		imageDrawInfo.imageHeight = destImageHeight;
		return imageDrawInfo;
	}

	/**
	 * 使用 fixRect Optimize
	 * 
	 * @see {@link ImageUtils#fixRectOptimizeDrawInfoForStart(int, int, int, int)}
	 * **/
	public static ImageDrawInfo fixRectOptimizeDrawInfoForStart(
			ViewGroup.LayoutParams imgViewFrameLp, int imgFrameEdgeY,
			int imgFrameEdgeX, ViewGroup.LayoutParams imgViewLp, int imageWidth, int imageHeight,
			int fixedWidth, int fixedHeight) {
		ImageDrawInfo imageDrawInfo = fixRectOptimizeDrawInfoForStart(
				imageWidth, imageHeight, fixedWidth, fixedHeight);
		// The outer frame gets the fixed size plus the given edge sizes, while the inner image
		// view gets the computed display size, which may be larger than the frame on one side.
		imgViewFrameLp.height = fixedHeight + imgFrameEdgeY;
		imgViewFrameLp.width = fixedWidth + imgFrameEdgeX;
		imgViewLp.height = imageDrawInfo.imageHeight;
		imgViewLp.width = imageDrawInfo.imageWidth;

		return imageDrawInfo;
	}

	/**
	 * 使用 fixRect Optimize
	 * 
	 * @see {@link ImageUtils#fixRectOptimizeDrawInfoForStart(int, int, int, int)}
	 * **/
	public static ImageDrawInfo fixRectOptimizeDrawInfoForStart(
			ViewGroup.LayoutParams imgViewFrameLp, int imageWidth, int imageHeight, int fixedWidth,
			int fixedHeight) {
		ImageDrawInfo imageDrawInfo = fixRectOptimizeDrawInfoForStart(
				imageWidth, imageHeight, fixedWidth, fixedHeight);
		
		// With only one view, that view takes the display size, so it can be larger than the fixed
		// frame on one side.
		imgViewFrameLp.height = imageDrawInfo.imageHeight;
		imgViewFrameLp.width = imageDrawInfo.imageWidth;

		return imageDrawInfo;
	}
	
	/**
	 * 只吸收固定宽度，让高度根据原图适应
	 * 
	 * @param imageWidth
	 *            原图宽度
	 * @param imageHeight
	 *            原图高度
	 * @param fixedWidth
	 *            吸收的宽度
	 * */
	public static ImageDrawInfo fixWidthOptimizeDrawInfoForStart(int imageWidth,
			int imageHeight, int fixedWidth) {
		ImageDrawInfo imageDrawInfo = new ImageDrawInfo();
		// The height follows the original aspect ratio: an 800x600 image with fixed width 400
		// gives 400x300, with a load height of 0.
		float relWidth = (float) fixedWidth / imageWidth;
		int destImageHeight = (int) (imageHeight * relWidth);
		imageDrawInfo.imageHeight = destImageHeight;
		imageDrawInfo.imageWidth = fixedWidth;
		imageDrawInfo.imageFetcherWidth = fixedWidth;
		imageDrawInfo.imageFetcherHeight = 0;
		return imageDrawInfo;
	}

}
