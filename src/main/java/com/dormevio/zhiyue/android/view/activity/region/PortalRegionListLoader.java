/*
 * Drives a region list with pull-to-refresh and load-more: construction wires the refresh
 * listener, clears the footer and starts the first load with forceRemote false, while a pull
 * passes true. Every request, new or more, reports through a fresh LoaderCallback. That callback
 * swaps the refresh button and indicator, forwards data or errors to the Callback, keeps the
 * response in lastResult for paging, and rebuilds the footer from hasMore. The load-more listener
 * sends a request only when neither a load-more nor a refresh is running, handing lastResult to
 * the task.
 */
package com.dormevio.zhiyue.android.view.activity.region;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.view.ayncio.RegionAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

/**
 * <pre>
 * 区域列表加载器
 * 下拉刷新重新加载
 * 上拉加载更多提供底部 footer 和加载回调
 * </pre>
 * 
 */
public class PortalRegionListLoader {

	/**
	 * onNewData receives the task's hasMore flag in its loadMore parameter.
	 */
	public interface Callback {

		void onFail(String msg);

		/**
		 * <pre>
		 * 新加载到的数据
		 * </pre>
		 */
		void onNewData(PortalRegions items, boolean loadMore);

	}

	final ZhiyueModel zhiyueModel;
	final ZhiyueApplication application;

	final LoadMoreListView listView;
	final RegionAsyncTask asyncTask;
	final Callback callback;

	final String appId;
	/**
	 * Passed unchanged to every new and load-more request.
	 */
	String lbs;
	/**
	 * 上次返回的结果,用来保存分页状态
	 */
	PortalRegions lastResult = null;
	/**
	 * 刷新中
	 */

	final View refreshingView;
	/**
	 * 刷新按钮
	 */
	View refreshButton;

	public PortalRegionListLoader(final ZhiyueModel zhiyueModel,
			ZhiyueApplication application, final LoadMoreListView listView,
			View refreshButton, View refreshingView, final String appId,
			String lbs, Callback callback) {

		this.zhiyueModel = zhiyueModel;
		this.application = application;
		this.listView = listView;
		this.refreshButton = refreshButton;
		this.refreshingView = refreshingView;
		this.asyncTask = new RegionAsyncTask(zhiyueModel, application);
		this.callback = callback;
		this.appId = appId;
		this.lbs = lbs;

		// 刷新事件
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {

				// While a load-more is running, a pull starts no reload and only ends the refresh
				// animation, so the indicator does not keep spinning.
				if (!isDataLoading()) {
					// Turns the footer off first so no load-more can start until the new response
					// reports more data.
					PortalRegionListLoader.this.listView.setNoMoreData();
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

		// The footer starts off and is enabled only by a response with hasMore true.
		listView.setNoMoreData();
		reload(false);
	}

	private void resetFooter(boolean haveMoreData) {
		if (!haveMoreData) {
			listView.setNoMoreData();
		} else {
			// The listener's return value tells the list whether a request was actually sent.
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					boolean load = false;
					if (!isDataLoading() && !isRefreshing()) {
						// lastResult carries the paging state of the previous response; it is null
						// until the first successful load.
						asyncTask.loadMorePortalRegions(appId, lbs, lastResult,
								new LoaderCallback());
						load = true;
					}
					return load;
				}
			});
		}
	}

	/**
	 * <pre>
	 * 重新加载
	 * </pre>
	 */
	public void reload(boolean forceRemote) {
		asyncTask.loadNewPortalRegions(appId, lbs, new LoaderCallback(),
				forceRemote);
	}

	/**
	 * <pre>
	 * 加载中
	 * </pre>
	 */
	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	/**
	 * <pre>
	 * 是否正在刷新
	 * </pre>
	 */
	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Ends the pull-to-refresh animation only when it is showing.
	 */
	private void destoryLoading() {
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	private void destroy() {
		destoryLoading();
	}

	/**
	 * <pre>
	 * 加载回调
	 * 
	 */
	class LoaderCallback implements RegionAsyncTask.PortalRegionListCallback {

		@Override
		public void onBegin() {
			// 以刷新方式出现
			listView.setLoadingData();
			refreshButton.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, PortalRegions result, int total,
				boolean hasMore) {

			// A failure disables paging and leaves lastResult unchanged.
			if (e != null) {
				callback.onFail(e.getMessage());
				resetFooter(false);
			} else {
				callback.onNewData(result, hasMore);
				// Stored after the Callback runs, so the next load-more pages from this response.
				lastResult = result;
				resetFooter(hasMore);
			}
			// Runs on both paths so the refresh indicator and button always return to the idle
			// state.
			destoryLoading();
			refreshingView.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
		}
	}

}
