/*
 * Extends GenericListController for a pull-to-refresh list with a load-more footer. Loading is
 * delegated to LoadCallBack: loadNew runs on construction and on pull-to-refresh, and loadMore
 * runs when the footer asks for more. The footer starts in the no-more state and only offers
 * loading more after the caller invokes resetFooter(true).
 */
package com.dormevio.zhiyue.android.view.commen;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

/**
 * 通用的可加载更多的ListController
 */
public class GenericLoadMoreListController<T> extends GenericListController<T> {

	/**
	 * Separate from the parent's listView field, which this constructor path leaves null; every
	 * list call in this class uses this field.
	 */
	final LoadMoreListView listView;
	final LoadCallBack loadCallBack;

	public GenericLoadMoreListController(Activity activity, int layoutItemId,
			final LoadMoreListView listView, View topView,
			SetViewCallBack setViewCallBack, LoadCallBack loadCallBack) {
		super(activity, layoutItemId, topView, setViewCallBack);
		this.listView = listView;
		this.loadCallBack = loadCallBack;

		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// A pull during a load-more only ends the refresh. Otherwise the footer is reset
				// to no-more and a forced reload starts.
				if (!isDataLoading()) {
					listView.setNoMoreData();
					reload(true);
				} else {
					destroy();
				}
			}
		});

		listView
				.setOnScrollListener(new LoadMoreListView.ScrollListener() {

					@Override
					public void onScrollStateChanged(AbsListView view,
							int scrollState) {

					}

					@Override
					public void onScroll(AbsListView view,
							int firstVisibleItem, int visibleItemCount,
							int totalItemCount) {
					}
				});

		listView.setNoMoreData();
		// loadNew therefore runs before this constructor returns, so the callback cannot yet use
		// the controller being built.
		reload(false);
	}

	public void setNoData(String text) {
		listView.setNoDataText(text);
		listView.setNoData();
	}

	public void resetFooter(boolean more) {
		if (!more) {
			listView.setNoMoreData();
		} else {
			// Each call with true installs a new listener.
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

				@Override
				public boolean onLoadMore() {
					boolean loadMore = false;
					// loadMore is requested only when no other load is running, and the return
					// value tells the list whether one started. The adapter's current list is
					// passed on as List<Object>.
					if (!isDataLoading() && !isRefreshing()) {
						loadCallBack.loadMore((List<Object>) adapter.getDatas());
						loadMore = true;
					}
					return loadMore;
				}
			});
		}
	}

	public interface LoadCallBack {

		public void loadNew(boolean force);

		public void loadMore(List<Object> datas);
	}

	public void reload(boolean force) {
		loadCallBack.loadNew(force);
	}

	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * Only ends a running refresh; a load-more in progress is left alone.
	 */
	public void destoryLoading() {
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	private void destroy() {
		destoryLoading();
	}

	public void notifyDataSetChanged() {
		adapter.notifyDataSetChanged();
	}
}
