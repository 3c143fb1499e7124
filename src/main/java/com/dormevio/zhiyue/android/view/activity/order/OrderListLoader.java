/*
 * Loads the defined order list into a LoadMoreListView. Construction registers a pull-to-refresh
 * listener, clears the load-more footer and starts a non-forced load. Every load reports through a
 * LoaderCallback, which sends either the data or the error message to the owner's Callback. On
 * success it also remembers the result and rebuilds the footer. Loading more passes the remembered
 * result to OrderAsyncTask so the next load can continue from it.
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

public class OrderListLoader {

	
	final ZhiyueModel zhiyueModel;

	final LoadMoreListView listView;
	
	final View refreshingView;
	
	final OrderAsyncTask orderAsyncTask;
	
	final Callback callback;
	
	/**
	 * Null until the first successful load; the load-more listener is only installed after
	 * lastResult has been set.
	 */
	OrderItemMetas lastResult = null;
	
	public interface Callback {
		
		void onNewData(OrderItemMetas result, boolean hasMore);
		
		void onFail(String reason);
		
	}

	public OrderListLoader(ZhiyueModel zhiyueModel, LoadMoreListView listView, 
		View refreshingView, Callback callback) {
		super();
		this.zhiyueModel = zhiyueModel;
		this.listView = listView;
		this.refreshingView = refreshingView;
		this.orderAsyncTask = new OrderAsyncTask(zhiyueModel);
		this.callback = callback;

		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// If a load-more is running, a pull-to-refresh does not reload and only ends the
				// refresh indicator.
				if (!isDataLoading()){
					// Clears the footer before the forced reload; LoaderCallback sets it again
					// once the reload succeeds.
					OrderListLoader.this.listView.setNoMoreData();
					reload(true);
				} else {
					destroy();
				}
			}
		});

		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});

		listView.setNoMoreData();
		// The first load is not forced; the force flag is passed unchanged to OrderAsyncTask.
		reload(false);
	}
	
	private void resetFooter(boolean hasMore) {
		if (!hasMore) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					boolean startLoadMore = false;

					// Starts only when neither a refresh nor another load-more is running;
					// returning false tells the list that no load began.
					if (!isDataLoading() && !isRefreshing()) {
						startLoadMore = true;
						orderAsyncTask.loadMoreDefinedOrders(lastResult, new LoaderCallback());
					}

					return startLoadMore;
				}
			});
		}

	}

	public void reload(boolean force) {
		orderAsyncTask.loadNewDefinedOrders(new LoaderCallback(), force);
	}

	/**
	 * 正在加载更多数据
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
	
	class LoaderCallback implements OrderAsyncTask.DefinedOrderListCallback {

        @Override
        public void onBegin() {
            refreshingView.setVisibility(View.VISIBLE);
        }

        @Override
        public void handle(Exception ex, OrderItemMetas result, int totalCount, boolean reachEnd) {
        	if (ex != null) {
        		callback.onFail(ex.getMessage());
        	} else {
        		// The same flag is given both to the owner's callback and to resetFooter.
        		callback.onNewData(result, reachEnd);
        		
        		// Stored before resetFooter so the installed load-more listener continues from
        		// this result.
        		lastResult = result;
        		resetFooter(reachEnd);
        	}
	        // Ends the refresh indicator on both success and failure, then hides the progress
	        // view.
	        destoryLoading();
	        
            refreshingView.setVisibility(View.GONE);
        }

    }

}
