// Stand-in for the PLA (Pinterest-like adapter view) library's MultiColumnListView (com.huewu.pla.lib).
// A small replacement on Android's ListView: the items stand in one column, while getColumnCount() gives
// the column count the app sizes its items by (the library's default, 2). When the last item comes into
// view (if there are items besides headers and footers) the OnLoadMoreListener is called once, and again
// only after onLoadMoreComplete().
package com.huewu.pla.lib;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.AbsListView;

import com.huewu.pla.lib.internal.PLA_AbsListView;

public class MultiColumnListView extends PLA_AbsListView {

	public interface OnLoadMoreListener {
		void onLoadMore();
	}

	private static final int COLUMN_COUNT = 2;

	private OnLoadMoreListener onLoadMoreListener;
	private boolean loadingMoreComplete = true;

	public MultiColumnListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		super.setOnScrollListener(new OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				if (totalItemCount > getHeaderViewsCount() + getFooterViewsCount()
						&& firstVisibleItem + visibleItemCount >= totalItemCount
						&& loadingMoreComplete && onLoadMoreListener != null) {
					loadingMoreComplete = false;
					onLoadMoreListener.onLoadMore();
				}
			}
		});
	}

	public int getColumnCount() {
		return COLUMN_COUNT;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener listener) {
		onLoadMoreListener = listener;
	}

	public void onLoadMoreComplete() {
		loadingMoreComplete = true;
	}

	public boolean isLoadingMoreComplete() {
		return loadingMoreComplete;
	}
}
