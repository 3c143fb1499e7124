package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import java.io.FileOutputStream;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowInstrumentation;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

/**
 * What the screen tests do as a user: wait for what loads, read the texts shown, tap them as a finger does or click
 * them, type, and follow the screens the app opens.
 */
public final class Screens {

	private Screens() {
	}

	public interface Condition {
		boolean holds();
	}

	/** Runs the main looper while background work lands, until the condition holds (or five seconds pass). */
	public static void waitUntil(Condition condition) throws InterruptedException {
		// 200 steps of 25 ms: about five seconds, plus the time the looper runs.
		waitUntil(200, condition);
	}

	/** Runs the main looper while background work lands, until the condition holds or the 25 ms steps are done. */
	public static void waitUntil(int steps, Condition condition) throws InterruptedException {
		// The condition is checked before each step. Once the steps run out, the loop stops
		// without failing, so callers check the condition again.
		for (int i = 0; i < steps && !condition.holds(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		// Runs what landed during the last sleep, so a condition met then is also visible to the
		// caller.
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Shows the activity of an intent the app started, built as the system builds it. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T show(Intent started) throws Exception {
		// The cast is unchecked: a T that does not match the started class fails at the call site.
		// setup runs create, start and resume.
		return Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started).setup().get();
	}

	/** The screen the app opened from the given one, once it has, built as the system builds it. */
	public static <T extends Activity> T next(final Activity from) throws Exception {
		// peek leaves the intent in place; getNextStartedActivity below consumes it.
		waitUntil(() -> shadowOf(from).peekNextStartedActivity() != null);
		Intent started = shadowOf(from).getNextStartedActivity();
		if (started == null)
			throw new AssertionError("nothing opened from " + from.getClass().getSimpleName() + " " + StartApp.texts(from));
		T screen = show(started);
		// Runs the work the new screen posted while it was created and resumed.
		shadowOf(Looper.getMainLooper()).idle();
		return screen;
	}

	/** Presses back: the screen finishes and, as the system does then, is paused and stopped. */
	public static void back(Activity screen) {
		// onBackPressed only finishes the activity. The pause and stop calls run the screen's
		// onPause and onStop code. It is never destroyed here.
		screen.onBackPressed();
		ShadowInstrumentation.getInstrumentation().callActivityOnPause(screen);
		ShadowInstrumentation.getInstrumentation().callActivityOnStop(screen);
	}

	/** Taps the shown text and returns the screen it opens. */
	public static <T extends Activity> T open(Activity screen, String text) throws Exception {
		tap(screen, text);
		return next(screen);
	}

	/** The texts shown in a view, in view order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		StartApp.collect(view, texts);
		return texts;
	}

	/** The text of the screen's text view of that id. */
	public static String text(Activity screen, int id) {
		return ((TextView) screen.findViewById(id)).getText().toString();
	}

	/** The text view on the activity's screen that shows the given text. */
	public static TextView shownText(Activity activity, String text) {
		return shownText(activity.getWindow().getDecorView(), text);
	}

	public static TextView shownText(View view, String text) {
		// Hidden views and everything under them are skipped. The first match in depth-first order
		// wins. The text must match exactly, untrimmed.
		if (!view.isShown())
			return null;
		if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
			return (TextView) view;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			TextView found = shownText(((ViewGroup) view).getChildAt(i), text);
			if (found != null)
				return found;
		}
		return null;
	}

	public static Condition shows(final Activity screen, final String text) {
		return () -> shownText(screen, text) != null;
	}

	/** Waits for the text on the screen and fails if it does not come. */
	public static void see(Activity screen, String text) throws InterruptedException {
		waitUntil(shows(screen, text));
		// Checked again because waitUntil returns quietly when its time runs out.
		if (!shows(screen, text).holds())
			throw new AssertionError(text + " not in " + StartApp.texts(screen));
	}

	/** Draws the screen as the device does, once its pictures have landed (run with @GraphicsMode(NATIVE)). */
	public static void draw(Activity screen) throws InterruptedException {
		final View decor = screen.getWindow().getDecorView();
		// A view that still carries the R.id.image_worker_query tag counts as loading. After five
		// seconds the screen is drawn anyway.
		waitUntil(() -> !loading(decor));
		// The decor must be laid out, because createBitmap refuses a zero width or height.
		decor.draw(new Canvas(Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888)));
	}

