/*
 * Binds a shop's coupon list to rows that slide left to reveal a delete button. The list is kept
 * as given and can be replaced with setList or extended with append; both call
 * notifyDataSetChanged. getView reuses a row only when it carries a ShopCouponListViewHolder tag,
 * and then fills it. It then attaches a fresh slide controller to the row. The controller's
 * callbacks either confirm and delete the coupon on the server or open its detail screen.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LeftSlipDeleteAnimation;

import java.util.List;

class ShopCouponListAdapter extends BaseAdapter {

	Activity activity;
	String shopItemId;
	boolean canEdit;
	int REQUEST_CHECK;

	/**
	 * Elements are cast to CouponItemMeta in getView; getCount and getItem treat a null list as
	 * empty.
	 */
	private List couponList;
	private LayoutInflater layoutInflater;

	private ProgressBar progressBar;

	public void append(List list) {
		couponList.addAll(list);
		notifyDataSetChanged();
	}

	public void setList(List list) {
		couponList = list;
		notifyDataSetChanged();
	}

	public List getList() {
		return couponList;
	}

	public ShopCouponListAdapter(List items, Activity activity, String shopItemId, boolean canEdit, int REQUEST_CHECK,
			ProgressBar progressBar) {
		couponList = items;
		this.activity = activity;
		this.layoutInflater = activity.getLayoutInflater();
		this.shopItemId = shopItemId;
		this.canEdit = canEdit;
		this.REQUEST_CHECK = REQUEST_CHECK;
		this.progressBar = progressBar;
	}

	@Override
	public int getCount() {
		return couponList == null ? 0 : couponList.size();
	}

	@Override
	public Object getItem(int i) {
		// Out-of-range positions give null instead of throwing.
		return couponList != null && couponList.size() > i ? couponList.get(i) : null;
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		final CouponItemMeta couponItemMeta = (CouponItemMeta) couponList.get(i);
		// A recycled row without a tag has no holder, so it is inflated again rather than cast
		// from null.
		if (view == null || view.getTag() == null) {
			view = createView();
		}
		ShopCouponListViewHolder viewHolder = (ShopCouponListViewHolder) view.getTag();
		viewHolder.setData(couponItemMeta, activity);

		// Runs on every bind, so each recycled row gets a new controller tied to its current
		// coupon, and the old touch listener is replaced.
		initTouchController(couponItemMeta, view);

		return view;
	}

	private View createView() {
		View view = layoutInflater.inflate(R.layout.coupon_list_item, null);
		ShopCouponListViewHolder viewHolder = new ShopCouponListViewHolder(view);
		view.setTag(viewHolder);
		return view;
	}

	private void initTouchController(final CouponItemMeta couponItemMeta, final View view) {
		ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		// Slide distance in pixels for 75 density units. For example, density 2.0 gives 150, and
		// density 1.5 gives 112.5, which the int cast truncates to 112.
		final int maxOffSet = (int) (application.getDisplayMetrics().density * 75);
		final LeftSlipDeleteAnimation slipController = new LeftSlipDeleteAnimation(maxOffSet,
				view.findViewById(R.id.btn_delete), view.findViewById(R.id.msg_item_left),
				new LeftSlipDeleteAnimation.ClickCallback() {
					@Override
					public void onDelete(final View v) {
						CuttDialog.createDeleteDialog(activity, activity.getLayoutInflater(),
								activity.getString(R.string.coupon_delete), activity.getString(R.string.ask_coupon_delete), new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View dialogView) {
										String couponId = couponItemMeta.getId();
										int status = couponItemMeta.getStatus();
										CouponAsyncTask couponAsyncTask = new CouponAsyncTask(
												((ZhiyueApplication) activity.getApplicationContext()).getZhiyueModel());
										couponAsyncTask.removeCoupon(shopItemId, status, couponId, new ActionTask.ActionCallback() {
											@Override
											public void onBegin() {
												// Blocks repeat taps on the delete button while the
												// request is running.
												v.setClickable(false);
												if (progressBar != null)
													progressBar.setVisibility(View.VISIBLE);
											}

											@Override
											public void handle(Exception e, ActionMessage action) {
												if (progressBar != null)
													progressBar.setVisibility(View.GONE);
												// A thrown error, a missing reply or any non-zero
												// code counts as failure: the button becomes usable
												// again and the row stays.
												if (e != null || action == null || action.getCode() != 0) {
													v.setClickable(true);
													Notice.notice(activity, R.string.coupon_delete_fail);
												} else {
													// Removes the first entry equal to this coupon, so
													// the position it had when the row was bound doesn't
													// matter.
													couponList.remove(couponItemMeta);
													notifyDataSetChanged();
												}
											}
										});
									}
								});
					}

					@Override
					public void onAnimation(View v) {
					}

					// Opens the detail screen, passing canEdit through and using REQUEST_CHECK as
					// the request code.
					@Override
					public void onClick(View v) {
						// 优惠券详情 查看 - 管理
						CouponManageDetailCheckActivity.start(activity, shopItemId, couponItemMeta, canEdit,
								REQUEST_CHECK);
					}
				});
		view.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// The slide controller decides whether the touch is consumed.
				return slipController.onTouch(v, event);
			}
		});
	}

}
