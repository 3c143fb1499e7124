/*
 * Shows a shop's invalid coupons (status 1) in an editable list driven by ShopCouponListLoader.
 * The shop id arrives in the Intent extra that start sets. A RESULT_OK from any activity opened
 * from here reloads the list, and an empty or missing result shows the no-coupons text.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 店铺已失效（过期或领完）的优惠券，店主可以查看、修改或删除
 */
public class ShopCouponListForInvalidActivity extends FrameActivity {
	/**
	 * Handed to the loader's adapter as the request code for activities it opens from the list;
	 * their results come back to onActivityResult.
	 */
	static final int REQUEST_CHECK = 0;
	// 失效的优惠券
	static final int STATUS_INVALID = 1;

	static final String SHOP_ITEM_ID = "shopItemId";

	ShopCouponListLoader shopCouponListLoader;

	public static void start(Activity activity, String shopItemId) {
		Intent intent = new Intent(activity, ShopCouponListForInvalidActivity.class);
		intent.putExtra(SHOP_ITEM_ID, shopItemId);
		activity.startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any request code returning RESULT_OK reloads; other results keep the current list.
		if (resultCode == RESULT_OK) {
			shopCouponListLoader.reload(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_shop_invalid);
		super.initSlidingMenu(false);
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.coupon_invalid_list);

		ListView listView = (ListView) findViewById(R.id.list_coupon);
		shopCouponListLoader = new ShopCouponListLoader(getActivity(),
				((ZhiyueApplication) getApplication()).getZhiyueModel(), listView,
				(ProgressBar) findViewById(R.id.header_progress), getIntent().getStringExtra(SHOP_ITEM_ID), true,
				REQUEST_CHECK, STATUS_INVALID, new ShopCouponListLoader.Callback() {
					@Override
					public void onNewData(CouponItemMetas result) {
						// A null result, a null item list and zero items all count as empty.
						boolean empty = result == null || result.getItems() == null || result.getItems().size() == 0;
						findViewById(R.id.text_no_any).setVisibility(empty ? View.VISIBLE : View.GONE);
					}

					@Override
					public void onFail(String message) {
						// A failed load shows a generic notice; the error message itself is not
						// shown.
						notice(R.string.load_fail);
					}
				});
	}
}
