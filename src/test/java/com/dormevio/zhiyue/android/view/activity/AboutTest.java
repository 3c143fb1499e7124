package com.dormevio.zhiyue.android.view.activity;

import static com.dormevio.zhiyue.android.Screens.next;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.activity.setting.SettingActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class AboutTest {

	@Before
	public void start() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
	}

	@After
	public void stop() {
		ZhiyueServer.stop();
	}

	@Test
	public void aboutShowsTheAppsQrCode() throws Exception {
		Activity main = StartApp.launch(30000);
		main.findViewById(R.id.menu_btn_setting).performClick();
		SettingActivity settings = next(main);
		settings.findViewById(R.id.btn_header_right_0).performClick();
		AboutActivity about = next(settings);
		ImageView qr = (ImageView) about.findViewById(R.id.logo);
		waitUntil(() -> qr.getDrawable() instanceof BitmapDrawable);
		assertTrue(qr.getDrawable() instanceof BitmapDrawable);
		assertEquals(Color.BLACK, ((BitmapDrawable) qr.getDrawable()).getBitmap().getPixel(0, 0));
	}
}
