package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import java.time.Duration;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** Screen tests: start the server and the app as the start does, then drive the screens a user opens. */
@RunWith(RobolectricTestRunner.class)
public abstract class AppScreenTestBase {

	protected Activity main;

	@Before
	public void startApp() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
		seed();
		main = StartApp.launch(30000);
	}

	/** Changes the server's seed before the app starts; nothing by default. */
	protected void seed() {
	}

	@After
	public void stopServer() {
		ZhiyueServer.stop();
	}

	protected ZhiyueModel model() {
		return ((ZhiyueApplication) main.getApplication()).getZhiyueModel();
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper while background work lands, until the condition holds (or five seconds pass). */
	public static void waitUntil(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The text view on the activity's screen that shows the given text. */
	public static TextView shownText(Activity activity, String text) {
		return shownText(activity.getWindow().getDecorView(), text);
	}

	public static TextView shownText(View view, String text) {
		if (view instanceof TextView && view.isShown() && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	/** A finger's tap on the middle of a view that is on screen: down, then up where it went down. */
	public static void tap(View view) {
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Clicks the view, or the nearest view around it that listens for clicks (a menu row scrolled into view). */
	public static void press(View view) {
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Waits for the activity the given one starts next, and shows it. */
	public static <T extends Activity> T next(final Activity from) throws Exception {
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
		return Robolectric.buildActivity(cls, started).setup().get();
	}
}
