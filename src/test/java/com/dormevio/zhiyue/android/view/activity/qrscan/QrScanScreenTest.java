/*
 * Runs the QR scan screen with a fake camera. frame draws the text as a QR bitmap and turns it
 * into an NV21 preview frame. scan starts QrScanActivity from a given intent and brings up its
 * preview surface. It then reads the private camera field, feeds it the frame through the shadow
 * camera's preview callback and returns the intent the screen starts. The tests reach the scanner
 * from the side menu or from the app square, then check which screen each kind of code leads to
 * and with which extras. The server is started before each test and stopped after it.
 */
package com.dormevio.zhiyue.android.view.activity.qrscan;

import static com.dormevio.zhiyue.android.Screens.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import java.lang.reflect.Field;
import java.util.Arrays;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.hardware.Camera;
import android.view.SurfaceView;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.Screens;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.view.activity.article.ArticleActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;
import com.fasterxml.jackson.databind.node.ObjectNode;

/** The scan screen, reached as a user reaches it; the camera hands it a preview frame that holds a QR code. */
@RunWith(RobolectricTestRunner.class)
public class QrScanScreenTest {

	@Before
	public void start() throws Exception {
		StartApp.serve();
	}

	@After
	public void stop() {
		ZhiyueServer.stop();
	}

	/** A preview frame (NV21) of the camera's preview size whose luminance is the QR code of text. */
	static byte[] frame(String text, Camera.Size size) throws Exception {
		// The code is drawn at the preview's own size, so each pixel maps to exactly one luma
		// byte.
		Bitmap code = ImageUtils.create2DCode(text, size.width, size.height);
		int[] pixels = new int[size.width * size.height];
		code.getPixels(pixels, 0, size.width, 0, 0, size.width, size.height);
		// NV21 holds width×height luma bytes followed by half as many interleaved chroma bytes.
		// For example, a 640×480 preview needs 307200 + 153600 = 460800 bytes.
		byte[] nv21 = new byte[pixels.length * 3 / 2];
		// 128 is neutral chroma, so the frame carries no colour. The loop below overwrites only
		// the luma part.
		Arrays.fill(nv21, (byte) 128);
		for (int i = 0; i < pixels.length; i++) {
			// the code's light modules are transparent: they show the white page under it
			int c = Color.alpha(pixels[i]) == 0 ? Color.WHITE : pixels[i];
			// Integer luma with the weights 0.299, 0.587 and 0.114 scaled by 1000: white
			// (255,255,255) gives 255000/1000 = 255 and black gives 0. The byte cast keeps the low
			// 8 bits.
			nv21[i] = (byte) ((Color.red(c) * 299 + Color.green(c) * 587 + Color.blue(c) * 114) / 1000);
		}
		return nv21;
	}

	/** Opens the scan screen the intent starts, lets its camera hand it the code and returns the intent it starts then. */
	static Intent scan(Intent toScanner, String text) throws Exception {
		// setup takes the activity through create, start and resume before its preview is touched.
		ActivityController<QrScanActivity> controller = Robolectric.buildActivity(QrScanActivity.class, toScanner).setup();
		QrScanActivity scanner = controller.get();
		// the host's part: the preview's surface comes up
		SurfaceView preview = (SurfaceView) ((ViewGroup) scanner.findViewById(R.id.cameraPreview)).getChildAt(0);
		// The camera field is read only after this surface change, so the surface must come up
		// first.
		shadowOf(preview).getFakeSurfaceHolder().emitSurfaceChanged(PixelFormat.OPAQUE, 480, 800);
		// mCamera is private, so it is read by reflection.
		Field field = QrScanActivity.class.getDeclaredField("mCamera");
		field.setAccessible(true);
		Camera camera = (Camera) field.get(scanner);
		// The frame is sized by the camera's own preview size, so the scanner decodes it at the
		// dimensions it expects.
		shadowOf(camera).invokePreviewCallback(frame(text, camera.getParameters().getPreviewSize()));
		// The scan result arrives after the callback returns, so the test waits until an intent
		// has been started.
		waitUntil(() -> shadowOf(scanner).peekNextStartedActivity() != null);
		Intent started = shadowOf(scanner).getNextStartedActivity();
		// Each scan builds a fresh activity and destroys it here before the next scan.
		controller.destroy();
		return started;
	}

