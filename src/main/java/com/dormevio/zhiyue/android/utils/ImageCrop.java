/*
 * Starts the activity registered for the crop action, asking for a fixed output size with the
 * aspect ratio set to the same numbers. One overload writes the JPEG to a destination Uri; the
 * other asks for the bitmap inline in the result. Either way, the result comes back through the
 * caller's onActivityResult under requestCode.
 */
package com.dormevio.zhiyue.android.utils;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;

/**
 * 调用系统的裁图界面，裁成 outputX x outputY
 */
public class ImageCrop {

	private static final String CROP_ACTION = "com.android.camera.action.CROP";

	/**
	 * 裁好的图存到 dest
	 */
	public static void cropImageUri(Activity activity, Uri src, Uri dest, int outputX, int outputY,
			int requestCode) {
		Intent intent = cropIntent(src, outputX, outputY);
		intent.putExtra(MediaStore.EXTRA_OUTPUT, dest);
		intent.putExtra("return-data", false);
		intent.putExtra("outputFormat", "JPEG");
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * 裁好的图以 Bitmap 放在返回结果的 "data" 里
	 */
	public static void cropImageUri(Activity activity, Uri src, int outputX, int outputY, int requestCode) {
		Intent intent = cropIntent(src, outputX, outputY);
		intent.putExtra("return-data", true);
		activity.startActivityForResult(intent, requestCode);
	}

	private static Intent cropIntent(Uri src, int outputX, int outputY) {
		Intent intent = new Intent(CROP_ACTION);
		intent.setDataAndType(src, "image/*");
		intent.putExtra("crop", "true");
		// The aspect values equal the output size, so 300 x 200 gives a 3:2 crop box.
		intent.putExtra("aspectX", outputX);
		intent.putExtra("aspectY", outputY);
		intent.putExtra("outputX", outputX);
		intent.putExtra("outputY", outputY);
		intent.putExtra("scale", true);
		return intent;
	}
}
