package com.dormevio.zhiyue.android;

import static org.robolectric.Shadows.shadowOf;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

/** What the screen tests do as a user between screens: follow the activity a tap started, and wait for what loads. */
public final class Screens {

	private Screens() {
	}

	/** Shows the activity of an intent the app started. */
	@SuppressWarnings("unchecked")
	public static <T extends Activity> T show(Intent started) throws Exception {
		return Robolectric.buildActivity((Class<T>) Class.forName(started.getComponent().getClassName()), started).setup().get();
	}

	/** Shows the activity the screen started last. */
	public static <T extends Activity> T next(Activity screen) throws Exception {
		return show(shadowOf(screen).getNextStartedActivity());
	}

	/** Runs the main looper until the condition holds or five seconds have passed. */
	public static void waitUntil(BooleanSupplier condition) throws InterruptedException {
		for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(25);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The texts shown in a view, in view order. */
	public static List<String> texts(View view) {
		List<String> texts = new ArrayList<String>();
		StartApp.collect(view, texts);
		return texts;
	}

	/** Taps the column of that name in the main screen's side menu. */
	public static void tapMenu(Activity main, String column) {
		ListView menu = (ListView) main.findViewById(R.id.menu_list);
		for (int i = 0; i < menu.getAdapter().getCount(); i++) {
			if (column.equals(((ClipMeta) menu.getAdapter().getItem(i)).getName()))
				menu.getAdapter().getView(i, null, menu).performClick();
		}
	}
}
