/*
 * Walks from the main menu to settings and then to the about screen, and waits for the logo view
 * there to hold a bitmap. The code generator leaves light modules transparent, so only a dark
 * module reads as black. The pixel at (0, 0) must therefore be a dark module of the drawn code.
 */
package com.dormevio.zhiyue.android.view.activity;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;

public class AboutTest extends AppScreenTestBase {

	@Test
	public void aboutShowsTheAppsQrCode() throws Exception {
		main.findViewById(R.id.menu_btn_setting).performClick();
		SettingActivity settings = next(main);
		// The header's right button on the settings screen opens the about screen.
		settings.findViewById(R.id.btn_header_right_0).performClick();
		AboutActivity about = next(settings);
		ImageView qr = (ImageView) about.findViewById(R.id.logo);
		waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.BLACK, ((BitmapDrawable) qr.getDrawable()).getBitmap().getPixel(0, 0));
	}
}
