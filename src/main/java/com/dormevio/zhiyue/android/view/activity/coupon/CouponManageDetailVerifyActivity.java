/*
 * Lists all coupons of the shop, showing each one's title and its picked and used counts under a
 * header view. A single load fills the list through loadAllShopCoupons. Tapping a row opens the
 * check activity with REQUEST_VERIFY_SUCCESS, and when that returns RESULT_OK this screen finishes
 * too.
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
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class CouponManageDetailVerifyActivity extends FrameActivity {
	GenericLoadMoreListController<CouponItemMeta> listController;
	View topView;
	CouponAsyncTask couponAsyncTask;
	static final int REQUEST_VERIFY_SUCCESS = 0;
	static final int REQUEST_VERIFY_FAILED = 1;

	public static void start(Activity activity) {
		Intent intent = new Intent(activity,
				CouponManageDetailVerifyActivity.class);
		activity.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);
		super.initSlidingMenu(false);
		// The progress indicator stays hidden until a load begins, and the load callback then
		// shows and hides it.
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_header_title))
				.setText(R.string.vip_center_coupon_manage);
		couponAsyncTask = new CouponAsyncTask(
				((ZhiyueApplication) getApplicationContext()).getZhiyueModel());
		initActivityView();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a RESULT_OK for REQUEST_VERIFY_SUCCESS closes the list; any other result leaves it
		// open.
		if (requestCode == REQUEST_VERIFY_SUCCESS && resultCode == RESULT_OK) {
			finish();
		}
	}

	private void initActivityView() {
		// The header holds both the panel for coupons with counts and the panel for no coupons,
		// and setViewData shows exactly one of them.
		topView = getLayoutInflater().inflate(
				R.layout.coupon_manage_detail_verify_item, null);
		listController = new GenericLoadMoreListController<CouponItemMeta>(
				getActivity(), R.layout.coupon_manage_detail_info_item,
				(LoadMoreListView) findViewById(R.id.list), topView,
				new GenericListController.SetViewCallBack<CouponItemMeta>() {
					@Override
					public void setData(View item, final CouponItemMeta data) {
						// A null item leaves the row unfilled and without a click listener. A null
						// title is shown as an empty string.
						if (data != null) {
							((TextView) item.findViewById(R.id.text_coupon_name))
									.setText(data.getTitle() == null ? ""
											: data.getTitle());
							((TextView) item
									.findViewById(R.id.text_coupon_taked))
									.setText(String.format(
											getString(R.string.coupon_taked_num),
											data.getPicked()));
							((TextView) item.findViewById(R.id.text_coupon_used))
									.setText(String.format(
											getString(R.string.coupon_used_num),
											data.getUsed()));
							item.setOnClickListener(new View.OnClickListener() {

								@Override
								public void onClick(View v) {
									// The row's coupon and its item id go to the check activity,
									// and its result comes back through onActivityResult.
									CouponManageDetailCheckActivity.start(
											getActivity(), data.getItemId(),
											data, true, REQUEST_VERIFY_SUCCESS);
								}
							});
						}

					}
				}, new GenericLoadMoreListController.LoadCallBack() {
					@Override
					public void loadNew(boolean refresh) {
						// Each refresh reloads the full coupon list, replacing the current data.
						loadData();
					}

					@Override
					public void loadMore(List<Object> lastItems) {

					}
				});
		listController.resetFooter(false);
	}

	private void loadData() {
		couponAsyncTask.loadAllShopCoupons(new CouponAsyncTask.CouponListCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, final CouponItemMetas result,
					int totalHistory) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// The loading state is cleared before the branch, so it ends on both success and
				// error.
				listController.destoryLoading();
				if (e != null) {
					// On error the screen shows a notice that includes the exception message and
					// then closes, leaving no empty list behind.
					notice("2131362366" + e.getMessage());
					finish();
				} else {
					setViewData(result);
				}
			}
		});
	}

	private void setViewData(CouponItemMetas result) {
		List<CouponItemMeta> itemMetas = result.getItems();
		listController.setData(itemMetas);
		// An empty list shows the no-coupon panel in the header, and a non-empty one shows the
		// counts panel.
		if (itemMetas.size() > 0) {
			topView.findViewById(R.id.lay_coupon_taked_info).setVisibility(
					View.VISIBLE);
			topView.findViewById(R.id.lay_coupon_none_info).setVisibility(
					View.GONE);
		} else {
			topView.findViewById(R.id.lay_coupon_none_info).setVisibility(
					View.VISIBLE);
			topView.findViewById(R.id.lay_coupon_taked_info).setVisibility(
					View.GONE);
		}
	}

}
