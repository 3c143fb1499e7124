/*
 * Builds, but does not show, a full-screen dialog with a title and one tappable row per name.
 * Tapping a row reports its index and the dialog to the caller's listener. Tapping the surrounding
 * area reports a cancel and dismisses the dialog.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.Display;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

public class CuttListDialog {

	public static Dialog createDialog(Context context,
			LayoutInflater layoutInflater, String title, CharSequence[] names,
			final DialogInterface.OnClickListener listener) {
		// Delegates with no cancel listener, so taps on the surrounding area only dismiss.
		return createDialog(context,layoutInflater,title,names,listener,null);
	}

	public static Dialog createDialog(Context context,
			LayoutInflater layoutInflater, String title, CharSequence[] names,
			final DialogInterface.OnClickListener listener,
			final DialogInterface.OnCancelListener cancelListener) {

		final Dialog dialog = new Dialog(context,
				R.style.common_dialog);

		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		View view = null;

		view = layoutInflater.inflate(R.layout.dialog_cutt_style_list,
				null);
		((TextView) view.findViewById(com.dormevio.zhiyue.android.R.id.title))
				.setText(title);
		if (names != null) {
			for (int i = 0; i < names.length; i++) {
				// Copied into a final local so each row's listener keeps its own index; the third
				// row reports 2.
				final int index = i;
				View v = layoutInflater.inflate(
						R.layout.dialog_cutt_style_list_item, null);
				TextView textView = (TextView) v
						.findViewById(com.dormevio.zhiyue.android.R.id.action_name);
				textView.setText(names[i]);
				textView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						// Row taps do not dismiss the dialog; the listener must do that if needed.
						listener.onClick(dialog, index);
					}
				});
				((LinearLayout) view
						.findViewById(com.dormevio.zhiyue.android.R.id.names_list))
						.addView(v);
			}

			view.findViewById(com.dormevio.zhiyue.android.R.id.lay_preview).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					// The cancel listener runs before dismiss and receives the same dialog.
					if(cancelListener!=null)
						cancelListener.onCancel(dialog);
					dialog.dismiss();
				}
			});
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

			// The content is set only inside the names check, so a null names array yields a
			// dialog with no content view.
			dialog.setContentView(view);
			// Dismiss This Dialog,When TouchOutside Chick
			dialog.setCanceledOnTouchOutside(true);
			// The listener is also registered as the dialog's cancel listener, so a cancel such as
			// an outside touch reports to it as well.
			if(cancelListener!=null)
				dialog.setOnCancelListener(cancelListener);
		}
		return dialog;
	}
}
