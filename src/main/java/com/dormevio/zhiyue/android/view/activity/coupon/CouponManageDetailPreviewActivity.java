/*
 * Previews a coupon that is being created or edited, then saves it to the server. start() packs
 * the coupon fields into an Intent, encoding the image drafts as a JSON string, and onCreate reads
 * them back into fields. initViewData uses those fields to build the preview view and the
 * take-status view. The save button calls submit(), which creates or updates the coupon through
 * CouponAsyncTask. On success the saved coupon goes back to the caller as JSON with RESULT_OK. On
 * failure a dialog offers to retry the same submit.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.sql.Timestamp;
import java.util.List;

public class CouponManageDetailPreviewActivity extends FrameActivity {
	/**
	 * Intent extra keys shared by start() and onCreate; CouponItem is instead the key of the
	 * result extra returned to the caller on a successful save.
	 */
	static final String ImageDrafts = "imageDrafts";
	static final String CouponTotal = "couponTotal";
	static final String CouponLeft = "couponLeft";
	static final String CouponTo = "couponTo";
	static final String CouponFrom = "couponFrom";
	static final String CouponDesc = "couponDesc";
	static final String CouponName = "couponName";
	static final String CouponId = "couponId";
	static final String ShopItemId = "shopItemId";
	static final String StartTime = "startTime";
	static final String CouponItem = "couponItemMeta";
	String shopItemId;
	String couponId;
	String couponName;
	String couponDesc;
	String couponFrom;
	String couponTo;
	int couponTotal;
	int couponLeft;
	String startTime;
	List<ImageDraftImpl> imageDrafts;
	ZhiyueScopedImageFetcher imageFetcher;
	DisplayMetrics displayMetrics;
	CouponPreviewItemView couponPreviewItemView;
	CouponTakeStatuItemView couponTakeStatuItemView;
	Button btn_save;

	/**
	 * Each argument becomes an extra under the matching key, and requestCode comes back in the
	 * caller's onActivityResult together with the CouponItem JSON when the save succeeds.
	 */
	public static void start(Activity activity, String shopItemId,
			String couponId, String couponName, String couponDesc,
			String couponFrom, String couponTo, int couponTotal,
			int couponLeft, List<ImageDraftImpl> imageDrafts, String startTime,
			int requestCode) {
		Intent intent = new Intent(activity,
				CouponManageDetailPreviewActivity.class);
		intent.putExtra(ShopItemId, shopItemId);
		intent.putExtra(CouponId, couponId);
		intent.putExtra(CouponName, couponName);
		intent.putExtra(CouponDesc, couponDesc);
		intent.putExtra(CouponFrom, couponFrom);
		intent.putExtra(CouponTo, couponTo);
		intent.putExtra(CouponTotal, couponTotal);
		intent.putExtra(CouponLeft, couponLeft);
		intent.putExtra(StartTime, startTime);
		// If serialization throws, the ImageDrafts extra is left out, so onCreate reads a null
		// string for it.
		try {
			String imgInfo = JsonWriter.writeValue(imageDrafts);
			intent.putExtra(ImageDrafts, imgInfo);
		} catch (Exception e) {
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_manage_detail_preview);
		super.initSlidingMenu(false);
		Intent intent = getIntent();
		shopItemId = intent.getStringExtra(ShopItemId);
		couponId = intent.getStringExtra(CouponId);
		couponName = intent.getStringExtra(CouponName);
		couponDesc = intent.getStringExtra(CouponDesc);
		couponFrom = intent.getStringExtra(CouponFrom);
		couponFrom = intent.getStringExtra(CouponFrom);
		couponTo = intent.getStringExtra(CouponTo);
		// Missing int extras fall back to 0 for both the total and the remaining count.
		couponTotal = intent.getIntExtra(CouponTotal, 0);
		couponLeft = intent.getIntExtra(CouponLeft, 0);
		startTime = intent.getStringExtra(StartTime);

		String imageDrafts = intent.getStringExtra(ImageDrafts);
		// If parsing throws, the imageDrafts field stays null, and that null list then reaches
		// both the preview view and submit().
		try {
			this.imageDrafts = JsonParser.getArrayEx(imageDrafts,
					ImageDraftImpl.class);
		} catch (Exception e) {
		}
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();
		// This must run after the extras are read, because initViewData and the button handler use
		// these fields.
		initActivityView();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Forwards the lifecycle to the preview view so it can resume its own work.
		if (couponPreviewItemView != null) {
			couponPreviewItemView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (couponPreviewItemView != null) {
			couponPreviewItemView.onDestroy();
		}
		// Runs after the preview view is destroyed and recycles the images held by the image views
		// under the preview container.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
	}

	private void initActivityView() {
		initViewData();
		initActivityBtn();
	}

	private void initViewData() {
		couponPreviewItemView = new CouponPreviewItemView(this);
		couponTakeStatuItemView = new CouponTakeStatuItemView(this);
		// Stays 0 when startTime is blank or fails to parse, and 0 is never later than the current
		// time, so both cases take the immediate branch below.
		long clientStartTime = 0;
		if (StringUtils.isNotBlank(startTime)) {
			try {
				// startTime has no seconds part; append it for Timestamp parsing
				clientStartTime = Timestamp.valueOf(startTime + ":00")
						.getTime();
			} catch (Exception e1) {
				// The failure is only reported to the user; the preview is still built in
				// immediate mode.
				Notice.notice(this, R.string.coupon_start_time_error);
			}
		}
		// Scheduled mode: the start time goes to the preview, and the status starts as
		// WAITING_BEGIN. The listeners switch it to NOT_TAKE when the start time arrives and to
		// RUSH_END when the preview reports the end.
		if (clientStartTime > System.currentTimeMillis()) {
			couponPreviewItemView.initView(couponName, couponDesc, couponFrom,
					couponTo, null, imageDrafts, clientStartTime, -1L);

			couponPreviewItemView
					.setOnStartListener(new CouponPreviewItemView.OnStartListener() {

						@Override
						public void onStart() {
							couponTakeStatuItemView.initView(couponTotal,
									couponLeft,
									CouponTakeStatuItemView.Status.NOT_TAKE,
									false);
						}
					});

			couponPreviewItemView
					.setOnEndListener(new CouponPreviewItemView.OnEndListener() {

						@Override
						public void onEnd() {
							couponTakeStatuItemView.initView(couponTotal,
									couponLeft,
									CouponTakeStatuItemView.Status.RUSH_END,
									false);
						}
					});
			couponTakeStatuItemView.initView(couponTotal, couponLeft,
					CouponTakeStatuItemView.Status.WAITING_BEGIN, false);
		} else {
			// Immediate mode, used when the start time is absent, unparsable or already past:
			// there is no countdown, and the status is NOT_TAKE at once.
			couponPreviewItemView.initView(couponName, couponDesc, couponFrom,
					couponTo, null, imageDrafts);
			couponTakeStatuItemView.initView(couponTotal, couponLeft,
					CouponTakeStatuItemView.Status.NOT_TAKE, false);
		}
	}

	/**
	 * A blank couponId means a new coupon, so createCoupon is called with startTime. Otherwise
	 * updateCoupon is called with the id and without startTime. Each call builds a fresh task and
	 * callback, so a retry repeats the request with the same fields.
	 */
	private void submit() {
		if (StringUtils.isBlank(couponId)) {
			new CouponAsyncTask(((ZhiyueApplication) getApplicationContext())
					.getZhiyueModel()).createCoupon(shopItemId, couponName,
					imageDrafts, couponDesc, couponFrom, couponTo, couponTotal,
					startTime, new CouponItemCallback());
		} else {
			new CouponAsyncTask(((ZhiyueApplication) getApplicationContext())
					.getZhiyueModel()).updateCoupon(shopItemId, couponId,
					couponName, imageDrafts, couponDesc, couponFrom, couponTo,
					couponTotal, new CouponItemCallback());
		}
	}

	private void initActivityBtn() {
		btn_save = (Button) findViewById(R.id.btn_save);
		btn_save.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				submit();
			}
		});
	}

	/**
	 * The confirm dialog's retry button calls submit() again with the unchanged fields.
	 */
	void onPostFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), false,
				new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						submit();
					}
				});

	}

	/**
	 * onBegin disables the save button so a second tap cannot send a duplicate request. handle
	 * re-enables it only on error, because a success finishes the activity.
	 */
	class CouponItemCallback implements CouponAsyncTask.CouponItemCallback {
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			btn_save.setEnabled(false);
		}

		public void handle(Exception e, CouponItemMeta message) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				Notice.noticeException(getActivity(), e);
				btn_save.setEnabled(true);
				onPostFail();
			} else {
				notice(R.string.action_success);
				Intent intent = new Intent();
				try {
					// If the result cannot be serialized, RESULT_OK is still returned, but without
					// the CouponItem extra.
					intent.putExtra(CouponItem, JsonWriter.writeValue(message));
				} catch (Exception ex) {
				}
				setResult(RESULT_OK, intent);
				finish();
			}

		}
	}
}
