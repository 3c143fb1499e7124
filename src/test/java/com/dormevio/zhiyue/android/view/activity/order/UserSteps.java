package com.dormevio.zhiyue.android.view.activity.order;

import static org.robolectric.Shadows.shadowOf;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Rect;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.StartApp;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.server.ZhiyueServer;

/** What a user does on the shop, order and coupon screens: taps what shows a text, follows the screens the app opens. */
public class UserSteps {

	/** Starts the server and the app, signs in the buyer and returns the main screen. */
	public static Activity launchSignedIn() throws Exception {
		ZhiyueServer.start();
		ZhiyueUrl.internalHost = ZhiyueServer.host();
		ZhiyueUrl.imageHost = ZhiyueServer.host();
		Activity main = StartApp.launch(30000);
		((ZhiyueApplication) main.getApplication()).getZhiyueModel().login("13800000001", "123456", null, false, false);
		return main;
	}

	public interface Condition {
		boolean holds();
	}

	public static void waitUntil(Condition condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	public static Condition shows(final Activity screen, final String text) {
		return new Condition() {
			public boolean holds() {
				return find(screen.getWindow().getDecorView(), text) != null;
			}
		};
	}

	/** Waits for the text on the screen and fails if it does not come. */
	public static void see(Activity screen, String text) throws InterruptedException {
		waitUntil(shows(screen, text));
		if (!shows(screen, text).holds())
			throw new AssertionError(text + " not in " + StartApp.texts(screen));
	}

	static View find(View view, String text) {
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString().trim()))
			return view;
		if (view instanceof ViewGroup)
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				View found = find(((ViewGroup) view).getChildAt(i), text);
				if (found != null)
					return found;
			}
		return null;
	}

	/** Taps the shown text as a finger does: a touch down and up at its middle. */
	public static void tap(Activity screen, String text) throws InterruptedException {
		tap(screen.getWindow().getDecorView(), text);
	}

	public static void tap(Dialog dialog, String text) throws InterruptedException {
		tap(dialog.getWindow().getDecorView(), text);
	}

	static void tap(final View root, final String text) throws InterruptedException {
		waitUntil(new Condition() {
			public boolean holds() {
				return find(root, text) != null;
			}
		});
		View view = find(root, text);
		if (view == null)
			throw new AssertionError("no " + text + " on screen");
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		root.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		root.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** The screen the app opened from the given one, once it has, built as the system builds it. */
	public static <T extends Activity> T next(Activity from) throws Exception {
		final Intent[] opened = new Intent[1];
		waitUntil(new Condition() {
			public boolean holds() {
				return (opened[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null;
			}
		});
		Intent started = opened[0];
		if (started == null)
			throw new AssertionError("nothing opened from " + from.getClass().getSimpleName() + " " + StartApp.texts(from));
		@SuppressWarnings("unchecked")
		Class<T> cls = (Class<T>) Class.forName(started.getComponent().getClassName());
		T screen = Robolectric.buildActivity(cls, started).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Taps the shown text and returns the screen it opens. */
	public static <T extends Activity> T open(Activity screen, String text) throws Exception {
		tap(screen, text);
		return next(screen);
	}

	/** Opens the side menu, unless it is open still. */
	static void menu(Activity main) {
		if (!main.findViewById(R.id.menu_header).isShown())
			main.findViewById(R.id.btn_open_menu).performClick();
	}

	/** Side menu 生活服务, then 好店: the list of shops. */
	public static Activity shops(Activity main) throws Exception {
		menu(main);
		tap(main, "生活服务");
		Activity services = next(main);
		tap(services, "好店");
		return next(services);
	}

	/** The shop page of 悦来小馆, opened from the list of shops. */
	public static Activity shop(Activity main) throws Exception {
		Activity shops = shops(main);
		tap(shops, "悦来小馆");
		Activity shop = next(shops);
		waitUntil(shows(shop, "招牌牛肉面"));
		return shop;
	}

	/** Puts a bowl of noodles in the cart and orders it, paying on delivery: the order's page. */
	public static OrderPlacedDetailActivity order(Activity main) throws Exception {
		Activity shop = shop(main);
		tap(shop, "+");
		tap(shop, "选好了");
		Activity confirm = next(shop);
		type(confirm, R.id.edit_address, "城南路1号");
		tap(confirm, "选好了");
		waitUntil(new Condition() {
			public boolean holds() {
				return shadowOf(Looper.getMainLooper()).isIdle() && confirm.isFinishing();
			}
		});
		final OrderPlacedDetailActivity detail = next(confirm);
		waitUntil(new Condition() {
			public boolean holds() {
				return ((TextView) detail.findViewById(R.id.order_id).findViewById(R.id.menu_content)).length() > 0;
			}
		});
		return detail;
	}

	/** The side menu's user header: the user centre. */
	public static Activity mine(Activity main) throws Exception {
		menu(main);
		main.findViewById(R.id.menu_header).performClick();
		return next(main);
	}
}
