/*
 * Shows an order list with pull-to-refresh and load-more inside a host view group, and forwards
 * both gestures to frameEvent. The constructor builds the list and an empty adapter. setData fills
 * the adapter and puts the list into viewParent. The notifyDataSetChanged variants and
 * onLoadMoreComplete update the adapter and rebuild the footer. frameStatus and the list's own
 * flags keep a refresh and a load-more from starting together. setRefreshingView removes the
 * refresh listener, and onRefreshComplete or resetListData puts it back.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderShopAdapter;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView.OnLoadMoreListener;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView.ScrollListener;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshBase.OnRefreshListener;

import java.util.ArrayList;
import java.util.List;

/**
 * 订单列表控制器
 */
public class OrderListViewController {

    static final String TAG = "OrderListViewController";

    final IMainFrameEvent frameEvent;
    final LoadMoreListView listView;
    final OrderShopAdapter listAdapter;
    final IMainFrameStatus frameStatus;
    final MainFrameContext context;
    final ViewGroup viewParent;
    final MainMeta metaData;
    /**
     * Last result passed to setData or notifyDataSetChanged; it is null until one of them runs,
     * and getData returns it.
     */
    OrderItemMetas itemMetas;

    public OrderListViewController(MainFrameContext context, MainMeta metaData,
                                   IMainFrameEvent frameEvent, IMainFrameStatus frameStatus, ViewGroup viewParent) {
        this.context = context;
        this.metaData = metaData;
        this.frameEvent = frameEvent;
        this.frameStatus = frameStatus;
        this.viewParent = viewParent;
        // Inflated without a parent; it is attached to viewParent only in setData.
        listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);

        // Starts with an empty list that resetListData replaces through setList.
        listAdapter = new OrderShopAdapter(new ArrayList<OrderItemMeta>(0), false, true, context.getInflater(), (Activity) context.getContext(), context.getImageFetcher(), null, 0);

        // Both callbacks are empty, so scrolling itself starts nothing; loading more comes from
        // the footer listener set in resetFooter.
        listView.setOnScrollListener(new ScrollListener() {

            @Override
            public void onScrollStateChanged(AbsListView views, int scrollState) {
            }

            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            }
        });
    }

    public void setRefreshing() {
        Log.d(TAG, "setRefreshing");
        listView.setRefreshing();
    }

    public void setRefreshingView() {
        // Detaches the refresh listener before showing the spinner, so no pull callback reaches
        // frameEvent.refresh until onRefreshComplete or resetListData reattaches it.
        listView.setOnRefreshListener((OnRefreshListener<ListView>) null);
        setRefreshing();
    }

    public boolean isLoadingMore() {
        return listView.isLoadingMore();
    }


    public void setLoadingData() {
        listView.setLoadingData();
    }

    public boolean isRefreshing() {
        return listView.isRefreshing();
    }

    public void onRefreshComplete() {
        Log.d(TAG, "onRefreshComplete");
        // Clears the frame's refreshing flag before ending the list's spinner, then reattaches
        // refreshListener to undo setRefreshingView.
        frameStatus.setRefreshing(false);
        listView.onRefreshComplete();
        listView.setOnRefreshListener(refreshListener);
    }

    public void onLoadMoreComplete() {
        // Rebuilds the footer from what the adapter already holds, since a load-more is expected
        // to have appended to that list.
        resetFooter(listAdapter.getList(), listAdapter.isHasMore());
    }


    public void notifyDataSetChanged() {
        resetFooter(listAdapter.getList(), listAdapter.isHasMore());
        listAdapter.notifyDataSetChanged();
    }

    /***
     * 改变数据显示
     *
     * @param goTop true, scroll back to the top when the list is not empty
     */
    public void notifyDataSetChanged(OrderItemMetas result, boolean hasMore, boolean goTop) {
        Log.d(TAG, "notifyDataSetChanged(, , )");
        resetListData(result, hasMore);
        listAdapter.notifyDataSetChanged();
        // An empty result is not scrolled; for example, zero items with goTop true leaves the
        // selection unchanged.
        if (goTop && result.size() > 0) {
            listView.getRefreshableView().setSelection(0);
        }
    }

    public void clear(boolean sameShowType) {
        // Pending image loads are cancelled before the list's image views are recycled.
        this.context.getImageFetcher().cancelAll();

        ImageWorker.recycleImageViewChilds(listView);
        listAdapter.clear();
        // With the same show type, the list stays attached and only the footer switches to
        // no-data; otherwise the host is emptied and setData must run again to show the list.
        if (sameShowType) {
            resetFooter(new ArrayList<OrderItemMeta>(), false);
        } else {
            viewParent.destroyDrawingCache();
            viewParent.removeAllViews();
        }
    }

    /**
     * 设置列表数据
     */
    public void setData(OrderItemMetas result, boolean hasMore) {
        Log.d(TAG, "setData()");
        resetListData(result, hasMore);
        listView.setAdapter(listAdapter);
        viewParent.destroyDrawingCache();
        // Removing all views first leaves the list as the host's only child each time setData
        // runs.
        viewParent.removeAllViews();
        viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
    }


    public OrderItemMetas getData() {
        return itemMetas;
    }

    private void resetListData(OrderItemMetas result, boolean hasMore) {
        itemMetas = result;
        listAdapter.setList(result.getItems(), hasMore);
        // Reattached here as well, in case setRefreshingView had removed it.
        listView.setOnRefreshListener(refreshListener);
        resetFooter(result.getItems(), hasMore);
    }

    /**
     * Footer rule: a null or empty list shows no-data; a non-empty list without more shows
     * no-more; otherwise a load-more listener is set. For example, 20 items with hasMore true
     * gives setMore.
     */
    private void resetFooter(final List<OrderItemMeta> result, boolean hasMore) {
        Log.d(TAG, "resetFooter");
        if (result != null) {
            if (result.size() == 0) {
                Log.d(TAG, "resetFooter setNoData() 0");
                listView.setNoData();
            } else if (!hasMore) {
                Log.d(TAG, "resetFooter setNoMoreData()");
                listView.setNoMoreData();
            } else {
                Log.d(TAG, "resetFooter setMore()");
                listView.setMore(new OnLoadMoreListener() {
                    @Override
                    public boolean onLoadMore() {
                        // Returns true only when it starts a load; a head refresh, a pull refresh
                        // or a load-more already running makes it return false.
                        if (!frameStatus.headRefreshing()
                                && !listView.isRefreshing() && !listView.isLoadingMore()) {
                            frameEvent.loadMore();
                            return true;
                        }
                        return false;
                    }
                });
            }
        } else {
            Log.d(TAG, "resetFooter setNoData() 1");
            listView.setNoData();
        }
    }

    OnRefreshListener<ListView> refreshListener = new OnRefreshListener<ListView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ListView> refreshView) {
            // A pull during a load-more is ended at once rather than starting a second fetch.
            if (!listView.isLoadingMore()) {
                frameEvent.refresh(false);
            } else {
                onRefreshComplete();
            }
        }
    };
}
