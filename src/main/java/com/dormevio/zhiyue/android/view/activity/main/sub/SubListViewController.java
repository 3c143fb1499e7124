/*
 * Contract for a sub-list's view controller: read and set refresh state, finish refresh and
 * load-more, replace or update the list data, and receive lifecycle calls from the host screen.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.os.Bundle;

import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;

/**
 * 子栏目列表（商家等）的视图控制：刷新、加载更多和数据更新
 */
public interface SubListViewController {

	boolean isLoadingMore();

	boolean isRefreshing();

	void setRefreshingView();

	void setRefreshing();

	void onRefreshComplete();

	void onLoadMoreComplete(boolean noMore);

	void notifyDataSetChanged();

	/**
	 * hasMore tells whether more pages can load after this update.
	 */
	void notifyDataSetChanged(SpItemList items, boolean hasMore, boolean resetFooter);

	void clear(boolean sameShowType);

	void setData(SpItemList items, boolean hasMore);

	void onResume();

	void onDestroy();

	void onSaveInstanceState(Bundle outState);

	void onPause();
}
