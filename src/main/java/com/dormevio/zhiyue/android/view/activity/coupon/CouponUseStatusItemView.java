/*
 * Shows one coupon's usage state and its code in the given activity, with a button that copies the
 * code to the clipboard. initView first hides all three state labels and the code row, then shows
 * the one label that matches the status, fills in the code, wires the copy button and shows the
 * code row again.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.system.ClipboardManager;
import com.dormevio.zhiyue.android.utils.Notice;

public class CouponUseStatusItemView {
	Activity activity;

	public CouponUseStatusItemView(Activity activity) {
		this.activity = activity;
	}

	/**
	 * num is final so the click listener can capture it; each click copies this value and shows a
	 * success notice.
	 */
	public void initView(int status, final String num) {
		activity.findViewById(R.id.text_coupon_status_unused).setVisibility(
				View.GONE);
		activity.findViewById(R.id.text_coupon_status_used).setVisibility(
				View.GONE);
		activity.findViewById(R.id.text_coupon_status_expired).setVisibility(
				View.GONE);
		activity.findViewById(R.id.lay_coupon_code).setVisibility(View.GONE);
		// 0 shows unused and 1 shows used; any other value, such as 2 or -1, falls through to
		// expired.
		if (status == 0) {
			activity.findViewById(R.id.text_coupon_status_unused)
					.setVisibility(View.VISIBLE);
		} else if (status == 1) {
			activity.findViewById(R.id.text_coupon_status_used).setVisibility(
					View.VISIBLE);
		} else {
			activity.findViewById(R.id.text_coupon_status_expired)
					.setVisibility(View.VISIBLE);
		}
		((TextView) activity.findViewById(R.id.text_coupon_code)).setText(num);
		activity.findViewById(R.id.copy_coupon_code).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View view) {
						new ClipboardManager(activity).copy(num);
						Notice.notice(activity, R.string.copy_success);
					}
				});
		// The code row is hidden at the start and shown again here, so it always ends up visible,
		// whatever the status.
		activity.findViewById(R.id.lay_coupon_code).setVisibility(View.VISIBLE);
	}
}
