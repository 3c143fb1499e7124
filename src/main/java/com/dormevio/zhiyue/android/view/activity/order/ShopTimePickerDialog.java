/*
 * Shows a full-screen 24-hour time picker dialog preset from an hour:minute string and reports the
 * chosen time through ConfirmCallback. createDialog builds, wires and shows the dialog in one
 * call. OK formats the picked time, passes it to the callback and then dismisses; the cancel
 * button and a tap on the backdrop layout dismiss without calling back.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.LinearLayout;
import android.widget.TimePicker;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;

public class ShopTimePickerDialog {

	public static void createDialog(final Context context,
			LayoutInflater inflater, String initTime,
			final ConfirmCallback callback) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT);
		final View root = inflater.inflate(R.layout.dialog_time_picker, null);
		((TimePicker) root.findViewById(R.id.time_picker)).setIs24HourView(true);
		// Parse errors and a missing minute part both end in the catch; e.g. "9" has no second
		// element, so a notice shows and the picker keeps its default time.
		String[] strings = initTime.split(":");

		try {
			Integer hour = Integer.parseInt(strings[0].toString());
			Integer minute = Integer.parseInt(strings[1].toString());
			((TimePicker) root.findViewById(R.id.time_picker))
					.setCurrentHour(hour);
			((TimePicker) root.findViewById(R.id.time_picker))
					.setCurrentMinute(minute);
		} catch (Exception e) {
			Notice.notice(context, R.string.dialog_time_picker_init_fail);
		}

		root.findViewById(R.id.ok).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				Integer hour = ((TimePicker) root.findViewById(R.id.time_picker))
						.getCurrentHour();
				Integer minute = ((TimePicker) root
						.findViewById(R.id.time_picker)).getCurrentMinute();
				String stringHour = hour.toString();
				// Pads to two digits, e.g. hour 9 and minute 5 become "09" and "05" before the
				// format resource is applied.
				if (stringHour.length() == 1) {
					stringHour = "0" + stringHour;
				}
				String stringMinute = minute.toString();
				if (stringMinute.length() == 1) {
					stringMinute = "0" + stringMinute;
				}
				String time = String.format(
						context.getString(R.string.dialog_time_picker_format),
						stringHour, stringMinute);
				// The callback runs before the dismiss, while the dialog is still showing.
				callback.handle(time);
				dialog.dismiss();
			}
		});

		root.findViewById(R.id.cancel).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		// A tap on the backdrop layout still closes the dialog, even though outside-touch
		// cancelling is turned off below.
		root.findViewById(R.id.lay_time_picker).setOnClickListener(
				new OnClickListener() {

					@Override
					public void onClick(View v) {
						dialog.dismiss();
					}
				});

		Window dialogWindow = dialog.getWindow();
		// The cast requires context to be an Activity; any other Context throws
		// ClassCastException.
		WindowManager m = ((Activity) context).getWindowManager();
		Display d = m.getDefaultDisplay();

		((LinearLayout) root.findViewById(R.id.lay_time_picker))
				.setMinimumHeight(d.getHeight());
		((LinearLayout) root.findViewById(R.id.lay_time_picker))
				.setMinimumWidth(d.getWidth());
		dialog.setContentView(root);
		dialog.setCanceledOnTouchOutside(false);

		LayoutParams p = dialogWindow.getAttributes(); // 获取对话框当前的参数值
		p.width = d.getWidth() ; // 宽度为屏幕宽度
		dialogWindow.setAttributes(p);
		dialog.show();
	}

	public interface ConfirmCallback {
		void handle(String time);
	}

}
