/*
 * Drives ZhiyueImageFetcher against a local HTTP server. The server serves one 40×30 PNG for any
 * path starting with /img- and answers 404 for everything else. setUp points ZhiyueUrl.imageHost
 * at that server before the fetcher is built, so every image URL the fetcher derives resolves
 * locally. Results come back through the main looper, so each test polls with waitFor, which idles
 * the Robolectric main looper between sleeps so those callbacks can run.
 */
package com.dormevio.zhiyue.android.utils.bitmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.transform.ArticleImageUrlBuilder;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.concurrent.atomic.AtomicReference;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ZhiyueImageFetcherTest {

	HttpServer server;
	ZhiyueImageFetcher fetcher;
	/**
	 * Built in setUp with user id 100001; its app image directory is where fetched files are kept.
	 */
	SystemManagers systemManagers;

	@Before
	public void setUp() throws Exception {
		ByteArrayOutputStream png = new ByteArrayOutputStream();
		ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
		final byte[] body = png.toByteArray();
		// Port 0 lets the system pick a free port, which is read back below when the image host is
		// set.
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext("/", exchange -> {
			boolean found = exchange.getRequestURI().getPath().startsWith("/img-");
			// A length of -1 tells HttpServer that no body follows, so a 404 is sent with empty
			// content.
			exchange.sendResponseHeaders(found ? 200 : 404, found ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				if (found)
					out.write(body);
			}
		});
		server.start();
		// ZhiyueUrl.imageHost is static, so this redirects image URLs for the whole process until
		// something sets it again.
		ZhiyueUrl.imageHost = "127.0.0.1:" + server.getAddress().getPort();
		Application app = RuntimeEnvironment.getApplication();
		systemManagers = new SystemManagers(app, new UserSettings(app, "100001"), "100001");
		fetcher = new ZhiyueImageFetcher(app, systemManagers);
	}

	@After
	public void tearDown() {
		server.stop(0);
	}

	/**
	 * Polls at most 200 times at 20 ms each, about 4 seconds, and returns quietly on timeout. The
	 * caller's assertions then fail on the value that is still null.
	 */
	private static void waitFor(AtomicReference<?> result) throws InterruptedException {
		for (int i = 0; i < 200 && result.get() == null; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void imageByIdIsShownAndKeptWhereArticlesLookForIt() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		final AtomicReference<Bitmap> shown = new AtomicReference<>();
		fetcher.loadImage("img-cover", 40, 30, view, new ImageWorker.ImageQuery.Callback() {
			@Override
			public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
				shown.set(bitmap);
			}
		});
		waitFor(shown);

		assertEquals(40, shown.get().getWidth());
		assertTrue(view.getDrawable() instanceof BitmapDrawable);
		// Rebuilds the URL the fetcher used for id img-cover at 40×30, to check that the
		// downloaded file is recorded under it.
		String url = ZhiyueUrl.genImageUrl0("img-cover", 40, 30);
		assertTrue(fetcher.hasLocal(url));
		// ArticleImageUrlBuilder derives local names from the same size and image directory. Equal
		// names mean article pages find the cached file without fetching it again.
		String articleImage = new ArticleImageUrlBuilder(40, 30, systemManagers.getAppImageDir().getAbsolutePath())
				.getLocalImageFileName(url);
		assertEquals(articleImage, fetcher.getLocalFileName(url));
	}

	@Test
	public void missingImageLeavesTheViewEmptyAndReportsFailure() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		final AtomicReference<Boolean> handled = new AtomicReference<>();
		final AtomicReference<Bitmap> bitmapSeen = new AtomicReference<>();
		// The id gone lacks the /img- prefix, so the server answers 404.
		fetcher.loadImage("gone", 40, 30, view, new ImageWorker.ImageQuery.Callback() {
			@Override
			public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
				bitmapSeen.set(bitmap);
				handled.set(true);
			}
		});
		waitFor(handled);
		assertNull(bitmapSeen.get());
		assertNull(view.getDrawable());

		final AtomicReference<Boolean> success = new AtomicReference<>();
		String url = ZhiyueUrl.genImageUrl0("gone");
		// load2Local reports a success flag through its callback; on failure it must leave no file
		// at the local name.
		fetcher.load2Local(url, (ok, u, file) -> success.set(ok));
		waitFor(success);
		assertFalse(success.get());
		assertFalse(new File(fetcher.getLocalFileName(url)).exists());
	}

	@Test
	public void aViewReusedForAnotherImageIgnoresTheEarlierRequest() throws Exception {
		ImageView view = new ImageView(RuntimeEnvironment.getApplication());
		final AtomicReference<Bitmap> first = new AtomicReference<>();
		final AtomicReference<Boolean> firstDone = new AtomicReference<>();
		fetcher.loadImage("img-first", 40, 30, view, new ImageWorker.ImageQuery.Callback() {
			@Override
			public void handle(ImageWorker.ImageQuery query, Bitmap bitmap) {
				first.set(bitmap);
				firstDone.set(true);
			}
		});
		// Recycling the view right after the request, before the looper runs, detaches it from
		// that request. The callback must then see null, and nothing is drawn.
		ImageWorker.recycleImageViewChilds(view);
		waitFor(firstDone);
		assertNull(first.get());
		assertNull(view.getDrawable());
	}
}
