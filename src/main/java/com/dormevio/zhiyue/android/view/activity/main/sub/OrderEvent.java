/*
 * Main-frame event for a shop list that drives OrderListViewController through the first load,
 * automatic refresh and paging with OrderAsyncTask. Each request captures the tag id when it
 * starts and drops the result if metaData's tag changed before the result returned, so a stale
 * response never overwrites a newer tag's list. Each request calls context.onBeginLoading first
 * and onEndLoading in its callback. The view's refresh or load-more state is ended before the tag
 * check.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.view.ViewGroup;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

/**
 * 商家栏目：栏目（及标签）下的商家列表
 */
public class OrderEvent extends IMainFrameEvent {
	private static final String TAG = "OrderEvent";

	private final ZhiyueModel zhiyueModel;
	private final MainMeta metaData;
	private final MainFrameContext context;
	/**
	 * Owns the list view and its data; loadMore passes in its current data so the next page
	 * continues from it.
	 */
	OrderListViewController viewController;

	public OrderEvent(MainMeta metaData, MainFrameContext context, ViewGroup contentRoot,
			IMainFrameStatus mainFrameStatus) {
		this.zhiyueModel = context.getZhiyueModel();
		this.metaData = metaData;
		this.context = context;
		viewController = new OrderListViewController(context, metaData, this, mainFrameStatus, contentRoot);
	}

	@Override
	public void onArticleStatChanged() {
		// A change in article state reloads from the server.
		load(true, true);
	}

	@Override
	public void loadMore() {
		context.onBeginLoading();
		// Captured so it can be compared with metaData's tag when the result arrives.
		final String tagId = metaData.getTag();
		new OrderAsyncTask(zhiyueModel).loadMoreShops(metaData.getClipId(), tagId, viewController.getData(),
				new OrderAsyncTask.DefinedOrderListCallback() {
					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
						// Ended before the tag check, so the footer stops even when the result is
						// discarded.
						viewController.onLoadMoreComplete();
						context.onEndLoading();
						if (!StringUtils.equals(tagId, metaData.getTag()))
							return;
						if (e == null) {
							// A null result with no error leaves the list unchanged but still
							// records a successful load.
							if (result != null)
								viewController.notifyDataSetChanged(result, hasMore, false);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
						} else {
							Log.d(TAG, "loadMore failed, e = " + e.getMessage());
							Notice.noticeException(context.getContext(), e);
						}
					}
				});
	}

	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// Shows the refreshing view first, then replaces the list with the first page; remote is
		// passed through to the task.
		viewController.setRefreshingView();
		context.onBeginLoading();
		final String tagId = metaData.getTag();
		new OrderAsyncTask(zhiyueModel).loadNewShops(metaData.getClipId(), tagId, remote,
				new OrderAsyncTask.DefinedOrderListCallback() {
					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
						viewController.onRefreshComplete();
						context.onEndLoading();
						if (!StringUtils.equals(tagId, metaData.getTag()))
							return;
						if (e == null && result != null) {
							// On success the clip's badge is cleared before the new data is shown.
							BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
							viewController.setData(result, hasMore);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
						} else if (e != null) {
							Log.d(TAG, "load failed, e = " + e.getMessage());
							Notice.noticeException(context.getContext(), e);
						}
					}
				});
	}

	@Override
	public void refresh(boolean menualRefresh) {
		context.onBeginLoading();
		// With menualRefresh true nothing is requested here; the view only enters its refreshing
		// state.
		if (menualRefresh) {
			viewController.setRefreshing();
			return;
		}
		final String tagId = metaData.getTag();
		// Automatic refresh always goes to the server. It passes the result to
		// notifyDataSetChanged with the last flag true, while load uses setData instead.
		new OrderAsyncTask(zhiyueModel).loadNewShops(metaData.getClipId(), tagId, true,
				new OrderAsyncTask.DefinedOrderListCallback() {
					@Override
					public void onBegin() {
						viewController.setLoadingData();
					}

					@Override
					public void handle(Exception e, OrderItemMetas result, int count, boolean hasMore) {
						viewController.onRefreshComplete();
						context.onEndLoading();
						if (!StringUtils.equals(tagId, metaData.getTag()))
							return;
						if (e == null && result != null) {
							viewController.notifyDataSetChanged(result, hasMore, true);
							BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
						} else if (e != null) {
							Notice.noticeException(context.getContext(), e);
						}
					}
				});
	}

	@Override
	public void destroy(boolean keepData) {
		// Ends any running refresh or load-more before clearing, so the view is not left in a
		// loading state.
		if (viewController.isRefreshing())
			viewController.onRefreshComplete();
		if (viewController.isLoadingMore())
			viewController.onLoadMoreComplete();
		viewController.clear(keepData);
	}

	@Override
	public void gotoArticle(CardMetaAtom cardItemMeta) {
		// Opens the item with this event's meta as its context.
		context.gotoArticle(cardItemMeta, metaData);
	}
}
