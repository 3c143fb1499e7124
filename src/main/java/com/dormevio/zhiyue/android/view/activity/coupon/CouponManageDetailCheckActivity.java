/*
 * Shows one coupon item as a preview together with its take-status panel, and offers owner-only
 * actions. start serialises the CouponItemMeta to JSON in an intent extra, and onCreate parses it
 * back. initViewData fills the preview and picks the starting status from the coupon's rush state.
 * The preview's start and end listeners then redraw the status when the timing changes.
 * initActivityBtn wires the edit and customer-list entries. A successful edit passes RESULT_OK
 * back to the caller and closes this screen.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponTakeStatuItemView.Status;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;

public class CouponManageDetailCheckActivity extends FrameActivity {
	
	/**
	 * Intent extra keys for the shop item id, the coupon as JSON, and the owner flag.
	 */
	static final String ShopItemId = "shopItemId";
	static final String CouponItem = "couponItemMeta";
	static final String EDIT = "edit";
	/**
	 * Request code for the edit screen; onActivityResult reacts only to this code.
	 */
	static final int REQUEST_EDIT = 0;
	
	ZhiyueScopedImageFetcher imageFetcher;
	CouponTakeStatuItemView couponTakeStatuItemView;//抢领券状态
	CouponPreviewItemView couponPreviewItemView;//预览
	CouponAsyncTask couponAsyncTask;
	
	CouponItemMeta couponItemMeta;
	String shopItemId;//商品的id
	
	boolean isOwner;
	
	DisplayMetrics displayMetrics;
	
	/**
	 * The coupon travels as a JSON string; if writing it throws, the extra is left out of the
	 * intent.
	 */
	public static void start(Activity a, String shopItemId, CouponItemMeta couponItemMeta, boolean isOwner,int requestCode) {
		Intent intent = new Intent(a, CouponManageDetailCheckActivity.class);
		intent.putExtra(ShopItemId, shopItemId);
		intent.putExtra(EDIT, isOwner);
		try {
			String strCoupon = JsonWriter.writeValue(couponItemMeta);
			intent.putExtra(CouponItem, strCoupon);
		} catch (Exception e) {
		}
		a.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_EDIT:
			// A successful edit is passed on as RESULT_OK to whichever activity started this one,
			// and this screen closes.
			if (resultCode == RESULT_OK) {
				setResult(RESULT_OK);
				finish();
			}
			break;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_manage_detail_check);
		super.initSlidingMenu(false);
		
		Intent intent = getIntent();
		shopItemId = intent.getStringExtra(ShopItemId);
		isOwner = intent.getBooleanExtra(EDIT, false);
		String strCoupon = intent.getStringExtra(CouponItem);
		try {
			// Rebuilds the coupon from the JSON that start wrote; a parse exception leaves
			// couponItemMeta as it was.
			couponItemMeta = JsonParser.getValueEx(strCoupon, CouponItemMeta.class);
		} catch (Exception e) {
			
		}
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		
		displayMetrics = ((ZhiyueApplication) getApplication()).getDisplayMetrics();
		

		initActivityView();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// The preview view is created in onCreate, so the null check only matters if resume comes
		// before it exists.
		if (couponPreviewItemView != null) {
			couponPreviewItemView.onResume();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		
		// Recycles the images held by the views under the preview container before the preview
		// view is told to destroy.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
		
		if (couponPreviewItemView != null) {
			couponPreviewItemView.onDestroy();
		}
		
	}
	
	private void initActivityView() {
		// Data views are built first, then buttons, since the buttons use the parsed
		// couponItemMeta.
		initViewData();
		initActivityBtn();
	}
	
	private void initViewData() {
		couponPreviewItemView = new CouponPreviewItemView(this);
		couponTakeStatuItemView = new CouponTakeStatuItemView(this);
		
		couponPreviewItemView.initView(
				couponItemMeta.getTitle(), 
				couponItemMeta.getDesc(), 
				couponItemMeta.getFrom(), 
				couponItemMeta.getTo(),
				couponItemMeta.getImages(),
				null,
				couponItemMeta.getClientStartTime(),
				couponItemMeta.getClientEndTime());
		// When the preview reports start or end, the status panel is redrawn as NOT_TAKE or
		// RUSH_END with the same total and remaining counts.
		couponPreviewItemView.setOnStartListener(new CouponPreviewItemView.OnStartListener() {
			@Override
			public void onStart() {
				couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(), Status.NOT_TAKE, false);
			}
		});
		couponPreviewItemView.setOnEndListener(new CouponPreviewItemView.OnEndListener() {
			
			@Override
			public void onEnd() {
				couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(), Status.RUSH_END, false);
			}
		});
		
		Status currentStatus = Status.NOT_TAKE;
		// INVALID and BEGIN both map to NOT_TAKE, WAIT maps to WAITING_BEGIN, and END maps to
		// RUSH_END; any other state keeps the NOT_TAKE default.
		switch (couponItemMeta.getCouponRushState()) {
		case INVALID:
		case BEGIN://已开始
			currentStatus = Status.NOT_TAKE;
			break;
		case WAIT://等待开始
			currentStatus =  Status.WAITING_BEGIN;
			break;
		case END://已结束
			currentStatus = Status.RUSH_END;
			break;
		}
		
		
		couponTakeStatuItemView.initView(couponItemMeta.getTotal(), couponItemMeta.getLeft(), currentStatus, false);
		
		
	}
	
	private void initActivityBtn() {


		// Non-owners see neither the taker entry nor the edit entry.
		if (isOwner) {
			findViewById(R.id.lay_check_coupon_taker).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
				}
			});
			
			// Editing is offered only while the coupon's status is 0; otherwise the edit entry is
			// hidden.
			if (couponItemMeta.getStatus() == 0) {
				findViewById(R.id.lay_edit_coupon).setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CouponDetailEditActivity.start(getActivity(), shopItemId, couponItemMeta, REQUEST_EDIT);
						
					}
				});
				findViewById(R.id.lay_edit_coupon).setVisibility(View.VISIBLE);
			} else {
				findViewById(R.id.lay_edit_coupon).setVisibility(View.GONE);
			}
		} else {
			findViewById(R.id.lay_check_coupon_taker).setVisibility(View.GONE);
			findViewById(R.id.lay_edit_coupon).setVisibility(View.GONE);
		}
		// Open to every viewer; it lists the users who picked up this coupon, by its id.
		findViewById(R.id.view_coupon_taker).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CouponCustomerListActivity.start(getActivity(), couponItemMeta.getId());
			}
		});
	}
}
