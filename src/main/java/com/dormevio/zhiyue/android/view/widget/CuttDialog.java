/*
 * Builds full-screen custom dialogs from layout resources. The confirm, alert and delete variants
 * all delegate to createDialog with different button texts, colors and callbacks, and createDialog
 * shows the dialog itself. createLoadingDialog instead returns an unshown dialog for the caller to
 * show and dismiss. Callers react through ConfirmCallback, which receives the clicked view.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.Display;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class CuttDialog {

	public static void createConfirmDialog(Context context,
			LayoutInflater layoutInflater, String title, String text,
			String buttonText, String buttonCancelText, boolean isDismissOnBackKey,
			ConfirmCallback confirmCallback, ConfirmCallback cancelCallback) {
		// The cancel button shows buttonCancelText and runs cancelCallback; outside taps never
		// dismiss this dialog.
		createDialog(context, layoutInflater, title, text,buttonText , false, 0,
				buttonCancelText, false, confirmCallback, cancelCallback, false, isDismissOnBackKey);
	}

	public static void createConfirmDialog(Context context,
			LayoutInflater layoutInflater, String title, String text,
			String buttonText, ConfirmCallback confirmCallback, ConfirmCallback cancelCallback) {
		// An empty cancel text leaves the layout's own text on the cancel button.
		createDialog(context, layoutInflater, title, text, buttonText, false, 0,
				"", false, confirmCallback, cancelCallback, false, false);
	}
	
	public static void createConfirmDialog(Context context,
			LayoutInflater layoutInflater, String title, String text,
			String buttonText, boolean isDismissOnTouchOutside,
			ConfirmCallback confirmCallback) {
		createDialog(context, layoutInflater, title, text, buttonText, false, 0,
				"", isDismissOnTouchOutside, confirmCallback, null, false, false);
	}

	public static void createAlertDialog(Context context,
			LayoutInflater layoutInflater, String title, String text, String buttonText, boolean isDismissOnBackKey,
			boolean isDismissOnTouchOutside, ConfirmCallback confirmCallback) {
		// Only the cancel button is shown, carrying buttonText and the caller's callback as
		// cancelCallback. The null confirm callback is never reached because singleButton hides
		// the delete button.
		createDialog(context, layoutInflater, title, text, "", false, 0,
				buttonText, isDismissOnTouchOutside, null, confirmCallback, true, isDismissOnBackKey);
	}

	public static void createDeleteDialog(Context context,
			LayoutInflater layoutInflater, String title, String text,
			String buttonText, ConfirmCallback confirmCallback) {
		// Delete dialogs give the confirm text a fixed color and allow dismissal by an outside
		// tap.
		createDialog(context, layoutInflater, title, text, buttonText, true,
				Color.rgb(0xE7, 0x4C, 0x3C), "", true, confirmCallback, null, false, false);
	}

	public static void createDeleteDialog(Context context,
			LayoutInflater layoutInflater, String title, String text,
			String buttonText, String cancelButtonText,
			ConfirmCallback confirmCallback) {
		createDialog(context, layoutInflater, title, text, buttonText, true,
				Color.rgb(0xE7, 0x4C, 0x3C), cancelButtonText, true,
				confirmCallback, null, false, false);
	}

	public static void createDeleteDialog(Context context,
			LayoutInflater layoutInflater, String title, String text,
			ConfirmCallback confirmCallback) {
		createDeleteDialog(
				context,
				layoutInflater,
				title,
				text,
				context.getString(com.dormevio.zhiyue.android.R.string.btn_delete),
				confirmCallback);
	}

	/**
	 * text_delete holds the confirm button's text, and the cancel view always closes the dialog
	 * before calling cancelCallback, if one is set. Preconditions: confirmCallback must be
	 * non-null unless singleButton is true, and the inflated layout must contain every id looked
	 * up here.
	 */
	public static void createDialog(Context context,
			LayoutInflater layoutInflater, String title, String text,
			String buttonText, boolean buttonColor, int color,
			String cancelButtonText,
			final boolean isDismissOnTouchOutside,
			final ConfirmCallback confirmCallback,
			final ConfirmCallback cancelCallback,
			boolean singleButton,
			boolean isDismissOnBackKey) {
		final Dialog dialog = new Dialog(context,
				com.dormevio.zhiyue.android.R.style.common_dialog);
		
		// Sizing the window to match its parent lets the dialog's root layout span the whole
		// screen.
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View view = null;
		// Blank text selects the layout without a message body; the title is still set in either
		// layout.
		if(StringUtils.isBlank(text)) {
			view = layoutInflater.inflate(
					com.dormevio.zhiyue.android.R.layout.dialog_cutt_style_notitle, null);
		}else {
			view = layoutInflater.inflate(
					com.dormevio.zhiyue.android.R.layout.dialog_cutt_style, null);
			((TextView)view.findViewById(com.dormevio.zhiyue.android.R.id.text)).setText(text);
		}

		((TextView) view.findViewById(com.dormevio.zhiyue.android.R.id.title))
				.setText(title);
		((TextView) view.findViewById(com.dormevio.zhiyue.android.R.id.text_delete))
				.setText(buttonText);
		if (StringUtils.isNotBlank(cancelButtonText)) {
			((TextView) view
					.findViewById(com.dormevio.zhiyue.android.R.id.text_cancel))
					.setText(cancelButtonText);
		}
		if (buttonColor) {
			((TextView) view
					.findViewById(com.dormevio.zhiyue.android.R.id.text_delete))
					.setTextColor(color);
		}
		view.findViewById(com.dormevio.zhiyue.android.R.id.cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dialog.dismiss();
				if(cancelCallback!=null)
					cancelCallback.onClick(view);
			}
		});
		if(singleButton)
			view.findViewById(com.dormevio.zhiyue.android.R.id.delete).setVisibility(View.GONE);
		else
			view.findViewById(com.dormevio.zhiyue.android.R.id.delete).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The callback runs before dismissal, so it sees the dialog still showing; if it
				// throws, the dialog stays open.
				confirmCallback.onClick(view);
				dialog.dismiss();
			}
		});
		view.findViewById(com.dormevio.zhiyue.android.R.id.lay_preview).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {
				// Taps on the surrounding area dismiss the dialog only when no cancelCallback is
				// set and isDismissOnTouchOutside is true; dismissing here never runs
				// cancelCallback.
				if(cancelCallback==null &&isDismissOnTouchOutside)
					dialog.dismiss();
			}
		});
		// Setting lay_preview's minimum size to the display's width and height makes it at least
		// as large as the screen.
		if (context instanceof Activity) {

			WindowManager manage = ((Activity) context).getWindowManager();
			Display display = manage.getDefaultDisplay();
			((LinearLayout) view
					.findViewById(com.dormevio.zhiyue.android.R.id.lay_preview))
					.setMinimumHeight(display.getHeight());
			((LinearLayout) view
					.findViewById(com.dormevio.zhiyue.android.R.id.lay_preview))
					.setMinimumWidth(display.getWidth());
		}

		dialog.setContentView(view);
		// Dismiss This Dialog,When TouchOutside Chick Or not
		dialog.setCanceledOnTouchOutside(isDismissOnTouchOutside);
		// When true, back-key down events are consumed, and all other keys fall through to default
		// handling.
		if(isDismissOnBackKey)
			dialog.setOnKeyListener(new DialogInterface.OnKeyListener() {
				@Override
				public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
					if (keyCode == KeyEvent.KEYCODE_BACK
							&& event.getAction() == KeyEvent.ACTION_DOWN) {
						return true;
					} else
						return false; // 默认返回 false
				}
			});
		dialog.show();
	}

	/**
	 * loadingId is a string resource id. Outside taps never close this dialog, and the caller must
	 * call show.
	 */
	public static Dialog createLoadingDialog(Context context,
			LayoutInflater layoutInflater, int loadingId) {

		final Dialog dialog = new Dialog(context,
				com.dormevio.zhiyue.android.R.style.common_dialog);

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View view = null;

		view = layoutInflater.inflate(
				com.dormevio.zhiyue.android.R.layout.dialog_cutt_style_loading, null);
		((TextView) view.findViewById(com.dormevio.zhiyue.android.R.id.text_loading))
				.setText(loadingId);

		if (context instanceof Activity) {

			WindowManager manage = ((Activity) context).getWindowManager();
			Display display = manage.getDefaultDisplay();
			((LinearLayout) view
					.findViewById(com.dormevio.zhiyue.android.R.id.lay_preview))
					.setMinimumHeight(display.getHeight());
			((LinearLayout) view
					.findViewById(com.dormevio.zhiyue.android.R.id.lay_preview))
					.setMinimumWidth(display.getWidth());
		}

		dialog.setContentView(view);
		dialog.setCanceledOnTouchOutside(false);
		return dialog;
	}

	public interface ConfirmCallback {
		public void onClick(View view);
	}

}
