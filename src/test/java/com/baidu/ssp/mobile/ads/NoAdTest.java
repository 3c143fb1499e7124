/*
 * Checks under Robolectric that a banner and an interstitial both report the failure "no ad" to
 * their listeners. The test also checks that the report arrives on the main looper's thread and
 * that the interstitial is left not ready.
 */
package com.baidu.ssp.mobile.ads;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import android.app.Application;
import android.os.Looper;
import android.view.View.MeasureSpec;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class NoAdTest {

	/**
	 * Recorder keeps the last failure reason and whether it was delivered on the main thread. Only
	 * the failure callback is overridden.
	 */
	static class Recorder extends BannerNoopListener {
		String reason;
		boolean onMainThread;

		Recorder() {
			super(null);
		}

		@Override
		public void onFailedReceiveAd(String reason) {
			this.reason = reason;
			this.onMainThread = Looper.myLooper() == Looper.getMainLooper();
		}
	}

	@Test
	public void bannerAndInterstitialReportNoAd() throws Exception {
		Application app = RuntimeEnvironment.getApplication();

		// the banner asks for its ad at its first layout
		AdBannerView banner = new AdBannerView(app, "com.dormevio.zhiyue.android", "2001");
		Recorder bannerListener = new Recorder();
		banner.setAdListener(bannerListener);
		// The banner is measured and laid out at 320 by 50 because its request starts at the first
		// layout.
		banner.measure(MeasureSpec.makeMeasureSpec(320, MeasureSpec.EXACTLY),
				MeasureSpec.makeMeasureSpec(50, MeasureSpec.EXACTLY));
		banner.layout(0, 0, 320, 50);

		InterstitialAd interstitial = new InterstitialAd(app, "com.dormevio.zhiyue.android", "2002");
		Recorder interstitialListener = new Recorder();
		interstitial.setAdListener(interstitialListener);
		interstitial.load();

		// the load threads post their answer to the main looper
		long end = System.currentTimeMillis() + 5000;
		while ((bannerListener.reason == null || interstitialListener.reason == null)
				&& System.currentTimeMillis() < end) {
			Thread.sleep(10);
			// Idling the main looper runs the callbacks that the load threads posted to it.
			// Without this, no reason would ever be recorded.
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals("no ad", bannerListener.reason);
		assertEquals("no ad", interstitialListener.reason);
		assertTrue(bannerListener.onMainThread && interstitialListener.onMainThread);
		assertFalse(interstitial.ready);
	}
}