	static String screen(Intent started) {
		// Greedy .*\. removes everything up to the last dot, for example
		// a.b.OrderPlacedDetailActivity becomes OrderPlacedDetailActivity.
		return started.getComponent().getClassName().replaceAll(".*\\.", "");
	}

	/** Taps the side menu's 扫一扫 and returns the intent it starts. */
	static Intent fromMenu(Activity main) {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		// Finds the side menu entry of column type qr and clicks a view built for it by the
		// adapter. If no entry has that type, nothing is clicked.
		for (int i = 0; i < menu.getAdapter().getCount(); i++)
			if (((ClipMeta) menu.getAdapter().getItem(i)).getColumnType() == ClipMeta.ColumnType.qr)
				menu.getAdapter().getView(i, null, menu).performClick();
		return shadowOf(main).getNextStartedActivity();
	}

	@Test
	public void articleCouponAndOrderCodesScannedFromTheMenuOpenTheirScreensAndAPaidOrderIsUsed() throws Exception {
		String host = ZhiyueServer.host();
		ZhiyueServer.state().list("couponInsts").addObject().put("num", "88880001").put("couponId", "cp1")
				.put("userId", "u1").put("status", 0).put("createTime", 1717300000);
		ObjectNode order = ZhiyueServer.state().list("orders").addObject().put("id", "o1").put("num", "66660001")
				.put("shopId", "s1").put("userId", "u1").put("status", 3).put("pay", 1).put("paid", 1).put("amount", 18.0)
				.put("createTime", 1717300000);
		order.putObject("data").put("name", "小悦");
		order.putArray("lines").addObject().put("id", "p1").put("num", 1);
		// The app starts signed out and then signs in as the owner, since verifying codes is done
		// from the owner's side.
		Activity main = StartApp.launch(30000);
		// the shop owner verifies coupons and orders at the counter
		((ZhiyueApplication) main.getApplication()).getZhiyueModel().login("13800000002", "654321", null, false, false);

		// The article URL uses the running server's host. The intent it yields is then started as
		// ArticleActivity so the loaded title can be checked.
		Intent toArticle = scan(fromMenu(main), "http://" + host + "/weizhan/article/1001/a2/");
		ArticleActivity article = Robolectric.buildActivity(ArticleActivity.class, toArticle).setup().get();
		assertEquals("地铁五号线周末延长运营", ((TextView) article.findViewById(R.id.article_title_field)).getText().toString());

		Intent toCoupon = scan(fromMenu(main), "coupon://88880001");
		assertEquals("CouponManageDetailVerifyPreviewActivity", screen(toCoupon));
		assertTrue(toCoupon.getStringExtra("couponItem").contains("88880001"));
		Screens.see(Screens.show(toCoupon), "满50减10");

		Intent toOrder = scan(fromMenu(main), "order://66660001");
		assertEquals("OrderPlacedDetailActivity", screen(toOrder));
		assertEquals("o1", toOrder.getStringExtra("orderId"));
		// the paid order's code taken in at the counter completes it
		Activity used = Screens.show(toOrder);
		Screens.see(used, "o1");
		Screens.see(used, "已完成，待评价");
	}

	@Test
	public void anAppCodeScannedFromThePortalSquareOpensTheApp() throws Exception {
		((ObjectNode) ZhiyueServer.state().app().get("buildParam")).put("appType", 4);
		Activity square = StartApp.launch(30000);
		square.findViewById(R.id.qrscan).performClick();
		Intent toApp = scan(shadowOf(square).getNextStartedActivity(), "http://" + ZhiyueServer.host() + "/a/100002");
		// An app code's path ends in the app's id, which reaches the splash screen as the appId
		// extra.
		assertEquals("SquareSplashActivity", screen(toApp));
		assertEquals("100002", toApp.getStringExtra("appId"));
	}
}
