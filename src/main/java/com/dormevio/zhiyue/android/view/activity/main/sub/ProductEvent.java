/*
 * Drives one product list screen of the main frame. It builds the list views inside a parent
 * container, hands display to ProductListViewController, and fetches pages through
 * OrderAsyncTask.loadClipProducts. load fills the list from scratch. refresh either asks the
 * controller to enter its refreshing state or fetches a fresh page and merges it. loadMore
 * appends, continuing from the last result kept in clipMetas. Each request captures the
 * controller's order type first, and each callback ignores its result if the order type has
 * changed since; failures either swap the list for a network-unusable view with a retry button or
 * show a notice.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 
 * @description 产品列表Event
 */
public class ProductEvent extends IMainFrameEvent {
    /**
     * Owns list rendering, the refresh and load-more indicators, the current order type and
     * location data. Every request reads getOrderType() and getLbs() from here, and every callback
     * reports its outcome back to it.
     */
    ProductListViewController viewController;
    /**
     * Inflated with no parent in the constructor, then attached inside the lay_main_list container
     * found in viewParent.
     */
    LoadMoreListView listView;
    private final MainFrameContext context;
    /**
     * Handed to each new OrderAsyncTask; a fresh task is built for every request.
     */
    private final ZhiyueModel zhiyueModel;
    /**
     * Container that holds productRoot. All lookups for the list, locating, network-unusable and
     * retry views go through it, so they only resolve while productRoot is attached to it.
     */
    ViewGroup viewParent;
    /**
     * Root of the product layout; load adds it back to viewParent when it has been detached.
     */
    View productRoot;
    /**
     * Last page result accepted by a callback. loadMore passes it to the task so the next page
     * continues from it. load and refresh replace it, and their matching callbacks store null here
     * when no result came back.
     */
    ProductClipMetas clipMetas;
    /**
     * Supplies the clip id for every request, the clip id whose badge is cleared after a
     * successful load or refresh, and the subtype that decides whether the order bar is shown.
     */
    private final MainMeta metaData;
    private static final String TAG = "ProductEvent";
    /**
     * Type code sent with every request when isGroup is false; Product_Group is sent instead when
     * it is true.
     */
    private static String Product_Normal = "1";
    private static String Product_Group = "2";

    // 定义是否有群订
    boolean isGroup;

    /**
     * Builds the view tree in a fixed order. The product layout must be added to viewParent before
     * lay_main_list can be found in it and given the list view. The controller is created only
     * after that, and it receives viewParent together with the order-change handler defined
     * inline.
     */
    public ProductEvent(SlidingMenu slidingMenu, MainMeta metaData, MainFrameContext context,
            ViewGroup viewParent, IMainFrameStatus preStatus, boolean isGroup) {

        this.zhiyueModel = context.getZhiyueModel();
        this.metaData = metaData;
        this.context = context;
        this.viewParent = viewParent;
        this.isGroup = isGroup;

        listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
        // attachToRoot is false, so inflate returns the product layout itself with layout params
        // taken from viewParent, and the next line attaches it.
        productRoot = context.getInflater().inflate(R.layout.product_main_list, viewParent, false);
        viewParent.addView(productRoot);

        // Looked up through viewParent rather than productRoot; this works because productRoot was
        // added to viewParent on the line above.
        ViewGroup viewMain = (ViewGroup) viewParent.findViewById(R.id.lay_main_list);
        viewMain.addView(listView);

        // Restricts the sliding menu to the left side for this screen.
        slidingMenu.setMode(SlidingMenu.LEFT);

        /* 传递一个处理订单处理结束之后处理的接口 */
        viewController = new ProductListViewController(context, metaData, this, preStatus,
                viewParent, isGroup, new ListViewOrderController.OrderChangeHandler() {

                    // Called when the sort order changes. It triggers a full remote reload.
                    // Callbacks still in flight from the old order are discarded by their
                    // order-type check, because they captured the previous value.
                    @Override
                    public void handle() {
                        // 排序改变后重新加载
                        load(true, true);
                    }

                    // While a location lookup runs, only the locating view is shown. loadMore,
                    // load and refresh each hide it again before or while they show the list.
                    @Override
                    public void beginLocation() {
                        // 开始定位，显示定位中视图
                        viewParent.findViewById(R.id.lay_main_list).setVisibility(View.GONE);
                        viewParent.findViewById(R.id.lay_network_unusable).setVisibility(View.GONE);
                        viewParent.findViewById(R.id.lay_location_locating).setVisibility(
                                View.VISIBLE);
                    }
                });

        // 新品列表需要隐藏掉排序的按钮
        if (ClipMeta.toSubType(metaData.getSub()) == ClipMeta.SubType.NEW_PRODUCT) {
            // ClipMeta.toSubType maps the meta's sub value. Any subtype other than NEW_PRODUCT
            // keeps the order bar visible.
            viewParent.findViewById(R.id.lay_product_order).setVisibility(View.GONE);
        }
    }

