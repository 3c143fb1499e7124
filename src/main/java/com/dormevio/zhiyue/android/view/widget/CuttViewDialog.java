/*
 * Builds and shows a full-screen dialog with a title, a content view supplied by the caller, a
 * confirm button with custom text and a cancel button, then returns the dialog so the caller can
 * dismiss it.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Dialog;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 与 CuttDialog 同样式的对话框，正文是调用方给的控件
 */
public class CuttViewDialog {

	public static Dialog createDialog(Context context, LayoutInflater layoutInflater, String title, View content,
			String buttonText, final CuttDialog.ConfirmCallback confirmCallback) {
		final Dialog dialog = new Dialog(context, R.style.common_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View view = layoutInflater.inflate(R.layout.dialog_cutt_style_view, null);
		((TextView) view.findViewById(R.id.title)).setText(title);
		((TextView) view.findViewById(R.id.text_delete)).setText(buttonText);
		// A view can have only one parent, so content is first detached from any earlier parent;
		// this lets the same view be reused in a new dialog.
		if (content.getParent() instanceof ViewGroup) {
			((ViewGroup) content.getParent()).removeView(content);
		}
		((ViewGroup) view.findViewById(R.id.dialog_content)).addView(content);
		view.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		view.findViewById(R.id.delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The callback may be null and runs before dismissal; the dialog closes either
				// way.
				if (confirmCallback != null) {
					confirmCallback.onClick(v);
				}
				dialog.dismiss();
			}
		});
		dialog.setContentView(view);
		// Touching outside the dialog also closes it, without calling the callback.
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		return dialog;
	}
}
