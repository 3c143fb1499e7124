/*
 * Lists the user's coupons under three tabs, with status 0 unused, 1 used and 2 expired. onCreate
 * builds the tab strip and a load-more list controller. Its row binder draws each coupon according
 * to the current status, and its load callbacks fetch that status through CouponAsyncTask;
 * MyCouponCallback drops responses for a status that is no longer selected. Tapping a row opens
 * the detail screen, and a left swipe offers a delete. After a successful delete, or a detail
 * screen that returns RESULT_OK with data, the list is rebuilt from the locally managed coupons
 * for the current status. The selected tab is kept across recreation through the saved state.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMetas;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.LeftSlipDeleteAnimation;

import java.util.List;

public class MyCouponActivity extends FrameActivityBase {

	// 0: unused, 1: used, 2: expired
	int status = 0;
	/**
	 * Created in onCreate after showSwitch, so tab clicks before that point cannot reach it.
	 */
	GenericLoadMoreListController<CouponItemMeta> listController;

	/**
	 * Starts the screen with no extras; it always opens on the unused tab unless saved state says
	 * otherwise.
	 */
	public static void start(Activity activity) {
		Intent intent = new Intent(activity, MyCouponActivity.class);
		activity.startActivity(intent);
	}

	/**
	 * Request code passed to the detail screen and matched in onActivityResult.
	 */
	final static int REQUEST_DETAIL_INFO = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (requestCode == REQUEST_DETAIL_INFO && resultCode == RESULT_OK
				&& data != null) {
			// onDeleteItem does not use this id; it reloads the whole list for the current status.
			String id = data.getStringExtra("couponItemId");
			onDeleteItem(id);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.my_coupon);
		initSlidingMenu(false);
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_header_title))
				.setText(R.string.coupon_my_getlist);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		// The status is restored before showSwitch and the first load, so both the highlighted tab
		// and the fetched list match it.
		if (savedInstanceState != null) {
			status = savedInstanceState.getInt(STATUS, 0);
		}

		showSwitch();

		listController = new GenericLoadMoreListController<CouponItemMeta>(
				getActivity(), R.layout.coupon_list_item_customer,
				(LoadMoreListView) findViewById(R.id.list), null,
				new GenericListController.SetViewCallBack<CouponItemMeta>() {

					@Override
					public void setData(View view, CouponItemMeta data) {
						// Both blocks are set on every bind, and case 2 then flips them, so a row
						// drawn as expired and later as unused still shows the right block.
						if (data != null) {
							final CouponItemMeta couponItemMeta = data;
							initTouchController(couponItemMeta, view);
							view.findViewById(R.id.not_expired).setVisibility(
									View.VISIBLE);
							view.findViewById(R.id.expired).setVisibility(
									View.GONE);
							((TextView) view
									.findViewById(R.id.text_coupon_name))
									.setText(couponItemMeta.getTitle());
							TextView text_coupon_valid_time_all = (TextView) view
									.findViewById(R.id.text_coupon_valid_time_all);
							LinearLayout lay_coupon_valid_time = (LinearLayout) view
									.findViewById(R.id.lay_coupon_valid_time);
							TextView text_coupon_valid_time_begin = (TextView) view
									.findViewById(R.id.text_coupon_valid_time_begin);
							TextView text_coupon_valid_time_end = (TextView) view
									.findViewById(R.id.text_coupon_valid_time_end);
							TextView text_coupon_used = (TextView) view
									.findViewById(R.id.text_coupon_used);
							switch (status) {
							case 0:
								// A blank start date shows the single text_coupon_valid_time_all
								// label instead of the from/to range.
								if (StringUtils.isBlank(couponItemMeta
										.getFrom())) {
									text_coupon_valid_time_all
											.setVisibility(View.VISIBLE);
									lay_coupon_valid_time
											.setVisibility(View.GONE);
									text_coupon_used.setVisibility(View.GONE);
								} else {
									text_coupon_valid_time_all
											.setVisibility(View.GONE);
									lay_coupon_valid_time
											.setVisibility(View.VISIBLE);
									text_coupon_used.setVisibility(View.GONE);
									text_coupon_valid_time_begin
											.setText(couponItemMeta.getFrom());
									text_coupon_valid_time_end
											.setText(couponItemMeta.getTo());
								}
								break;
							// Used coupons show only the used label; the date fields are left as
							// they are.
							case 1:
								text_coupon_used.setVisibility(View.VISIBLE);
								lay_coupon_valid_time.setVisibility(View.GONE);
								text_coupon_valid_time_all
										.setVisibility(View.GONE);
								break;
							case 2:
								view.findViewById(R.id.not_expired)
										.setVisibility(View.GONE);
								view.findViewById(R.id.expired).setVisibility(
										View.VISIBLE);
								((TextView) view
										.findViewById(R.id.text_coupon_name_expired))
										.setText(couponItemMeta.getTitle());
								break;
							}

						}
					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean force) {
						// The status at request time is captured in MyCouponCallback, so a reply
						// that arrives after a tab switch is ignored.
						new CouponAsyncTask(application.getZhiyueModel())
								.loadMyCouponsNew(status, new MyCouponCallback(
										status));
					}

					@Override
					public void loadMore(List<Object> last) {
						new CouponAsyncTask(application.getZhiyueModel())
								.loadMyCouponsMore(status, new MyCouponCallback(
										status));
					}
				});
		// The footer stays off until the first response says whether more pages exist.
		listController.resetFooter(false);
	}

	/**
	 * Callback for both first-page and more-page requests, tied to the tab status that was current
	 * when the request started.
	 */
	class MyCouponCallback implements CouponAsyncTask.CouponListCallback {

		int myStatus;

		MyCouponCallback(int status) {
			this.myStatus = status;
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, CouponItemMetas result, int amount) {
			// Example: a load starts on tab 0 and the user switches to tab 1 before it returns.
			// myStatus 0 differs from status 1, so the reply is dropped and the progress bar stays
			// for the tab-1 request.
			if (myStatus != status)
				return;
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			listController.destoryLoading();
			if (e == null && result != null) {
				// Shows the empty message when the item list is null or empty, independently of
				// amount.
				if (result.getItems() != null
						&& result.getItems().size() != 0)
					findViewById(R.id.text_no_any).setVisibility(View.GONE);
				else
					findViewById(R.id.text_no_any).setVisibility(View.VISIBLE);
				// With amount 0 the footer is hidden and setData is skipped, so the list keeps
				// whatever it already held, which is empty after a tab switch.
				if (amount == 0) {
					listController.resetFooter(false);
				} else {
					// A negative next marker means there are no more pages, so the load-more
					// footer is turned off.
					if (result.getLongNext() < 0) {
						listController.resetFooter(false);
					} else {
						listController.resetFooter(true);
					}
					listController.setData(result.getItems());
				}
			} else {
				// On an error or a null result the user gets a notice and the footer is hidden;
				// the current rows stay.
				notice(R.string.get_fail);
				listController.resetFooter(false);
			}
		}
	}

	/**
	 * Replaces the list with the cached coupons the model's coupon manager holds for the current
	 * status, without a network request.
	 */
	private void onDeleteItem(String id) {
		ZhiyueApplication application = (ZhiyueApplication) getApplicationContext();
		CouponItemMetas mine = application.getZhiyueModel()
				.getMyExtensionDataManager().getMyCouponManager()
				.getItems(status);
		listController.setData(mine.getItems());
	}

	private void initTouchController(final CouponItemMeta couponItemMeta,
			View view) {
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// The 75 dp delete-button width is converted to pixels, so at density 2 the row can slide
		// 150 px.
		final LeftSlipDeleteAnimation slipController = new LeftSlipDeleteAnimation(
				(int) (75 * application.getDisplayMetrics().density),
				view.findViewById(R.id.btn_delete),
				view.findViewById(R.id.msg_item_left),
				new LeftSlipDeleteAnimation.ClickCallback() {
					@Override
					public void onClick(View v) {
						CouponCustomerInfoQrcodeActivity.start(getActivity(), couponItemMeta,
								true,REQUEST_DETAIL_INFO);
					}

					@Override
					public void onAnimation(View vView) {

					}

					@Override
					public void onDelete(View v) {
						CuttDialog.createDeleteDialog(getActivity(),
								getLayoutInflater(),
								getString(R.string.coupon_delete),
								getString(R.string.ask_coupon_delete),
								new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {
										// The request sends the coupon's num and its own status,
										// not the selected tab's status.
										new CouponAsyncTask(
												((ZhiyueApplication) getApplicationContext())
														.getZhiyueModel())
												.removeCouponForCustomer(
														couponItemMeta.getNum(),
														couponItemMeta
																.getStatus(),
														new CouponAsyncTask.CouponItemCallback() {
															@Override
															public void onBegin() {
																findViewById(
																		R.id.header_progress)
																		.setVisibility(
																				View.VISIBLE);
															}

															@Override
															public void handle(
																	Exception e,
																	CouponItemMeta data) {
																findViewById(
																		R.id.header_progress)
																		.setVisibility(
																				View.GONE);
																// On failure only the progress bar is hidden; the
																// row stays and no notice is shown.
																if (e == null) {
																	onDeleteItem(couponItemMeta
																			.getId());
																}
															}
														});
									}
								});
					}
				});
		// Every touch on the row goes to the slip controller, and its return value decides whether
		// the event is consumed.
		view.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return slipController.onTouch(v, event);
			}
		});
	}

	/**
	 * Bundle key for the selected tab.
	 */
	private static final String STATUS = "STATUS";

	/**
	 * Called once in onCreate and again after each tab change. It sets the labels and listeners
	 * again, resets all three tabs to unselected, then highlights the current status.
	 */
	private void showSwitch() {
		View unuse = findViewById(R.id.type_unuse);
		View used = findViewById(R.id.type_used);
		View expired = findViewById(R.id.type_expired);

		((TextView) unuse.findViewById(R.id.name))
				.setText(R.string.status_unused);
		((TextView) used.findViewById(R.id.name)).setText(R.string.status_used);
		((TextView) expired.findViewById(R.id.name))
				.setText(R.string.status_expired);

		unuse.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status != 0) {
					// The status must change before reload, because loadNew reads it when the
					// request is built; clear empties the old tab's rows first.
					status = 0;
					listController.clear();
					listController.reload(false);
					showSwitch();
				}
			}
		});
		used.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status != 1) {
					status = 1;
					listController.clear();
					listController.reload(false);
					showSwitch();
				}
			}
		});
		expired.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (status != 2) {
					status = 2;
					listController.clear();
					listController.reload(false);
					showSwitch();
				}
			}
		});

		unuse.findViewById(R.id.border).setVisibility(View.GONE);
		used.findViewById(R.id.border).setVisibility(View.GONE);
		expired.findViewById(R.id.border).setVisibility(View.GONE);
		((TextView) unuse.findViewById(R.id.name)).setTextColor(getResources()
				.getColor(R.color.iOS7_a));
		((TextView) used.findViewById(R.id.name)).setTextColor(getResources()
				.getColor(R.color.iOS7_a));
		((TextView) expired.findViewById(R.id.name)).setTextColor(getResources()
				.getColor(R.color.iOS7_a));

		switch (status) {
		case 0:
			unuse.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) unuse.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_c0));
			break;
		case 1:
			used.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) used.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_c0));
			break;
		case 2:
			expired.findViewById(R.id.border).setVisibility(View.VISIBLE);
			((TextView) expired.findViewById(R.id.name))
					.setTextColor(getResources().getColor(R.color.iOS7_c0));
			break;
		}

	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// Saves only the tab; rows are fetched again after recreation.
		outState.putInt(STATUS, status);
	}
}
