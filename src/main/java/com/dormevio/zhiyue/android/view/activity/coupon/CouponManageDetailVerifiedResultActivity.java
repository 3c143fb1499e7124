/*
 * Shows the outcome of a coupon verification. On success it shows a panel that, when tapped,
 * returns RESULT_OK and closes. On failure it shows a panel whose text comes from the passed
 * reason or the coupon status.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class CouponManageDetailVerifiedResultActivity extends FrameActivity {
	static final String REASON = "REASON";
	static final String COUPON_NUM = "couponNum";
	static final String COUPON_STATUS = "couponStatus";
	static final String IS_VERIFIED_SUCCESS = "isVerifiedSuccess";

	public static void start(Activity activity, String couponNum,
			boolean isVerifiedSuccess, String reason, int couponStatus,
			int requestCode) {
		Intent intent = new Intent(activity,
				CouponManageDetailVerifiedResultActivity.class);
		intent.putExtra(COUPON_NUM, couponNum);
		intent.putExtra(IS_VERIFIED_SUCCESS, isVerifiedSuccess);
		intent.putExtra(COUPON_STATUS, couponStatus);
		// The reason extra is set only when it is non-null, and onCreate treats a missing reason
		// and a blank one the same way.
		if (reason != null) {
			intent.putExtra(REASON, reason);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_manage_detail_verified_result);
		super.initSlidingMenu(false);
		Intent intent = getIntent();
		String reason = intent.getStringExtra(REASON);
		boolean isVerifiedSuccess = intent.getBooleanExtra(IS_VERIFIED_SUCCESS,
				false);
		int couponStatus = intent.getIntExtra(COUPON_STATUS, 0);
		if (isVerifiedSuccess) {
			findViewById(R.id.lay_verified_success).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_verified_failed).setVisibility(View.GONE);
			// The header back button is hidden on success, so tapping the success panel is the
			// path that sends RESULT_OK to the caller.
			findViewById(R.id.btn_header_left).setVisibility(View.GONE);
			findViewById(R.id.lay_verified_success).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							setResult(RESULT_OK);
							finish();
						}
					});
		} else {
			findViewById(R.id.lay_verified_success).setVisibility(View.GONE);
			findViewById(R.id.lay_verified_failed).setVisibility(View.VISIBLE);
			// A non-blank reason takes priority. Without one, status 2 selects the expire-fail
			// string, and any other status keeps the layout's default text.
			if (StringUtils.isNotBlank(reason)) {
				((TextView) findViewById(R.id.text_verified_failed))
						.setText(reason);
			} else {
				if (couponStatus == 2) {
					((TextView) findViewById(R.id.text_verified_failed))
							.setText(R.string.coupon_verify_expire_fail);
				}
			}
		}

	}
}