    /**
     * Any article state change triggers a full remote reload with the same show type.
     */
    @Override
    public void onArticleStatChanged() {
        load(true, true);
    }

    /**
     * Activity results are ignored on this screen.
     */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {

    }

    /**
     * Pause and resume of the headline are both forwarded to the controller.
     */
    @Override
    public void pauseHeadLine() {
        if (viewController != null)
            viewController.pauseHeadLine();
    }

    @Override
    public void resumeHeadLine() {
        if (viewController != null)
            viewController.resumeHeadLine();
    }

    /**
     * Appends the next page. Compared with load, the request passes false as its fourth argument
     * and the current clipMetas instead of null. The callback ends the load-more indicator and the
     * loading state on every outcome, even when the result turns out to be stale.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void loadMore() {
        // Matched by context.onEndLoading in the callback, which here runs before the order-type
        // check and therefore on every outcome.
        context.onBeginLoading();

        final OrderAsyncTask asyncTask = new OrderAsyncTask(zhiyueModel);

        // Captured before the request so the callback can tell whether the order changed
        // meanwhile. For example, a page requested under one order type arrives after the user
        // picked another; getOrderType() then differs, and the page is neither stored nor shown.
        final String orderType = viewController.getOrderType();
        // 回归到之前的
        viewParent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
        viewParent.findViewById(R.id.lay_location_locating).setVisibility(View.GONE);

        // 执行异步任务
        if (isGroup) {
            // Group branch, sending Product_Group with clipMetas as the continuation. The else
            // branch below is identical apart from sending Product_Normal.
            asyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                    viewController.getLbs(), false, true, Product_Group, clipMetas,
                    new GenericAsyncTask.Callback<ProductClipMetas>() {

                        @Override
                        public void onBegin() {
                            // Marks the controller as loading data when the task begins; every
                            // request in this class does the same.
                            viewController.setLoadingData();
                        }

                        @Override
                        public void handle(Exception e, ProductClipMetas bodyCard, int retSize) {
                            // Computed before any check, so it is evaluated even for results that
                            // are later ignored.
                            boolean hasMore = false;
                            if (bodyCard != null) {
                                hasMore = bodyCard.hasMore(); // 是否有更多项
                            }
                            // clipMetas only advances on an error-free, non-null result for the
                            // current order. A failed or stale page leaves the previous
                            // continuation in place for the next loadMore.
                            if (e == null && bodyCard != null
                                    && StringUtils.equals(orderType, viewController.getOrderType()))
                                clipMetas = bodyCard;

                            Log.d(TAG, "loadMore:handle()");
                            // Runs ahead of the order check, so the footer spinner and the global
                            // loading state are cleared even when the page is discarded.
                            viewController.onLoadMoreComplete();
                            context.onEndLoading(); // 请求已完成

                            // 判断订单类型是否已经改变
                            if (StringUtils.equals(orderType, viewController.getOrderType())) {
                                if (e == null) {
                                    Log.d(TAG, "loadMore:handle() no exception");
                                    // Appends only when the page actually brought items. A
                                    // non-null result with retSize 0 changes nothing on screen and
                                    // is traced as an unknown error.
                                    if (retSize > 0 && bodyCard != null) {
                                        Log.d(TAG, "loadMore:handle() cardlink is not null, newCount = "
                                                + retSize);
                                        // The third argument is false for appended pages. refresh
                                        // passes true when it merges a fresh first page.
                                        viewController
                                                .notifyDataSetChanged(bodyCard, hasMore, false);
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                                    } else {
                                        Log.d(TAG, "loadMore:handle() cardlink is null");
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                                    }

                                } else {
                                    Log.d(TAG,
                                            "loadMore:handle() has exception, e = "
                                                    + e.getMessage());
                                    // A failure whose message is blank gets no user notice, only a
                                    // stats entry.
                                    if (StringUtils.isNotBlank(e.getMessage())) {
                                        Notice.noticeException(context.getContext(), e);
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + e.getMessage());
                                    } else {
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                                    }
                                }
                            }
                        }
                    });
        } else {
            // Non-group branch, sending Product_Normal; the handling below mirrors the group
            // branch line for line.
            asyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                    viewController.getLbs(), false, true, Product_Normal, clipMetas,
                    new GenericAsyncTask.Callback<ProductClipMetas>() {

                        @Override
                        public void onBegin() {
                            viewController.setLoadingData();
                        }

                        @Override
                        public void handle(Exception e, ProductClipMetas bodyCard, int retSize) {
                            boolean hasMore = false;
                            if (bodyCard != null) {
                                hasMore = bodyCard.hasMore(); // 是否有更多项
                            }
                            // Same continuation rule as the group branch: only a clean result for
                            // the current order replaces clipMetas.
                            if (e == null && bodyCard != null
                                    && StringUtils.equals(orderType, viewController.getOrderType()))
                                clipMetas = bodyCard;

                            Log.d(TAG, "loadMore:handle()");
                            viewController.onLoadMoreComplete();
                            context.onEndLoading(); // 请求已完成

                            // 判断订单类型是否已经改变
                            if (StringUtils.equals(orderType, viewController.getOrderType())) {
                                if (e == null) {
                                    Log.d(TAG, "loadMore:handle() no exception");
                                    if (retSize > 0 && bodyCard != null) {
                                        Log.d(TAG, "loadMore:handle() cardlink is not null, newCount = "
                                                + retSize);
                                        viewController
                                                .notifyDataSetChanged(bodyCard, hasMore, false);
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                                    } else {
                                        Log.d(TAG, "loadMore:handle() cardlink is null");
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                                    }

                                } else {
                                    Log.d(TAG,
                                            "loadMore:handle() has exception, e = "
                                                    + e.getMessage());
                                    if (StringUtils.isNotBlank(e.getMessage())) {
                                        Notice.noticeException(context.getContext(), e);
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + e.getMessage());
                                    } else {
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                                    }
                                }
                            }
                        }
                    });
        }
    }

    /**
     * Reloads the first page and replaces the list through viewController.setData. The request
     * passes true as the fourth argument, the caller's remote flag as the fifth, and null instead
     * of clipMetas, so it never continues from an earlier page. sameShowType is only written to
     * the log here.
     */
    @SuppressWarnings("unchecked")
    @Override
    public void load(final boolean sameShowType, final boolean remote) {
        // 设置刷新中
        viewController.setRefreshingView();

        // Ended in the callback only when the order type still matches; a stale response does not
        // end it.
        context.onBeginLoading();

        // A new task per call. Nothing in this class cancels an earlier task, so overlapping
        // requests are told apart only by the order-type check in their callbacks.
        final OrderAsyncTask asyncTask = new OrderAsyncTask(zhiyueModel);
        // 前一个栏目清空了 viewParent 时放回产品视图
        if (productRoot.getParent() == null)
            viewParent.addView(productRoot);
        // 隐藏定位中视图
        viewParent.findViewById(R.id.lay_location_locating).setVisibility(View.GONE);
        // 拿到当前订单类型
        final String orderType = viewController.getOrderType();

        // 进入下拉刷新相关的请求
        if (isGroup) {
            // Group branch; the else branch below differs only in sending Product_Normal.
            asyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                    viewController.getLbs(), true, remote, Product_Group, null,
                    new GenericAsyncTask.Callback<ProductClipMetas>() {

                        @Override
                        public void onBegin() {
                            viewController.setLoadingData();
                        }

                        @Override
                        public void handle(Exception e, ProductClipMetas cardLink, int retSize) {
                            // 判断订单类型是否已经改变
                            if (StringUtils.equals(orderType, viewController.getOrderType())) {
                                // 确认是否还有更多条目
                                boolean hasMore = false;
                                if (cardLink != null) {
                                    hasMore = cardLink.hasMore();
                                }
                                // Stored even when null or when the request failed. After a failed
                                // load, the next loadMore therefore starts with no continuation.
                                clipMetas = cardLink;

                                Log.d(TAG, "list get new, " + metaData.dataType);
                                Log.d(TAG, "sameShowType = " + sameShowType);

                                // The list is shown and the network-unusable view hidden before
                                // the outcome is inspected. A network failure further down can
                                // then flip them back.
                                viewController.onRefreshComplete();
                                context.onEndLoading();

                                // 显示列表，隐藏网络不可用视图
                                viewParent.findViewById(R.id.lay_main_list).setVisibility(
                                        View.VISIBLE);
                                viewParent.findViewById(R.id.lay_network_unusable).setVisibility(
                                        View.GONE);

                                if (e == null) {
                                    Log.d(TAG, "list get new, no exception");
                                    if (cardLink != null) {
                                        Log.d(TAG, "list get new, cardLink size = " + retSize);
                                        Log.d(TAG, "sameShowType = " + sameShowType);

                                        // Clears the app badge for this clip after a 10 ms delay,
                                        // on a Handler bound to the calling thread's Looper.
                                        // refresh makes the same call immediately instead.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                BadgeBroadcast.clearAppClip(context.context,
                                                        metaData.clipId);
                                            }
                                        }, 10);

                                        // setData replaces the list contents, unlike the
                                        // notifyDataSetChanged calls used by loadMore and refresh.
                                        viewController.setData(cardLink, hasMore);
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                                    } else {
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                                        Log.d(TAG, "list get new, cardLink null");
                                    }

                                } else {
                                    Log.d(TAG, "list get new, got exception");
                                    // 网络不可用时显示重试视图，否则提示异常
                                    if (!context.getApplication().getSystemManager().netWorkable()
                                            || e instanceof NetworkUnusableException) {
                                        // Reached when the system reports no network or the task
                                        // failed with NetworkUnusableException; both cases show
                                        // the retry view instead of a notice.
                                        viewParent.findViewById(R.id.lay_main_list).setVisibility(
                                                View.GONE);
                                        viewParent.findViewById(R.id.lay_network_unusable)
                                                .setVisibility(View.VISIBLE);
                                        // The retry button calls refresh(true). In that mode,
                                        // refresh only asks the controller to enter its refreshing
                                        // state and issues no request itself.
                                        viewParent.findViewById(R.id.text_refresh)
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        refresh(true);
                                                    }
                                                });
                                    } else {
                                        // Other failures keep the list visible. They show a notice
                                        // only when the exception message is non-blank; either way
                                        // a stats entry is recorded.
                                        if (StringUtils.isNotBlank(e.getMessage())) {
                                            Notice.noticeException(context.getContext(), e);
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + e.getMessage());
                                        } else {
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                                        }
                                    }
                                }
                            }
                        }
                    });

        } else {
            // Non-group branch with Product_Normal; the callback matches the group branch exactly.
            asyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                    viewController.getLbs(), true, remote, Product_Normal, null,
                    new GenericAsyncTask.Callback<ProductClipMetas>() {

                        @Override
                        public void onBegin() {
                            viewController.setLoadingData();
                        }

                        @Override
                        public void handle(Exception e, ProductClipMetas cardLink, int retSize) {
                            // 判断订单类型是否已经改变
                            if (StringUtils.equals(orderType, viewController.getOrderType())) {
                                // 确认是否还有更多条目
                                boolean hasMore = false;
                                if (cardLink != null) {
                                    hasMore = cardLink.hasMore();
                                }
                                // As above, replaced even when null, which resets the loadMore
                                // continuation.
                                clipMetas = cardLink;

                                Log.d(TAG, "list get new, " + metaData.dataType);
                                Log.d(TAG, "sameShowType = " + sameShowType);

                                viewController.onRefreshComplete();
                                context.onEndLoading();

                                // 显示列表，隐藏网络不可用视图
                                viewParent.findViewById(R.id.lay_main_list).setVisibility(
                                        View.VISIBLE);
                                viewParent.findViewById(R.id.lay_network_unusable).setVisibility(
                                        View.GONE);

                                if (e == null) {
                                    Log.d(TAG, "list get new, no exception");
                                    if (cardLink != null) {
                                        Log.d(TAG, "list get new, cardLink size = " + retSize);
                                        Log.d(TAG, "sameShowType = " + sameShowType);

                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                BadgeBroadcast.clearAppClip(context.context,
                                                        metaData.clipId);
                                            }
                                        }, 10);

                                        // A successful non-null result replaces the list, whatever
                                        // retSize is.
                                        viewController.setData(cardLink, hasMore);
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                                    } else {
                                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                                        Log.d(TAG, "list get new, cardLink null");
                                    }

                                } else {
                                    Log.d(TAG, "list get new, got exception");
                                    // 网络不可用时显示重试视图，否则提示异常
                                    if (!context.getApplication().getSystemManager().netWorkable()
                                            || e instanceof NetworkUnusableException) {
                                        viewParent.findViewById(R.id.lay_main_list).setVisibility(
                                                View.GONE);
                                        viewParent.findViewById(R.id.lay_network_unusable)
                                                .setVisibility(View.VISIBLE);
                                        viewParent.findViewById(R.id.text_refresh)
                                                .setOnClickListener(new View.OnClickListener() {

                                                    @Override
                                                    public void onClick(View v) {
                                                        refresh(true);
                                                    }
                                                });
                                    } else {
                                        if (StringUtils.isNotBlank(e.getMessage())) {
                                            Notice.noticeException(context.getContext(), e);
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + e.getMessage());
                                        } else {
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                                        }
                                    }
                                }
                            }
                        }

                    });
        }
    }

    /**
     * refresh(true) shows the list, starts the loading state and only calls
     * viewController.setRefreshing(); this method makes no request in that case. refresh(false)
     * fetches the first page itself and merges it through notifyDataSetChanged with true as the
     * third argument, rather than replacing the list as load does.
     */
    @Override
    public void refresh(boolean menualRefresh) {
        viewParent.findViewById(R.id.lay_main_list).setVisibility(View.VISIBLE);
        viewParent.findViewById(R.id.lay_location_locating).setVisibility(View.GONE);

        // For a manual refresh, nothing in this method calls onEndLoading. In the other path, the
        // callback calls it only when the order type still matches.
        context.onBeginLoading();

        if (menualRefresh) {
            Log.d(TAG, "list refresh : menualRefresh");
            viewController.setRefreshing();
        } else {
            Log.d(TAG, "list refresh : not menualRefresh");
            // Always remote, with true as the fifth argument, and without a continuation, like
            // load called with remote set.
            final OrderAsyncTask asyncTask = new OrderAsyncTask(zhiyueModel);
            final String orderType = viewController.getOrderType();

            if (isGroup) {
                // Group branch; the else branch differs only in sending Product_Normal instead of
                // Product_Group.
                asyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                        viewController.getLbs(), true, true, Product_Group, null,
                        new GenericAsyncTask.Callback<ProductClipMetas>() {

                            @Override
                            public void onBegin() {
                                viewController.setLoadingData();
                            }

                            @Override
                            public void handle(Exception e, ProductClipMetas cardLink, int retSize) {
                                // 判断订单类型是否已经改变
                                if (StringUtils.equals(orderType, viewController.getOrderType())) {
                                    // 确认是否还有更多条目
                                    boolean hasMore = false;
                                    if (cardLink != null) {
                                        hasMore = cardLink.hasMore();
                                    }
                                    // As in load, replaced even with null when the order type
                                    // matches.
                                    clipMetas = cardLink;

                                    viewController.onRefreshComplete();
                                    // 结束loading
                                    context.onEndLoading();

                                    // 显示列表，隐藏网络不可用视图
                                    viewParent.findViewById(R.id.lay_main_list).setVisibility(
                                            View.VISIBLE);
                                    viewParent.findViewById(R.id.lay_network_unusable)
                                            .setVisibility(View.GONE);

                                    if (e == null) {
                                        // 设置数据展示
                                        if (cardLink != null) {
                                            // There is no retSize check here, unlike loadMore: any
                                            // non-null result is merged with true as the third
                                            // argument.
                                            viewController.notifyDataSetChanged(cardLink,
                                                    hasMore, true);
                                            // Cleared synchronously, whereas load posts the same
                                            // call with a 10 ms delay.
                                            BadgeBroadcast.clearAppClip(context.context,
                                                    metaData.clipId);
                                            // 记录统计数据
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                                        } else {
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                                        }

                                    } else {
                                        // 网络不可用时显示重试视图，否则提示异常
                                        if (!context.getApplication().getSystemManager()
                                                .netWorkable()
                                                || e instanceof NetworkUnusableException) {
                                            viewParent.findViewById(R.id.lay_main_list)
                                                    .setVisibility(View.GONE);
                                            viewParent.findViewById(
                                                    R.id.lay_network_unusable)
                                                    .setVisibility(View.VISIBLE);
                                            viewParent.findViewById(R.id.text_refresh)
                                                    .setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            // Retry re-enters this method in manual mode.
                                                            refresh(true);
                                                        }

                                                    });
                                        } else {
                                            if (StringUtils.isNotBlank(e.getMessage())) {
                                                Notice.noticeException(context.getContext(), e);
                                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + e.getMessage());
                                            } else {
                                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                                            }
                                        }
                                    }
                                }
                            }
                        });

            } else { // 非群订
                // Non-group branch; the handling mirrors the group branch above.
                asyncTask.loadClipProducts(metaData.getClipId(), viewController.getOrderType(),
                        viewController.getLbs(), true, true, Product_Normal, null,
                        new GenericAsyncTask.Callback<ProductClipMetas>() {

                            @Override
                            public void onBegin() {
                                viewController.setLoadingData();
                            }

                            @Override
                            public void handle(Exception e, ProductClipMetas cardLink, int retSize) {
                                // 判断订单类型是否已经改变
                                if (StringUtils.equals(orderType, viewController.getOrderType())) {
                                    // 确认是否还有更多条目
                                    boolean hasMore = false;
                                    if (cardLink != null) {
                                        hasMore = cardLink.hasMore();
                                    }
                                    clipMetas = cardLink;

                                    viewController.onRefreshComplete();
                                    // 结束loading
                                    context.onEndLoading();

                                    // 显示列表，隐藏网络不可用视图
                                    viewParent.findViewById(R.id.lay_main_list).setVisibility(
                                            View.VISIBLE);
                                    viewParent.findViewById(R.id.lay_network_unusable)
                                            .setVisibility(View.GONE);

                                    if (e == null) {
                                        // 设置数据展示
                                        if (cardLink != null) {
                                            // Same merge as the group branch, including the
                                            // immediate badge clear and the success trace.
                                            viewController.notifyDataSetChanged(cardLink,
                                                    hasMore, true);
                                            BadgeBroadcast.clearAppClip(context.context,
                                                    metaData.clipId);
                                            // 记录统计数据
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                                        } else {
                                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                                        }

                                    } else {
                                        // 网络不可用时显示重试视图，否则提示异常
                                        if (!context.getApplication().getSystemManager()
                                                .netWorkable()
                                                || e instanceof NetworkUnusableException) {
                                            viewParent.findViewById(R.id.lay_main_list)
                                                    .setVisibility(View.GONE);
                                            viewParent.findViewById(
                                                    R.id.lay_network_unusable)
                                                    .setVisibility(View.VISIBLE);
                                            viewParent.findViewById(R.id.text_refresh)
                                                    .setOnClickListener(new View.OnClickListener() {

                                                        @Override
                                                        public void onClick(View v) {
                                                            refresh(true);
                                                        }
                                                    });
                                        } else {
                                            if (StringUtils.isNotBlank(e.getMessage())) {
                                                Notice.noticeException(context.getContext(), e);
                                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + e.getMessage());
                                            } else {
                                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                                            }
                                        }
                                    }
                                }
                            }
                        });
            }
        }
    }

    /**
     * Closes any open pull-refresh or load-more indicator before clearing, so the controller is
     * not left mid-refresh or mid-load. keepSameType is passed straight to clear.
     */
    @Override
    public void destroy(boolean keepSameType) {
        if (viewController.isRefreshing())
            viewController.onRefreshComplete();

        if (viewController.isLoadingMore())
            viewController.onLoadMoreComplete();

        // Runs after both indicator checks, whatever their outcome.
        viewController.clear(keepSameType);

    }

    /**
     * Opening an item is delegated to the frame context, together with this list's meta.
     */
    @Override
    public void gotoArticle(CardMetaAtom cardMeta) {
        context.gotoArticle(cardMeta, metaData);
    }

    /**
     * Parent teardown runs first, then the controller's own onDestory.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        viewController.onDestory();
    }
}
