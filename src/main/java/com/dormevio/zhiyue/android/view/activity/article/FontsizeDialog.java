/*
 * Builds a dialog anchored near the top of the screen where the user picks one of three font
 * sizes: small, normal or large. The Builder collects listeners and a preselected index, then
 * create inflates the layout, finds the buttons, wires them and highlights the preselection. The
 * static helpers share one array of font size values, loaded only by initFontSize, which both
 * constructors call. getFontSize and matchIndex therefore need a dialog to have been constructed,
 * or initFontSize called, first.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;

public class FontsizeDialog extends Dialog {

	/**
	 * Shared by all instances and null until initFontSize runs; after that it is never reloaded.
	 */
	private static String[] fontSize;
	private Button fontsizeSmallBtn;
	private Button fontsizeNormalBtn;
	private Button fontsizeLargeBtn;

	public FontsizeDialog(Context context, int theme) {
		super(context, theme);
		initFontSize(context);
	}

	public FontsizeDialog(Context context) {
		super(context);
		initFontSize(context);
	}

	/**
	 * Loads only on the first call; a later call with another context keeps the first array.
	 */
	public static void initFontSize(Context context) {
		if (fontSize == null) {
			fontSize = context.getResources().getStringArray(R.array.pref_font_size_values);
		}
	}

	/**
	 * Gives exactly one button the pressed shape and resets the other two, with 0, 1 and 2 meaning
	 * small, normal and large. Any other index, such as the Builder's default of -1, changes
	 * nothing. The buttons must already be assigned, which create does before calling this.
	 */
	private void setSelectedBtn(int btnIndex) {
		switch (btnIndex) {
		case 0:
			fontsizeSmallBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
			fontsizeNormalBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeLargeBtn.setBackgroundResource(R.drawable.btn_style0);
			break;
		case 1:
			fontsizeSmallBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeNormalBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
			fontsizeLargeBtn.setBackgroundResource(R.drawable.btn_style0);
			break;
		case 2:
			fontsizeSmallBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeNormalBtn.setBackgroundResource(R.drawable.btn_style0);
			fontsizeLargeBtn.setBackgroundResource(R.drawable.shape_style0_pressed);
			break;

		default:
			break;
		}
	}

	/**
	 * There is no bounds check, so an index outside the array throws.
	 */
	public static String getFontSize(int index) {
		return fontSize[index];
	}

	/**
	 * Returns the first position whose value equals fontsize, or -1 for null or no match; for
	 * example, a match on the array's second entry returns 1.
	 */
	public static int matchIndex(String fontsize) {
		if (null != fontsize)
			for (int i = 0; i < fontSize.length; i++) {
				if (fontSize[i].equals(fontsize)) {
					return i;
				}
			}
		return -1;
	}

	public static class Builder {
		private Context context;
		private View contentView;
		private DialogInterface.OnClickListener positiveButtonClickListener;
		private DialogInterface.OnClickListener neutralButtonClickListener;
		private DialogInterface.OnClickListener negativeButtonClickListener;
		/**
		 * Top and horizontally centred, so params.y below works as an offset down from the top
		 * edge.
		 */
		private final int gravity = Gravity.NO_GRAVITY | Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		private int marginTop = 40;

		public Builder(Context context) {
			this.context = context;
		}

		public Builder setContentView(View v) {
			this.contentView = v;
			return this;
		}

		public Builder setPositiveButton(DialogInterface.OnClickListener listener) {
			this.positiveButtonClickListener = listener;
			return this;
		}

		public Builder setNeutralButton(DialogInterface.OnClickListener listener) {
			this.neutralButtonClickListener = listener;
			return this;
		}

		public Builder setNegativeButton(DialogInterface.OnClickListener listener) {
			this.negativeButtonClickListener = listener;
			return this;
		}

		public Builder setMarginTop(int marginTop) {
			this.marginTop = marginTop;
			return this;
		}

		/**
		 * The default of -1 leaves every button unhighlighted.
		 */
		private int selectedBtnIndex = -1;

		public Builder setSelectedBtn(int index) {
			this.selectedBtnIndex = index;
			return this;
		}

		public FontsizeDialog create() {
			LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final FontsizeDialog dialog = new FontsizeDialog(context, R.style.common_dialog);
			View layout = inflater.inflate(R.layout.dialog_fontsize, null);

			// These are the window's own attributes, changed in place, and they also seed the
			// content view's layout params.
			WindowManager.LayoutParams params = dialog.getWindow().getAttributes();
			params.width = WindowManager.LayoutParams.MATCH_PARENT;
			params.height = WindowManager.LayoutParams.WRAP_CONTENT;
			params.gravity = gravity;
			params.y = marginTop;

			dialog.addContentView(layout, new ViewGroup.LayoutParams(params));

			dialog.fontsizeSmallBtn = (Button) layout.findViewById(R.id.btn_fontsize_small);
			// Without a listener this button gets no click handler, so tapping it neither updates
			// the highlight nor dismisses the dialog.
			if (negativeButtonClickListener != null) {
				dialog.fontsizeSmallBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						// The caller's listener runs first. Small reports BUTTON_NEGATIVE, large
						// BUTTON_POSITIVE and normal BUTTON_NEUTRAL, and each then highlights its
						// own index and dismisses.
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						dialog.setSelectedBtn(0);
						dialog.dismiss();
					}
				});
			}
			dialog.fontsizeLargeBtn = (Button) layout.findViewById(R.id.btn_fontsize_large);
			if (positiveButtonClickListener != null) {
				dialog.fontsizeLargeBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						dialog.setSelectedBtn(2);
						dialog.dismiss();
					}
				});
			}
			dialog.fontsizeNormalBtn = (Button) layout.findViewById(R.id.btn_fontsize_normal);
			if (neutralButtonClickListener != null) {
				dialog.fontsizeNormalBtn.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						dialog.setSelectedBtn(1);
						dialog.dismiss();
					}
				});
			}

			dialog.setContentView(layout);
			// Lets a tap outside the window close the dialog without any listener being called.
			dialog.setCanceledOnTouchOutside(true);
			// This must come after all three buttons are assigned, since setSelectedBtn
			// dereferences them for indices 0 to 2.
			dialog.setSelectedBtn(this.selectedBtnIndex);
			return dialog;
		}
	}
}
