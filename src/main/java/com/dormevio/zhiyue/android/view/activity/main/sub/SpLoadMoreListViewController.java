/*
 * Drives a pull-to-refresh list of SpItem rows that can load more pages, hosted in a parent view
 * group of the main frame. The constructor inflates the list and builds the adapter. setData and
 * notifyDataSetChanged(data, ...) pass a new SpItemList through resetListData, which stores the
 * has-more flag, fills the adapter and picks the footer state in resetFooter. A pull is forwarded
 * to frameEvent.refresh, and the footer's load-more callback calls frameEvent.loadMore; each runs
 * only when the other kind of loading is idle. Lifecycle calls are passed straight to the adapter.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.os.Bundle;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.sp.SpItemListAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.slidingmenu.lib.SlidingMenu;

import java.util.ArrayList;
import java.util.List;

public class SpLoadMoreListViewController implements SubListViewController {

	final static String TAG = "SpLoadMoreListViewController";

	final LoadMoreListView listView;
	final ViewGroup viewParent;
	final SpItemListAdapter listAdapter;
	final MainFrameContext context;
	final MainMeta metaData;
	final IMainFrameEvent frameEvent;
	final IMainFrameStatus frameStatus;
	final int ARTICLE_STATUS_CHANGE;

	/**
	 * Last has-more value given to resetListData; the no-argument notifyDataSetChanged reuses it,
	 * so a plain redraw keeps the footer chosen for the current data.
	 */
	boolean isHasMore;

	public SpLoadMoreListViewController(SlidingMenu menu,
			MainFrameContext context, MainMeta metaData,
			IMainFrameEvent frameEvent, IMainFrameStatus frameStatus,
			ViewGroup viewParent, Bundle savedInstanceState,
			int ARTICLE_STATUS_CHANGE) {
		super();

		this.context = context;
		this.metaData = metaData;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;
		this.ARTICLE_STATUS_CHANGE = ARTICLE_STATUS_CHANGE;

		listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);
		// The list is attached here without layout params; setData later empties the parent and
		// adds it again with match-parent params.
		viewParent.addView(listView);

		listAdapter = new SpItemListAdapter((Activity) context.getContext(),
				metaData.getClipId(), null, metaData.isLbs(), context.getInflater(), menu,
				savedInstanceState, null, ARTICLE_STATUS_CHANGE);

		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
			}
		});
	}

	@Override
	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();

	}

	@Override
	public void setRefreshingView() {
		setRefreshing();
	}

	@Override
	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	@Override
	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	@Override
	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	/**
	 * A pull that starts while a load-more is running is ended at once through onRefreshComplete
	 * instead of asking the frame for a refresh, so this listener never starts a refresh on top of
	 * a page load.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!listView.isLoadingMore()) {
				frameEvent.refresh(false);
			} else {
				onRefreshComplete();
			}
		}
	};

	@Override
	public void onLoadMoreComplete(boolean noMore) {
		// noMore is inverted because resetFooter takes a has-more flag: noMore=true on a list of
		// 20 items gives the no-more-data footer. isHasMore is not updated here.
		resetFooter(listAdapter.getList(), !noMore);
	}

	@Override
	public void notifyDataSetChanged() {
		resetFooter(listAdapter.getList(), isHasMore);
		listAdapter.notifyDataSetChanged();

	}

	@Override
	public void notifyDataSetChanged(SpItemList data, boolean isHasMore,
			boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(, , )");
		resetListData(data, isHasMore);
		listAdapter.notifyDataSetChanged();

		// The jump to the top is skipped for an empty list, where there is no row 0 to select.
		if (goTop && data.size() > 0) {
			listView.getRefreshableView().setSelection(0);
		}
	}

	@Override
	public void clear(boolean trans) {
		// Pending image loads are cancelled and the list's image views recycled before the adapter
		// is emptied, so no late image lands in a cleared row.
		context.getImageFetcher().cancelAll();
		
		ImageWorker.recycleImageViewChilds(listView);
		
		listAdapter.clear();

		// With trans the list stays attached and shows the empty-data footer; otherwise the parent
		// loses all its children and setData must run before the list is visible again.
		if (trans) {
			resetFooter(new ArrayList<SpItem>(), false);
		} else {
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	@Override
	public void setData(SpItemList data, boolean isHasMore) {
		Log.d(TAG, "setData()");
		resetListData(data, isHasMore);

		// The adapter is bound to the list only here, so the notifyDataSetChanged variants show
		// rows only after setData has run once.
		listView.setAdapter(listAdapter);
		viewParent.destroyDrawingCache();
		viewParent.removeAllViews();
		viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	private void resetListData(SpItemList data, boolean isHasMore) {
		this.isHasMore = isHasMore;

		listAdapter.setList(data.getItems());

		listView.setOnRefreshListener(refreshListener);

		resetFooter(data.getItems(), isHasMore);
	}

	/**
	 * Footer rules: a null or empty list gives no-data, a non-empty list without more gives
	 * no-more-data, and otherwise a load-more listener is installed; e.g. 20 items with isHasMore
	 * true gives setMore.
	 */
	private void resetFooter(List<SpItem> items, boolean isHasMore) {
		
		Log.d(TAG, "resetFooter");
		if (items != null) {
			if (items.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");

				listView.setNoData();
			} else if (!isHasMore) {

				Log.d(TAG, "resetFooter setNoMoreData()");

				listView.setNoMoreData();
			} else {
				Log.d(TAG, "resetFooter setMore()");

				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						boolean ret = false;
						// The result reports whether a load was requested; it stays false while
						// the frame header, this list's pull refresh or an earlier load-more is
						// still running.
						if (!frameStatus.headRefreshing()
								&& !listView.isRefreshing()
								&& !listView.isLoadingMore()) {
							ret = true;
							frameEvent.loadMore();
						}
						return ret;
					}
				});
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");

			listView.setNoData();
		}
	}

	@Override
	public void onResume() {
		if (listAdapter != null) {
			listAdapter.onResume();
		}
	}

	@Override
	public void onDestroy() {

		if (listAdapter != null) {

			listAdapter.onDestroy();

		}
	}

	@Override
	public void onSaveInstanceState(Bundle savedState) {
		if (listAdapter != null)
			listAdapter.onSaveInstanceState(savedState);
	}

	@Override
	public void onPause() {
		if (listAdapter != null)
			listAdapter.onPause();

	}
}
