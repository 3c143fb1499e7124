/*
 * Draws a QR code for a coupon string with ImageUtils.create2DCode and decodes it again with
 * ZXing. The test passes only if the 200×200 bitmap encodes exactly the given text.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.graphics.Bitmap;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ImageUtilsTest {

	@Test
	public void qrCodeDrawnForACouponReadsBack() throws Exception {
		String code = "coupon:2001:7";
		Bitmap bitmap = ImageUtils.create2DCode(code, 200, 200);
		assertEquals(200, bitmap.getWidth());

		int[] pixels = new int[bitmap.getWidth() * bitmap.getHeight()];
		// Copies every ARGB pixel row by row. The stride equals the width, so pixels[y * width +
		// x] holds pixel (x, y).
		bitmap.getPixels(pixels, 0, bitmap.getWidth(), 0, 0, bitmap.getWidth(), bitmap.getHeight());
		for (int i = 0; i < pixels.length; i++) {
			// as shown on a white page: the code leaves the light modules transparent
			pixels[i] = pixels[i] == 0 ? 0xffffffff : pixels[i];
		}
		// RGBLuminanceSource turns the ARGB array into luminance and HybridBinarizer thresholds
		// it, so decode reads the replaced transparent pixels as light modules.
		RGBLuminanceSource source = new RGBLuminanceSource(bitmap.getWidth(), bitmap.getHeight(), pixels);
		String read = new MultiFormatReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
		assertEquals(code, read);
	}
}
