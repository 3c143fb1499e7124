package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.view.activity.SplashActivity;
import com.dormevio.zhiyue.server.ZhiyueServer;

/**
 * The start: does the host's part and nothing more. It starts the replacement server and points the
 * app's hosts at it, lets Robolectric create ZhiyueApplication from the manifest, launches the launcher
 * activity with its launch intent, then runs the main looper and the background work, launching each
 * activity the app starts, until the main screen is up. It prints the activity and the texts on screen
 * and writes target/screen.png. Run it with: mvn -q test -Dtest=StartApp
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartApp {

	/** The screens the start may end on. */
	static final String[] MAIN_SCREENS = { "MainFrameActivity", "GridMenuActivity", "FixNavActivity",
			"AppSquareActivity", "MommyActivity", "VerticalMenuActivity", "SplitMenuActivity",
			"SplitMenuWithHeadLineActivity" };

	@Before
	public void startServer() throws Exception {
		serve();
	}

	/**
	 * Starts the replacement server and points the app's hosts at it; the device's proxy sends the image upload
	 * host to it, the rest directly.
	 */
	public static void serve() throws Exception {
		// Both hosts point straight at the server. Only the upload host, whose name must stay as
		// it is, goes through the proxy.
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
		final Proxy server = new Proxy(Proxy.Type.HTTP, new InetSocketAddress("127.0.0.1", ZhiyueServer.port()));
		final String uploadHost = URI.create(ZhiyueUrl.qiniuUpdateUrl()).getHost();
		// The default selector is set for the whole JVM, and stays set after the server stops.
		ProxySelector.setDefault(new ProxySelector() {
			@Override
			public List<Proxy> select(URI uri) {
				// Every other host connects directly; the internal and image hosts already name
				// the server.
				return Collections.singletonList(uploadHost.equals(uri.getHost()) ? server : Proxy.NO_PROXY);
			}

			@Override
			public void connectFailed(URI uri, SocketAddress sa, IOException e) {
			}
		});
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	@Test
	public void start() throws Exception {
		Activity main = launch(30000);
		System.out.println("activity: " + main.getClass().getName());
		for (String text : texts(main))
			System.out.println("  " + text);
		File png = new File("target/screen.png");
		screenshot(main, png);
		System.out.println("screen: " + png.getPath());
	}

	/** Launches the launcher activity and follows the activities it starts until a main screen is up. */
	public static Activity launch(long timeoutMillis) throws Exception {
		Intent launch = RuntimeEnvironment.getApplication().getPackageManager()
				.getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
		// Used when the package manager has no launch intent for the package. The splash screen is
		// started as the launcher would start it.
		if (launch == null)
			launch = new Intent(RuntimeEnvironment.getApplication(), SplashActivity.class)
					.setAction(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
		return follow(start(launch), timeoutMillis);
	}

	/** Follows the activities started from the current one until a main screen is up. */
	public static Activity follow(Activity current, long timeoutMillis) throws Exception {
		long end = System.currentTimeMillis() + timeoutMillis;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			// Starts made through the application are taken first, then starts from the current
			// screen.
			Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			if (next == null && current != null)
				next = shadowOf(current).getNextStartedActivity();
			// Intents without a component are consumed and ignored. After a start, the loop goes
			// on without sleeping, so chained screens follow at once.
			if (next != null && next.getComponent() != null) {
				current = start(next);
				continue;
			}
			// A main screen is returned only once it is settled, so its first loads have landed.
			if (current != null && isMain(current) && settled())
				return current;
			Thread.sleep(50);
		}
		throw new AssertionError("no main screen after " + timeoutMillis + " ms; last: "
				+ (current == null ? null : current.getClass().getName()));
	}

	/**
	 * Shared by all calls. It is reset at every start, so each new screen needs its own quiet run.
	 */
	static int quiet;

	/** True once the main looper has had nothing to do for a while (background loads have landed). */
	static boolean settled() throws InterruptedException {
		if (shadowOf(Looper.getMainLooper()).isIdle()) {
			quiet++;
		} else {
			quiet = 0;
		}
		// More than 20 idle checks in a row, with 50 ms sleeps between them in follow: at least
		// about one second of quiet.
		return quiet > 20;
	}

	static boolean isMain(Activity activity) {
		// Matched on simple names, so the package does not matter.
		for (String name : MAIN_SCREENS)
			if (activity.getClass().getSimpleName().equals(name))
				return true;
		return false;
	}

	static Activity start(Intent intent) throws Exception {
		Class<? extends Activity> cls = Class.forName(intent.getComponent().getClassName())
				.asSubclass(Activity.class);
		ActivityController<? extends Activity> controller = Robolectric.buildActivity(cls, intent);
		controller.setup();
		quiet = 0;
		return controller.get();
	}

	/** The texts shown on the activity's screen, in view order. */
	public static List<String> texts(Activity activity) {
		List<String> texts = new ArrayList<String>();
		collect(activity.getWindow().getDecorView(), texts);
		return texts;
	}

	static void collect(View view, List<String> texts) {
		if (!view.isShown())
			return;
		if (view instanceof TextView) {
			CharSequence text = ((TextView) view).getText();
			// Blank and whitespace-only texts are left out; the others are trimmed.
			if (text != null && text.toString().trim().length() > 0)
				texts.add(text.toString().trim());
		}
		if (view instanceof ViewGroup) {
			ViewGroup group = (ViewGroup) view;
			for (int i = 0; i < group.getChildCount(); i++)
				collect(group.getChildAt(i), texts);
		}
	}

	static void screenshot(Activity activity, File file) throws Exception {
		View decor = activity.getWindow().getDecorView();
		// A decor that is not laid out yields a 1 by 1 picture instead of a createBitmap failure.
		int width = Math.max(decor.getWidth(), 1), height = Math.max(decor.getHeight(), 1);
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		decor.draw(new Canvas(bitmap));
		// Creates target if it does not exist yet.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		try {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		} finally {
			out.close();
		}
	}
}
