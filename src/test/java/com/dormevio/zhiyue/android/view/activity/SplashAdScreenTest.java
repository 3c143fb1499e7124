/*
 * Starts the app the way the launcher does and follows it from SplashActivity to SplashAdActivity.
 * It then taps the skip button and expects the ad screen to finish.
 */
package com.dormevio.zhiyue.android.view.activity;

import static com.dormevio.zhiyue.android.Screens.show;
import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.dormevio.zhiyue.android.AppScreenTestBase;
import com.dormevio.zhiyue.android.R;

public class SplashAdScreenTest extends AppScreenTestBase {

	/** The first start keeps the server's splash picture; the next start shows it, and 跳过 closes it. */
	@Test
	public void skipClosesTheSplashAd() throws Exception {
		Activity splash = Robolectric.buildActivity(SplashActivity.class, main.getPackageManager()
				.getLaunchIntentForPackage(main.getPackageName())).setup().get();
		// Advancing the main looper clock by one second lets SplashActivity's delayed work run and
		// start the next screen.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
		Intent started = shadowOf(splash).getNextStartedActivity();
		assertEquals(SplashAdActivity.class.getName(), started.getComponent().getClassName());
		// Robolectric only records started activities, so show builds the ad screen from the
		// recorded intent.
		SplashAdActivity ad = show(started);
		View skip = ad.findViewById(R.id.btn_jump_ad);
		// The test waits for the skip button to be on screen before checking its visibility and
		// tapping it.
		waitUntil(40, () -> skip.isShown());
		assertEquals(View.VISIBLE, skip.getVisibility());
		skip.performClick();
		assertTrue(ad.isFinishing());
	}
}
