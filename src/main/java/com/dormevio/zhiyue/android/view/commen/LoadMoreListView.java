/*
 * A pull-to-refresh list with a footer row that asks a listener for the next page. A load starts
 * when the footer is clicked, or when a scroll state change finds the last row on screen. The
 * footer shows the current state (loading, more, no more, no data). Callers drive that state
 * through the setter methods after each page arrives.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

/**
 * 
 * 下拉刷新列表
 * 
 * 
 */
public class LoadMoreListView extends PullToRefreshListView {

	static final String TAG = "LoadMoreListView";

	/**
	 * Set to null by setNoMoreData and setNoData, which turns loadMore into a no-op until setMore
	 * or setLoadMoreListener supplies a new listener.
	 */
	OnLoadMoreListener loadMoreListener;
	LoadMoreListFooterView footer;

	onTouchEventListener onTouchEventListener;

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		onConstructor(context);
	}

	public LoadMoreListView(Context context) {
		super(context);
		onConstructor(context);
	}

	public LoadMoreListView(Context context, Mode mode) {
		super(context, mode);
		onConstructor(context);
	}

	public LoadMoreListView(Context context, Mode mode, AnimationStyle style) {
		super(context, mode, style);
		onConstructor(context);
	}

	public void setLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		this.loadMoreListener = loadMoreListener;
		// Clears the base class's last-item-visible callback, so loading is triggered only by the
		// footer click or the scroll wrapper.
		setOnLastItemVisibleListener(null);
	}

	public void setOnTouchEventListener(onTouchEventListener onTouchEventListener) {
		this.onTouchEventListener = onTouchEventListener;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		// The base decides interception; the listener only observes each event, and its return
		// value is ignored.
		boolean result = super.onInterceptTouchEvent(event);
		if (onTouchEventListener != null) {
			onTouchEventListener.onTouchEvent(event);
		}
		return result;
	}

	public void setNoMoreData() {
		footer.setNoMoreData();
		loadMoreListener = null;
	}

	public void setLoadingData() {
		footer.setLoadingData();
	}

	public void setLoadingMore() {
		footer.setLoadingMore();
	}

	public void setNoData() {
		footer.setNoData();
		loadMoreListener = null;
	}

	public boolean isLoadingMore() {
		return footer.isLoading();
	}

	public void setMore(OnLoadMoreListener loadMoreListener) {
		footer.setMore();
		setLoadMoreListener(loadMoreListener);
	}

	private void onConstructor(Context context) {
		//为了后面增加滚动监听
		setOnScrollListener((ScrollListener) null);
		
		addFooter(context);
	}

	private void addFooter(Context context) {
		footer = new LoadMoreListFooterView(context, R.layout.comment_load_more, null);
		ListView listView = getRefreshableView();
		
		//加上footer就没有了onItemClickListener事件
		listView.addFooterView(footer.getRouteView(), null, false);
		footer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				loadMore();
			}
		});
	}

	public void setOnScrollListener(ScrollListener listener) {
		setOnScrollListener(new ScrollListenerWrapper(listener));
	}
	
	public void cleareScrollListener() {
		setOnScrollListener((ScrollListener) null);
	}

	public void setNoDataText(String noDataText) {
		footer.setNoDataText(noDataText);
	}

	public void setLoadMoreText(String loadMoreText) {
		footer.setLoadMoreText(loadMoreText);
	}

	public void setNoMoreText(String noMoreText) {
		footer.setNoMoreText(noMoreText);
	}

	private void loadMore() {
		// The guards stop overlapping requests, such as a footer click while a page or a refresh
		// is still loading.
		if (loadMoreListener != null && !footer.isLoading() && !isRefreshing()) {
			// The footer switches to loading only when the listener returns true, meaning it
			// actually started a request.
			if (loadMoreListener.onLoadMore()) {
				footer.setLoadingMore();
			}
		}
	}

	public interface OnLoadMoreListener {
		boolean onLoadMore();
	}

	public interface onTouchEventListener {
		boolean onTouchEvent(MotionEvent event);
	}

	public interface ScrollListener {

		void onScrollStateChanged(AbsListView view, int scrollState);

		void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount);
	}

	private class ScrollListenerWrapper implements AbsListView.OnScrollListener {

		final ScrollListener listener;

		public ScrollListenerWrapper(ScrollListener listener) {
			this.listener = listener;
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			if(listener!=null)
				listener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
		}

		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (listener != null) {
				//如果滚到了最后一项，那就加载下一类容
				if (view.getLastVisiblePosition() == view.getCount() - 1) {
					loadMore();
				}
				
				listener.onScrollStateChanged(view, scrollState);
				
			}
		}
	}
}
