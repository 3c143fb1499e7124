/*
 * A dialog preference that sets the screen backlight with a seek bar from 0 to 255 and shows a
 * live preview. While the user drags, the brightness of the activity given to setActivity changes
 * and newBrightness is recorded. On confirm, the value is stored in the app's user settings and
 * written to the system brightness setting in manual mode. On cancel, the activity is set back to
 * the value read when the dialog opened.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Context;
import android.net.Uri;
import android.preference.DialogPreference;
import android.provider.Settings;
import android.util.AttributeSet;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.ScreenBrightness;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;

public class CustomSeekbarPreference extends DialogPreference implements
		SeekBar.OnSeekBarChangeListener {

	private static final String TAG = "CustomSeekbarPreference";

	private static final int MAXIMUM_BACKLIGHT = 255;
	/**
	 * Progress values below this are ignored by onProgressChanged.
	 */
	private static final int MINIMUM_BACKLIGHT = 5;

	/**
	 * Value shown when the dialog opened; a cancel restores the activity to it.
	 */
	private int oldBrightness;

	private int newBrightness;
	private SeekBar seekBar;
	private TextView textView;
	private Activity activity;

	public CustomSeekbarPreference(Context context, AttributeSet attrs) {
		super(context, attrs);

		setDialogLayoutResource(R.layout.pref_seekbar);
	}

	public void setActivity(Activity activity) {
		this.activity = activity;
	}

	@Override
	protected void onBindDialogView(View view) {
		super.onBindDialogView(view);

		seekBar = (SeekBar) view.findViewById(R.id.pref_seekbar);
		textView = (TextView) view.findViewById(R.id.pref_seekbar_text);

		String brideness = ((ZhiyueApplication) getContext()
				.getApplicationContext()).getUserSettings()
				.getScreenBrightness();
		oldBrightness = Integer.parseInt(brideness);
		// Reads the system backlight, falling back to the current newBrightness if the setting is
		// missing.
		oldBrightness = Settings.System.getInt(getContext()
				.getContentResolver(), Settings.System.SCREEN_BRIGHTNESS,
				newBrightness);
		newBrightness = oldBrightness;

		seekBar.setMax(MAXIMUM_BACKLIGHT);
		seekBar.setProgress(oldBrightness);
		seekBar.setOnSeekBarChangeListener(this);
		setSeekbarText(seekBar.getProgress());
	}

	protected void onDialogClosed(boolean positiveResult) {
		super.onDialogClosed(positiveResult);

		if (positiveResult) {
			((ZhiyueApplication) getContext().getApplicationContext())
					.getUserSettings().setScreenBrightness(
							newBrightness + "");
			Uri uri = android.provider.Settings.System
					.getUriFor(Settings.System.SCREEN_BRIGHTNESS);
			ContentResolver resolver = getContext().getContentResolver();
			// Switches the system to manual brightness mode before writing the value.
			android.provider.Settings.System.putInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS_MODE,
					Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);

			android.provider.Settings.System.putInt(resolver,
					Settings.System.SCREEN_BRIGHTNESS, newBrightness);
			// Tells observers of the brightness setting URI that it changed.
			resolver.notifyChange(uri, null);
			
			ZhiyueEventTrace.setScreenBrightness(getContext());
		} else {
			ScreenBrightness.setScreenBrightness(activity, oldBrightness);
		}
	}

	@Override
	public void onProgressChanged(SeekBar seekBar, int progress,
			boolean fromUser) {
		// For example, dragging to 3 leaves the text, the preview and newBrightness at the last
		// value of 5 or more.
		if (progress >= MINIMUM_BACKLIGHT) {
			setSeekbarText(seekBar.getProgress());
			ScreenBrightness.setScreenBrightness(activity, progress);
			newBrightness = progress;
		}

	}

	@Override
	public void onStartTrackingTouch(SeekBar seekBar) {
	}

	@Override
	public void onStopTrackingTouch(SeekBar seekBar) {

	}

	private void setSeekbarText(int progress) {
		// Shows, for example, "128/255".
		textView.setText(progress + "/" + seekBar.getMax());
	}
}
