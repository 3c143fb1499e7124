/*
 * Wires the message screen's two header buttons: clear opens a confirmation dialog and, on OK,
 * calls the listener set through setOnConfirmClearListener, while close finishes the activity. The
 * listener is read at click time, so it can be set after construction, and confirming does nothing
 * if none was set.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class HeaderController {

	public static interface OnConfirmClearListener {

		void onConfirmClear();

	}

	private OnConfirmClearListener onConfirmClearListener;

	public HeaderController(final Activity activity, final Button btnClear,
			final Button btnClose) {

		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {

				CuttDialog.createConfirmDialog(activity,
						(LayoutInflater) activity
								.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
						activity.getString(R.string.alert_dialog_clear), "",
						activity.getString(R.string.btn_ok), true,
						new CuttDialog.ConfirmCallback() {

							@Override
							public void onClick(View view) {
								if (onConfirmClearListener != null) {
									onConfirmClearListener.onConfirmClear();
								}
							}

						});

			}
		});

		btnClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				activity.finish();
			}
		});
	}

	/**
	 * Returns this so the call can be chained onto the constructor, as the activity does.
	 */
	public HeaderController setOnConfirmClearListener(
			OnConfirmClearListener onConfirmClearListener) {
		this.onConfirmClearListener = onConfirmClearListener;
		return this;
	}

}
