/*
 * Drives a coupon list inside the main frame: the constructor inflates a load-more list into the
 * content root, puts the sliding menu into left mode and hands display to a
 * CouponListViewController. load, loadMore and refresh each start a CouponAsyncTask for the meta's
 * clip id and tag, calling context.onBeginLoading first and context.onEndLoading in the callback.
 * Each callback stops the controller's indicator, then drops the result if the tag has changed
 * meanwhile; otherwise it applies the data and traces a load-stat event. onActivityResult patches
 * one coupon's remaining count in the controller's data, and destroy ends pending indicators
 * before clearing.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

public class CouponEvent extends IMainFrameEvent {
	private static final String TAG = "CouponEvent";

	private final ZhiyueModel zhiyueModel;
	private final MainMeta metaData;

	private final MainFrameContext context;

	/**
	 * Holds the displayed coupon data and list state; every load path reads or writes through it.
	 */
	CouponListViewController viewController;

	LoadMoreListView listView;

	ViewGroup viewParent;

	public CouponEvent(SlidingMenu slidingMenu, MainMeta metaData,
			MainFrameContext context, ViewGroup contentRoot,
			IMainFrameStatus mainFrameStatus, int tagNum) {
		// Shared by every CouponAsyncTask created here and the source of the shop map passed with
		// each result.
		this.zhiyueModel = context.getZhiyueModel();
		this.metaData = metaData;
		this.context = context;
		viewParent = contentRoot;
		// Inflated with no parent and attached explicitly on the next line.
		listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);
		contentRoot.addView(listView);
		slidingMenu.setMode(SlidingMenu.LEFT);
		// Built only after the list is in contentRoot, and given this event so the controller can
		// call back into it.
		viewController = new CouponListViewController(context, metaData, this,
				mainFrameStatus, contentRoot, tagNum);
	}

        @Override
        public void onArticleStatChanged() {
                // Reacts to a stat change with a full reload, keeping the show type and forcing
                // all items.
                load(true, true);
        }

	/**
	 * The result carries "CouponId" and "CouponLeft"; a missing count reads as -1 and the
	 * couponLeft >= 0 check skips it. For example, CouponId "a" with CouponLeft 3 sets left to 3
	 * on the first item whose id equals "a". The break means any later duplicate id keeps its old
	 * value.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK && data != null) {
			String couponId = data.getStringExtra("CouponId");
			int couponLeft = data.getIntExtra("CouponLeft", -1);
			CouponClipMetas couponClipMetas = viewController.getData();
			if (couponLeft >= 0 && couponClipMetas != null) {
				for (CouponItemMeta meta : couponClipMetas.getItems()) {
					if (StringUtils.equals(meta.getId(),couponId)) {
						meta.setLeft(couponLeft);
						break;
					}
				}
			}
		}
	}

	@Override
	public void pauseHeadLine() {
		// viewController is package-visible, so it is checked for null before delegating.
		if (viewController != null) {
			viewController.pauseHeadLine();
		}
	}

	@Override
	public void resumeHeadLine() {
		if (viewController != null) {
			viewController.resumeHeadLine();
		}
	}

	@Override
	public void loadMore() {
		context.onBeginLoading();

		CouponAsyncTask couponAsyncTask = new CouponAsyncTask(zhiyueModel);

		// Captured so the callback can tell whether the user switched tags while the request was
		// running. If the tag went from A to B, the A result is thrown away.
		final String tagId = metaData.getTag();
		// Unlike load and refresh, the third flag is false here.
		couponAsyncTask.loadClipCoupons(metaData.getClipId(),
				metaData.getTag(), false, true,
				new GenericAsyncTask.Callback<CouponClipMetas>() {

					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception ex,
							CouponClipMetas couponClipMetas, int more) {
						// Stays false when no data came back, so the list reports no further
						// pages.
						boolean hasMore = false;
						if (couponClipMetas != null) {
							hasMore = couponClipMetas.hasMore();
						}
						Log.d(TAG, "loadMore:handle()");
						// Indicators are stopped before the tag check, so even a discarded, stale
						// response ends the spinner and the loading state.
						viewController.onLoadMoreComplete();
						context.onEndLoading();

						if (!StringUtils.equals(tagId, metaData.getTag())) {
							return;
						}

						if (ex == null) {
							Log.d(TAG, "loadMore:handle() no exception");
							// more is the count of new items; a count of zero or null data leaves
							// the list untouched and is traced as an unknown error.
							if (more > 0 && couponClipMetas != null) {
								Log.d(TAG,
										"loadMore:handle() cardlink is not null, newCount = "
												+ more);
								// The last argument is false here, while refresh passes true.
								viewController
										.notifyDataSetChanged(
												couponClipMetas,
												zhiyueModel
														.getOrderManagers()
														.getCouponClipManager()
														.getShopMap(), hasMore,
												false);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more success");
							} else {
								Log.d(TAG,
										"loadMore:handle() cardlink is null");
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more unkwon error");
							}
						} else {
							Log.d(TAG,
									"loadMore:handle() has exception, e = "
											+ ex.getMessage());
							// Only exceptions with a non-blank message are shown to the user;
							// blank ones are traced without a notice.
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.noticeException(context.getContext(),
										ex);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more failed " + ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load more failed, no exception msg");
							}
						}
					}
				});
	}

	@Override
	public void load(final boolean sameShowType, boolean forceAll) {
		// The refreshing view is shown before loading begins so the user sees the reload at once.
		viewController.setRefreshingView();
		context.onBeginLoading();

		CouponAsyncTask couponAsyncTask = new CouponAsyncTask(zhiyueModel);
		final String tagId = metaData.getTag();
		couponAsyncTask.loadClipCoupons(metaData.getClipId(),
				metaData.getTag(), true, forceAll,
				new GenericAsyncTask.Callback<CouponClipMetas>() {

					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception ex,
							CouponClipMetas couponClipMetas, int newCount) {
						boolean hasMore = false;
						if (couponClipMetas != null) {
							hasMore = couponClipMetas.hasMore();
						}
						Log.d(TAG, "list get new, " + metaData.dataType);
						Log.d(TAG, "sameShowType = " + sameShowType);
						viewController.onRefreshComplete();
						context.onEndLoading();

						if (!StringUtils.equals(tagId, metaData.getTag())) {
							return;
						}

						if (ex == null) {
							Log.d(TAG, "list get new, no exception");
							if (couponClipMetas != null) {
								Log.d(TAG, "list get new, cardLink size = "
										+ newCount);
								Log.d(TAG, "sameShowType = " + sameShowType);

								// The badge clear is posted 10 ms later on a Handler bound to the
								// current thread's looper, while refresh clears it immediately.
								new Handler().postDelayed(new Runnable() {
									@Override
									public void run() {
										BadgeBroadcast.clearAppClip(
												context.context,
												metaData.clipId);
									}
								}, 10);

								// setData replaces the list contents outright, whereas loadMore
								// and refresh go through notifyDataSetChanged.
								viewController
										.setData(couponClipMetas,
												zhiyueModel
														.getOrderManagers()
														.getCouponClipManager()
														.getShopMap(), hasMore);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(), "load success");
							} else {
								// Null data without an exception is traced as an unknown error and
								// the old list is kept.
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load unkwon error");
								Log.d(TAG, "list get new, cardLink null");
							}
						} else {
							Log.d(TAG, "list get new, got exception");
							if (StringUtils.isNotBlank(ex.getMessage())) {
								Notice.noticeException(context.getContext(),
										ex);
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(), "load failed "
												+ ex.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(
										context.getContext(),
										"load failed, no exception msg");
							}
						}
					}
				});
	}

	@Override
	public void refresh(boolean menualRefresh) {
		Log.d(TAG, "list refresh");
		context.onBeginLoading();

		// A manual refresh only puts the controller into its refreshing state; no request is
		// started from this branch.
		if (menualRefresh) {
			Log.d(TAG, "list refresh : menualRefresh");
			viewController.setRefreshing();
		} else {
			Log.d(TAG, "list refresh : not menualRefresh");
			CouponAsyncTask couponAsyncTask = new CouponAsyncTask(zhiyueModel);
			// Same stale-tag guard as in load and loadMore.
			final String tagId = metaData.getTag();
			couponAsyncTask.loadClipCoupons(metaData.getClipId(),
					metaData.getTag(), true, true,
					new GenericAsyncTask.Callback<CouponClipMetas>() {

						@Override
						public void onBegin() {
							viewController.setLoadingData();
						}

						@Override
						public void handle(Exception ex,
								CouponClipMetas couponClipMetas, int newCount) {
							boolean hasMore = false;
							if (couponClipMetas != null) {
								hasMore = couponClipMetas.hasMore();
							}
							viewController.onRefreshComplete();
							context.onEndLoading();

							if (!StringUtils.equals(tagId, metaData.getTag())) {
								return;
							}
							if (ex == null) {
								if (couponClipMetas != null) {
									// The last argument is true here, while loadMore passes false.
									viewController
											.notifyDataSetChanged(
													couponClipMetas,
													zhiyueModel
															.getOrderManagers()
															.getCouponClipManager()
															.getShopMap(),
													hasMore, true);

									// Unlike load, the badge for this clip is cleared right away.
									BadgeBroadcast.clearAppClip(context.context,
											metaData.clipId);

									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh success");
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh unkown error");
								}
							} else {
								// The same non-blank message rule as in load decides whether the
								// user is notified.
								if (StringUtils.isNotBlank(ex.getMessage())) {
									Notice.noticeException(context.getContext(),
											ex);
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh failed " + ex.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(
											context.getContext(),
											"refresh failed, no exception msg");
								}
							}
						}
					});
		}
	}

	@Override
	public void destroy(boolean keepData) {
		// Pending refresh and load-more indicators are ended first so the controller is not left
		// mid-load before clear runs.
		if (viewController.isRefreshing()) {
			viewController.onRefreshComplete();
		}
		if (viewController.isLoadingMore()) {
			viewController.onLoadMoreComplete();
		}
		// keepData is passed straight to the controller, which decides what to keep.
		viewController.clear(keepData);
	}

	@Override
	public void gotoArticle(CardMetaAtom cardItemMeta) {
		// Passes this event's meta along so the article opens in the context of the current clip.
		context.gotoArticle(cardItemMeta,metaData);
	}

}