	static boolean loading(View view) {
		boolean loading = view.getTag(R.id.image_worker_query) != null;
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++)
			loading |= loading(((ViewGroup) view).getChildAt(i));
		return loading;
	}

	/** Taps the shown text as a finger does, once it shows. */
	public static void tap(Activity screen, String text) throws InterruptedException {
		tap(screen.getWindow().getDecorView(), text);
	}

	public static void tap(Dialog dialog, String text) throws InterruptedException {
		tap(dialog.getWindow().getDecorView(), text);
	}

	static void tap(final View root, final String text) throws InterruptedException {
		waitUntil(() -> shownText(root, text) != null);
		View view = shownText(root, text);
		if (view == null)
			throw new AssertionError("no " + text + " on screen");
		tap(view);
	}

	/** A finger's tap on the middle of a view, brought on screen: down, then up where it went down. */
	public static void tap(View view) {
		// Scrolls the view's scrolling ancestors until the whole view is on screen, with no
		// animation, so the touch point lands on the view.
		view.requestRectangleOnScreen(new Rect(0, 0, view.getWidth(), view.getHeight()), true);
		shadowOf(Looper.getMainLooper()).idle();
		int[] at = new int[2];
		view.getLocationInWindow(at);
		// The middle in window coordinates: a view at (0, 100) that is 200 by 40 is tapped at
		// (100, 120).
		float x = at[0] + view.getWidth() / 2f, y = at[1] + view.getHeight() / 2f;
		long time = SystemClock.uptimeMillis();
		// Down and up share one down time, and the up comes 50 ms later: well under the long-press
		// timeout, so it counts as a tap.
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, x, y, 0));
		view.getRootView().dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_UP, x, y, 0));
		// Moves the looper's clock on, so the click and pressed-state work posted by the touch
		// handling runs.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
	}

	/** Clicks the view, or the nearest view around it that listens for clicks (a menu row scrolled into view). */
	public static void press(View view) {
		// Some ancestor must listen for clicks; otherwise the climb leaves the view tree and the
		// cast fails.
		while (!view.hasOnClickListeners())
			view = (View) view.getParent();
		view.performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Takes a photo with the screen's add-picture button: 拍照, and the camera returns a small picture where asked. */
	public static void takePhoto(Activity screen) throws Exception {
		takePhoto(screen, null);
	}

	/** The same, with the camera app answering with the given intent. */
	public static void takePhoto(Activity screen, Intent answer) throws Exception {
		// The button opens a chooser dialog; its 拍照 row starts the camera for a result.
		screen.findViewById(R.id.btn_add_img).performClick();
		tap(ShadowDialog.getLatestDialog(), "拍照");
		Intent camera = shadowOf(screen).getNextStartedActivityForResult().intent;
		// The screen must have asked for an EXTRA_OUTPUT Uri whose path is a writable file. An 8
		// by 8 PNG stands in for the photo.
		try (FileOutputStream out = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
			Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		// With no answer given, the result carries no data, only the file written above.
		shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, answer);
	}

	public static void type(Activity screen, int id, String text) {
		((EditText) screen.findViewById(id)).setText(text);
	}

	/** Opens the main screen's side menu, unless it is open still. */
	public static void menu(Activity main) {
		// A shown menu header counts as an open menu; the button is clicked only when it is
		// hidden.
		if (!main.findViewById(R.id.menu_header).isShown())
			main.findViewById(R.id.btn_open_menu).performClick();
	}

	/** Taps the column of that name in the main screen's side menu. */
	public static void tapMenu(Activity main, String column) {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			// Builds a fresh row for each item and clicks that row. Every matching row is clicked.
			// No match does nothing and raises no failure.
			View item = menu.getAdapter().getView(i, null, menu);
			TextView name = (TextView) item.findViewById(R.id.menu_item_title);
			if (name != null && column.equals(name.getText().toString()))
				item.performClick();
		}
	}
}
