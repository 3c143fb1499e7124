/*
 * A top-anchored dialog offering three comment filters, assembled through its Builder. create
 * inflates the layout and positions the window, then wires each button only when a matching
 * listener was given. A click records the choice, recolors the buttons, calls the listener with
 * the dialog and a DialogInterface button constant, then dismisses. The chosen constant is kept in
 * selectedIndex for getCurrentSelectedFilterText, and getApiRev maps the same constants to 0, 1 or
 * 2.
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

//评论过滤对话框
public class CommentFilterDialog extends Dialog {

	private final Context	context;
	
	private Button		btnFromAll;
	private Button		btnFromApp;
	private Button		btnFromWeibo;
	
	/**
	 * Holds a DialogInterface button constant; any value other than NEUTRAL or NEGATIVE is treated
	 * as POSITIVE, the first button.
	 */
	private int			selectedIndex;
	
	public CommentFilterDialog(Context context, int theme) {
		super(context, theme);
		this.context = context;
	}

	public CommentFilterDialog(Context context) {
		super(context);
		this.context = context;
	}

	/**
	 * Colors the chosen button white and the others gray: NEUTRAL selects the third button,
	 * NEGATIVE the second, and POSITIVE or any other value the first. The value is then stored
	 * unchanged.
	 */
	private void setSelectedBtn(int id) {
		switch (id) {
		case DialogInterface.BUTTON_NEUTRAL:
			btnFromAll.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromApp.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromWeibo.setTextColor(context.getResources().getColor(R.color.font_white));
			break;
			
		case DialogInterface.BUTTON_NEGATIVE:
			btnFromAll.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromApp.setTextColor(context.getResources().getColor(R.color.font_white));
			btnFromWeibo.setTextColor(context.getResources().getColor(R.color.font_gray));
			break;
			
		case DialogInterface.BUTTON_POSITIVE:
		default:
			btnFromAll.setTextColor(context.getResources().getColor(R.color.font_white));
			btnFromApp.setTextColor(context.getResources().getColor(R.color.font_gray));
			btnFromWeibo.setTextColor(context.getResources().getColor(R.color.font_gray));
			break;
		}
		
		selectedIndex = id;
	}
	
	public static class Builder {
		private Context context;
		private final int gravity = Gravity.TOP | Gravity.CENTER_HORIZONTAL;
		private View contentView;
		private OnClickListener positiveButtonClickListener;
		private OnClickListener neutralButtonClickListener;
		private OnClickListener negativeButtonClickListener;
		/**
		 * Becomes the window's y offset below the top edge.
		 */
		private int  marginTop = 40;
		/**
		 * -1 is the value of DialogInterface.BUTTON_POSITIVE, so by default the first button
		 * starts selected.
		 */
		private int selectedBtnIndex = -1;

		public Builder(Context context) {
			this.context = context;
		}

		// 设置界面
		public Builder setContentView(View val) {
			contentView = val;
			return this;
		}


		public Builder setPositiveButton(OnClickListener val) {
			positiveButtonClickListener = val;
			return this;
		}

		public Builder setNeutralButton(OnClickListener val) {
			neutralButtonClickListener = val;
			return this;
		}

		public Builder setNegativeButton(OnClickListener val) {
			negativeButtonClickListener = val;
			return this;
		}

		public Builder setMarginTop(int val) {
			marginTop = val;
			return this;
		}
		
		public Builder setSelectedBtn(int val) {
			selectedBtnIndex = val;
			return this;
		}
		
		public CommentFilterDialog create() {

			LayoutInflater inflater = (LayoutInflater) context
					.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			final CommentFilterDialog dialog = new CommentFilterDialog(
					context, R.style.common_dialog);

			View layout = inflater.inflate(
					R.layout.dialog_comment_filter, null);
			
			// All three buttons are looked up before any listener is wired, so the final
			// setSelectedBtn can recolor them even when some listeners are absent.
			dialog.btnFromAll  = (Button) layout.findViewById(R.id.btn_comment_from_all);
			dialog.btnFromApp = (Button) layout.findViewById(R.id.btn_comment_from_app);
			dialog.btnFromWeibo = (Button) layout.findViewById(R.id.btn_comment_from_weibo);
			
			// position the dialog window
			WindowManager.LayoutParams wmlp = dialog.getWindow().getAttributes();
			wmlp.width = ViewGroup.LayoutParams.MATCH_PARENT;
			wmlp.height = ViewGroup.LayoutParams.WRAP_CONTENT;
			wmlp.gravity = this.gravity;
			wmlp.y = this.marginTop;

			// set the dialog content
			dialog.addContentView(layout,
					new ViewGroup.LayoutParams(wmlp));

			// set the positive button
			if (positiveButtonClickListener != null) {
				dialog.btnFromAll = (Button) layout
						.findViewById(R.id.btn_comment_from_all);
				dialog.btnFromAll.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.setSelectedBtn(DialogInterface.BUTTON_POSITIVE);
						positiveButtonClickListener.onClick(dialog, DialogInterface.BUTTON_POSITIVE);
						dialog.dismiss();
					}
				});
			}

			// set the negative button
			if (negativeButtonClickListener != null) {
				dialog.btnFromApp = (Button) layout
						.findViewById(R.id.btn_comment_from_app);
				dialog.btnFromApp.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.setSelectedBtn(DialogInterface.BUTTON_NEGATIVE);
						negativeButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEGATIVE);
						dialog.dismiss();
					}
				});
			}
			
			// set the neutral button
			if (neutralButtonClickListener != null) {
				dialog.btnFromWeibo = (Button) layout
						.findViewById(R.id.btn_comment_from_weibo);
				dialog.btnFromWeibo.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						dialog.setSelectedBtn(DialogInterface.BUTTON_NEUTRAL);
						neutralButtonClickListener.onClick(dialog, DialogInterface.BUTTON_NEUTRAL);
						dialog.dismiss();
					}
				});
			}

			dialog.setContentView(layout);
			dialog.setCanceledOnTouchOutside(true);

			// Applied last, after the buttons are bound, to show the initial selection.
			dialog.setSelectedBtn(this.selectedBtnIndex);
			return dialog;
		}

	}
	
	/**
	 * Resets all three button labels to their string resources.
	 */
	public void updateCommentFilterText() {
		btnFromAll.setText(context.getResources().getString(R.string.comment_filter_dialog_from_all));
		btnFromApp.setText(context.getResources().getString(R.string.comment_filter_dialog_from_app));
		btnFromWeibo.setText(context.getResources().getString(R.string.comment_filter_dialog_from_weibo));
	}
	
	/**
	 * Reads the label of the selected button, falling back to the first button for any
	 * unrecognized value.
	 */
	public String getCurrentSelectedFilterText() {
		
		String txt = null;
		
		switch (selectedIndex) {
		case DialogInterface.BUTTON_NEUTRAL:
			txt = btnFromWeibo.getText().toString();
			break;
			
		case DialogInterface.BUTTON_NEGATIVE:
			txt = btnFromApp.getText().toString();
			break;
			
		case DialogInterface.BUTTON_POSITIVE:
		default:
			txt = btnFromAll.getText().toString();
			break;
		}
		
		return txt;
	}
	
	/**
	 * Maps a button constant to a revision number: NEUTRAL gives 2, NEGATIVE gives 1, and POSITIVE
	 * or anything else gives 0. For example, getApiRev(DialogInterface.BUTTON_NEGATIVE) returns 1.
	 */
	public static int getApiRev(int btnIndex) {
		
		int apiRev = 0;
		
		switch (btnIndex) {
		case DialogInterface.BUTTON_NEUTRAL:
			apiRev = 2;
			break;
			
		case DialogInterface.BUTTON_NEGATIVE:
			apiRev = 1;
			break;
			
		case DialogInterface.BUTTON_POSITIVE:
		default:
			apiRev = 0;
			break;
		}
		
		return apiRev;
	}
}
