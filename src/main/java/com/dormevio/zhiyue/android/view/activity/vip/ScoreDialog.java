/*
 * Shows a full-screen dialog with a sign-in message and a "+score" line, then tries to close it
 * two seconds later. dismiss() closes the dialog and calls the Callback only while the app is in
 * use and only once, guarded by flag. Otherwise it makes a tap on the dialog retry the dismiss.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.SafeDialog;

public class ScoreDialog {
	
	final SafeDialog dialog;
	/**
	 * Set to false after the first real dismiss, so handle() runs at most once even if dismiss is
	 * triggered again.
	 */
	private boolean flag = true;
	final Activity activity;
	Callback callback;
	Handler handler;

	public ScoreDialog(Activity activity, Callback callback) {
		this.activity = activity;
		this.callback = callback;
		dialog = new SafeDialog(activity, R.style.signin_dialog);
	}

	public boolean show(String signinone, String score) {
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT);
		ViewGroup vg = (ViewGroup) View.inflate(activity,
				R.layout.dialog_signin, null);
		((TextView) vg.findViewById(R.id.text_signin)).setText(signinone);
		((TextView) vg.findViewById(R.id.text_integral))
				.setText("+" + score);
		dialog.setContentView(vg);
		dialog.setCanceledOnTouchOutside(true);
		dialog.show();
		handler = new Handler();
		// The delayed dismiss runs 2000 ms later on the thread whose Looper created this Handler.
		handler.postDelayed(new Runnable() {
			public void run() {
				dismiss();
			}
		}, 2000);
		// Always returns true.
		return true;
	}

	public void dismiss() {
		if (flag && ((ZhiyueApplication) activity.getApplication()).isAppInUse()) {
			dialog.dismiss();
			flag = false;
			if (callback != null) {
				callback.handle();
			}
		} else {
			// Not dismissed yet: let a tap on the dialog dismiss it instead
			dialog.findViewById(R.id.lay_dialog).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View paramView) {
							dismiss();
						}
					});
		}
	}

	public static interface Callback {
		void handle();
	}

}
