/*
 * Loads one category's SpItemList pages through SpTask and keeps a LoadMoreListView's
 * pull-to-refresh header, load-more footer, refresh button and spinner in step with the requests.
 * The constructor wires the refresh listener, disables the footer and starts a non-remote load.
 * Each request's LoaderCallback shows the busy state in onBegin and, in handle, forwards results
 * or errors to the Callback, stores the last result and enables the footer only when more pages
 * exist.
 */
package com.dormevio.zhiyue.android.view.activity.sp;

import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class SpItemListLoader {

	public static interface Callback {

		/**
		 * isMore is true when the task reported further pages.
		 */
		public void onNewData(SpItemList typeItemList, boolean isMore);

		public void onFail(String msg);
	}

	final ZhiyueModel zhiyueModel;
	final SpTask asyncTask;

	final SpCatItem catItem;
	final LoadMoreListView listView;
	final Callback callback;
	View refreshButton;
	final View refreshingView;

	/**
	 * Most recent successful page, set in handle.
	 */
	SpItemList lastResult = null;

	public SpItemListLoader(ZhiyueModel zhiyueModel,
			LoadMoreListView listView, View refreshButton, View refreshingView,
			SpCatItem catItem, Callback callback) {
		this.zhiyueModel = zhiyueModel;
		this.listView = listView;
		this.refreshButton = refreshButton;
		this.refreshingView = refreshingView;
		this.asyncTask = new SpTask(zhiyueModel);
		this.catItem = catItem;
		this.callback = callback;
		// A pull starts a remote reload and disables the footer, unless a load-more is running, in
		// which case the refresh indicator is only closed.
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if (!isDataLoading()) {
					SpItemListLoader.this.listView.setNoMoreData();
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
		reload(false);
	}

	private void resetFooter(boolean haveMoreData) {
		if (!haveMoreData) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					// Declines while any load is running, so a page is not fetched twice;
					// returning true tells the list a load started.
					if (isDataLoading() || isRefreshing()) {
						return false;
					}
					asyncTask.getMore(catItem.getId(), new LoaderCallback());
					return true;
				}

			});
		}
	}

	public void reload(boolean fromRemote) {
		// Each request gets its own trace object.
		ContentProviderTemplateMethod.ExcuteTrace excuteTrace = new ContentProviderTemplateMethod.ExcuteTrace();
	
		asyncTask.getNew(catItem.getId(), fromRemote, excuteTrace,
				new LoaderCallback());
	}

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

	class LoaderCallback implements SpTask.SpItemsCallback {

		@Override
		public void handle(Exception ex, ContentProviderTemplateMethod.ExcuteTrace excuteTrace,
				SpItemList result, int pageSize, boolean noMore) {
			// On error the footer stays as it was; in both cases the refresh indicator closes and
			// the refresh button comes back.
			if (ex != null) {
				callback.onFail(ex.getMessage());
			} else {
				callback.onNewData(result, !noMore);
				lastResult = result;
				resetFooter(!noMore);
			}

			destoryLoading();
			refreshingView.setVisibility(View.GONE);
			refreshButton.setVisibility(View.VISIBLE);
		}

		@Override
		public void onBegin() {
			listView.setRefreshing();
			refreshButton.setVisibility(View.GONE);
			refreshingView.setVisibility(View.VISIBLE);
		}
	}
}
