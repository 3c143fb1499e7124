/*
 * Shows one coupon, passed in as JSON, with its number and a preview, and lets the user confirm
 * its verification. Confirming sends the coupon's QR value through CouponAsyncTask.verifyCoupon. A
 * zero result opens the result activity. When that activity returns RESULT_OK, this activity
 * passes RESULT_OK up to its own caller and finishes.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;

public class CouponManageDetailVerifyPreviewActivity extends FrameActivity {

	static final String COUPON_ITEM = "couponItem";
	/**
	 * Request code used for the result activity, which this class's onActivityResult checks.
	 */
	static final int REQUEST_VERIFY_SUCCESS = 1;
	CouponItemMeta couponItemMeta;

	public static void start(Activity activity, CouponItemMeta couponItemMeta,
			int requestCode) {
		Intent intent = new Intent(activity,
				CouponManageDetailVerifyPreviewActivity.class);
		// If serialization throws, the extra is left out and onCreate reads a null string.
		try {
			String strCoupon = JsonWriter.writeValue(couponItemMeta);
			intent.putExtra(COUPON_ITEM, strCoupon);
		} catch (Exception e) {
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_manage_detail_verify_preview);
		super.initSlidingMenu(false);
		String strCoupon = getIntent().getStringExtra(COUPON_ITEM);
		try {
			// The parsed coupon is the only source of data for initActivityData and
			// initActivityBtn.
			couponItemMeta = JsonParser.getValueEx(strCoupon,
					CouponItemMeta.class);
		} catch (Exception e) {
		}
		initActivityData();
		initActivityBtn();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_VERIFY_SUCCESS && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	private void initActivityData() {
		((TextView) findViewById(R.id.text_coupon_num)).setText(couponItemMeta
				.getNum());
		CouponPreviewItemView couponPreviewItemView = new CouponPreviewItemView(
				this);
		// The preview is built from the coupon's existing images, with null passed for the drafts.
		couponPreviewItemView.initView(couponItemMeta.getTitle(),
				couponItemMeta.getDesc(), couponItemMeta.getFrom(),
				couponItemMeta.getTo(), couponItemMeta.getImages(), null);
	}
	
	private void initActivityBtn() {
		// A status of 1 hides the confirm control and shows the used notice instead. Any other
		// status shows the confirm control and attaches the verify request to it.
		if (couponItemMeta.getStatus() == 1) {
			findViewById(R.id.lay_verify_coupon_confirm).setVisibility(
					View.GONE);
			findViewById(R.id.text_notice_used).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lay_verify_coupon_confirm).setVisibility(
					View.VISIBLE);
			findViewById(R.id.text_notice_used).setVisibility(View.GONE);
			findViewById(R.id.lay_verify_coupon_confirm).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							final String couponNum = couponItemMeta.getQr();
							// When the QR value is blank, the click does nothing: no request is
							// made and no message is shown.
							if (StringUtils.isNotBlank(couponNum)) {
								new CouponAsyncTask(
										((ZhiyueApplication) getApplicationContext())
												.getZhiyueModel()).verifyCoupon(
										couponNum,
										new CouponAsyncTask.CouponItemCallback() {

											@Override
											public void onBegin() {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.VISIBLE);
												// Clicks are blocked while the request runs so a
												// second tap cannot send another verify request;
												// handle restores clicks whatever the outcome.
												findViewById(
														R.id.lay_verify_coupon_confirm)
														.setClickable(false);
											}

											@Override
											public void handle(Exception e,
													CouponItemMeta message) {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.GONE);
												findViewById(
														R.id.lay_verify_coupon_confirm)
														.setClickable(true);
												if (e == null && message != null) {
													// A non-zero result is shown as a failure notice
													// with the server's message. A zero result opens the
													// success result screen with an empty reason and the
													// returned status.
													if (message.getResult() != 0) {
														notice(getString(R.string.coupon_verified_failed)
																+ ": "
																+ message.getMessage());
													} else {
														CouponManageDetailVerifiedResultActivity
																.start(getActivity(),
																		couponNum,
																		true,
																		"",
																		message.getStatus(),
																		REQUEST_VERIFY_SUCCESS);
													}
												} else {
													// Reached when the request threw or returned no
													// coupon; a generic failure notice is shown.
													notice(getString(R.string.coupon_verified_failed));
												}
											}
										});
							}

						}
					});
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Recycles the images held by the image views under the preview container when the
		// activity is destroyed.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
	}
}
