package com.dormevio.zhiyue.android.view.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.server.ZhiyueServer;

@RunWith(RobolectricTestRunner.class)
public class SplashAdScreenTest {

	@Before
	public void startServer() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	/** The first start keeps the server's splash picture; the next start shows it, and 跳过 closes it. */
	@Test
	public void skipClosesTheSplashAd() throws Exception {
		Activity main = StartApp.launch(30000);
		Activity splash = Robolectric.buildActivity(SplashActivity.class, main.getPackageManager()
				.getLaunchIntentForPackage(main.getPackageName())).setup().get();
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(SplashAdActivity.class.getName(), started.getComponent().getClassName());
		SplashAdActivity ad = Robolectric.buildActivity(SplashAdActivity.class, started).setup().get();
		View skip = ad.findViewById(R.id.btn_jump_ad);
		for (int i = 0; i < 40 && !skip.isShown(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(ad.isFinishing());
	}
}
