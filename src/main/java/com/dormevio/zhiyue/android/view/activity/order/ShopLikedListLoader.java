/*
 * Loads the liked-shop list through OrderAsyncTask into a LoadMoreListView and reports each page
 * to a Callback. The constructor wires pull-to-refresh, hides the load-more footer and fires the
 * first load. Every request completes in a LoaderCallback. It reports the page or the error, keeps
 * the page as the cursor for loadMoreLiked, and sets the footer from hasMore. It also ends any
 * pull refresh and hides the progress view.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * 商家列表读取器
 * 
 */
public class ShopLikedListLoader {

	public interface Callback {
		void onNewData(OrderItemMetas result, boolean hasMore);

		void onFail(String message);
	}

	class LoaderCallback implements OrderAsyncTask.DefinedOrderListCallback {

		@Override
		public void handle(Exception e, OrderItemMetas result, int newCount, boolean hasMore) {
			// On error the footer is turned off and lastResult is kept, so further paging waits
			// for a refresh.
			if (e != null) {
				callback.onFail(e.getMessage());
				resetFooter(false);
			} else {
				callback.onNewData(result, hasMore);
				lastResult = result;
				resetFooter(hasMore);
			}
			destoryLoading();
			refreshingView.setVisibility(View.GONE);
		}

		@Override
		public void onBegin() {
			refreshingView.setVisibility(View.VISIBLE);
		}

	}

	final Callback callback;
	final ZhiyueModel zhiyueModel;
	final LoadMoreListView listView;
	final View refreshingView;
	final OrderAsyncTask orderAsyncTask;
	OrderItemMetas lastResult = null;

	public ShopLikedListLoader(ZhiyueModel zhiyueModel, LoadMoreListView listView, View refreshingView,
			Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.listView = listView;
		this.refreshingView = refreshingView;
		this.orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		this.callback = callback;

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<android.widget.ListView> refreshView) {
				// A refresh during a load-more only ends the refresh indicator; otherwise the
				// footer is hidden and a remote reload is forced.
				if (!isDataLoading()) {
					ShopLikedListLoader.this.listView.setNoMoreData();
					reload(true);
				} else {
					destroy();
				}
			}
		});
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		listView.setNoMoreData();
		reload(false);
	}

	private void resetFooter(boolean haveMoreData) {
		if (!haveMoreData) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					boolean ret = false;
					// Starts a page only when neither paging nor refreshing is in progress, and
					// returns whether it did.
					if (!isDataLoading() && !isRefreshing()) {
						orderAsyncTask.loadMoreLiked(lastResult, new LoaderCallback());
						ret = true;
					}
					return ret;
				}
			});
		}
	}

	public void reload(boolean forceRemote) {
		orderAsyncTask.loadNewLiked(new LoaderCallback(), forceRemote);
	}

	/**
	 * Loading state comes from the list view, not from the task.
	 */
	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	private void destoryLoading() {
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	private void destroy() {
		destoryLoading();
	}
}
