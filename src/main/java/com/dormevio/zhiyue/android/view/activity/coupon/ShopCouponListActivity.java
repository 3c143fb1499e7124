/*
 * Shows a shop's coupons in a list, with an editing header and a footer that are hidden when
 * editing is off. start packs the shop id, a status and an edit flag into the intent, and onCreate
 * reads them back. onCreate then builds the header and footer from the edit flag and hands the
 * list, the progress bar and a callback to ShopCouponListLoader. The callback shows the footer's
 * empty layout when a load brings no items. Any child screen that returns RESULT_OK makes the
 * loader reload.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 列表—编辑 店铺对应列表
 * <p/>
 * </br> 1. 添加/删除优惠券 </br> 2. 查看/修改优惠券详情
 */
public class ShopCouponListActivity extends FrameActivity {
	/**
	 * Request codes given to the child screens; onActivityResult reloads on RESULT_OK without
	 * checking which code came back.
	 */
	static final int REQUEST_CREATE = 0;
	static final int REQUEST_CHECK = 0;

	/**
	 * Intent extra keys shared by start and onCreate; if a key is missing, onCreate falls back to
	 * its defaults.
	 */
	static final String SHOP_ITEM_ID = "shopItemId";
	static final String STATUS = "status";
	static final String EDIT = "edit";

	ShopCouponListLoader shopCouponListLoader;

	View footerView;
	/**
	 * Set in onCreate before the header and footer are built, because both builders branch on it.
	 */
	boolean canEdit;
	ListView listView;

	public static void start(Context context, String shopItemId, int status, boolean canEdit) {
		Intent i = new Intent(context, ShopCouponListActivity.class);
		i.putExtra(SHOP_ITEM_ID, shopItemId);
		i.putExtra(STATUS, status);
		i.putExtra(EDIT, canEdit);

		context.startActivity(i);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any successful child result refreshes the list, whether a coupon was created or checked;
		// cancelled results leave it as it is.
		if (resultCode == RESULT_OK) {
			shopCouponListLoader.reload(false);
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_list_shop_edit);

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		// Missing extras give a null shop id, status 0 and canEdit false, so a bare intent opens a
		// read-only list.
		final String shopItemId = getIntent().getStringExtra(SHOP_ITEM_ID);
		int status = getIntent().getIntExtra(STATUS, 0);
		canEdit = getIntent().getBooleanExtra(EDIT, false);

		listView = (ListView) findViewById(R.id.list_coupon);

		// Header and footer are added before the ListView is handed to the loader. footerView is
		// kept in a field because the loader callback later toggles its empty layout.
		listView.addHeaderView(createHeaderView(shopItemId));
		footerView = createFooterView(shopItemId);
		listView.addFooterView(footerView);

		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		shopCouponListLoader = new ShopCouponListLoader(getActivity(), zhiyueModel, listView,
				(ProgressBar) findViewById(R.id.header_progress), shopItemId, canEdit, REQUEST_CHECK, status,
				new ShopCouponListLoader.Callback() {
					@Override
					public void onNewData(CouponItemMetas result) {
						// A null result, a null item list and an empty list all count as empty and
						// show the placeholder; any item hides it.
						if (result == null || result.getItems() == null || result.getItems().size() == 0) {
							footerView.findViewById(R.id.lay_coupon_created_empty).setVisibility(View.VISIBLE);
						} else {
							footerView.findViewById(R.id.lay_coupon_created_empty).setVisibility(View.GONE);
						}
					}

					@Override
					public void onFail(String link) {
					}
				});
	}

	/**
	 * 头部优惠券编辑设置
	 */
	private View createHeaderView(final String shopItemId) {
		View headerView = getLayoutInflater().inflate(R.layout.coupon_list_item_header, null);
		// Without edit rights the whole edit block is hidden, not just left unclickable.
		if (canEdit) {
			RelativeLayout rlCreateCoupon = (RelativeLayout) headerView.findViewById(R.id.lay_create_coupon);
			rlCreateCoupon.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// createCoupon
					CouponDetailEditActivity.start(getActivity(), shopItemId, null, REQUEST_CREATE);
				}
			});
		} else {
			LinearLayout layout = (LinearLayout) headerView.findViewById(R.id.lay_coupon_edit);
			layout.setVisibility(View.GONE);
		}
		return headerView;
	}

	/**
	 * 尾部检查无效优惠券
	 */
	private View createFooterView(final String shopItemId) {
		View footerView = getLayoutInflater().inflate(R.layout.coupon_list_item_footer, null);
		// Read-only viewers don't get the link to the invalid-coupon list.
		if (canEdit) {
			LinearLayout linearLayout = (LinearLayout) footerView.findViewById(R.id.lay_check_invalid_coupon);
			linearLayout.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCouponListForInvalidActivity.start(getActivity(), shopItemId);
				}
			});
		} else {
			LinearLayout layout = (LinearLayout) footerView.findViewById(R.id.lay_check_invalid_coupon);
			layout.setVisibility(View.GONE);
		}
		return footerView;
	}
}
