/*
 * Drives loading of one card feed frame: load, refresh and loadMore each ask the CardLinkFetcher
 * for card data filtered by this frame's MainMeta (privacy, show type, data type, clip id, tag,
 * user id), and pass the result to a MainCardViewController that displays it. Every callback
 * signals begin and end of loading to both the controller and the MainFrameContext, and records a
 * load statistic for success, null result, exception or cancellation. A notice is shown only when
 * an exception has a non-blank message. loadMore alone guards against overlapping requests,
 * through the loadingMore flag shared with its callbacks.
 */
package com.dormevio.zhiyue.android.view.activity.main.card;

import android.view.ViewGroup;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.meta.card.CardLink;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

import java.util.concurrent.atomic.AtomicBoolean;

public class MainCardFrameEvent extends IMainFrameEvent {

    private final MainFrameContext context;

    static final String TAG = "MainCardFrameEvent";

    private final MainCardViewController mainCardViewController;

    private final CardLinkFetcher dataFetcher;

    private final MainMeta metaData;

    /**
     * Set in loadMore's beforeLoad and cleared in its handle and onCancelled; while it is set,
     * loadMore does nothing.
     */
    final AtomicBoolean loadingMore = new AtomicBoolean(false);

    public MainCardFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context, ViewGroup p, IMainFrameStatus
            status) {
        this.dataFetcher = dataFetcher;
        this.metaData = metaData;
        this.context = context;

        // The controller gets this object as its event handler, together with the frame status and
        // the parent view group it renders into.
        mainCardViewController = new MainCardViewController(context, this, status, p);
    }

    @Override
    public void gotoArticle(final CardMetaAtom atom) {
        // Passes this frame's MainMeta along with the atom, so the context receives the feed
        // settings as well as the card.
        this.context.gotoArticle(atom, metaData);
    }

    @Override
    public void onArticleStatChanged() {
        // Redraws the current data without fetching anything.
        this.mainCardViewController.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        // The flag is only set once the fetcher calls beforeLoad, so this check blocks calls made
        // after a request has started.
        if (!this.loadingMore.get()) {
            Log.d(TAG, "card loadMore()");
            dataFetcher.loadMore(metaData.isPrivated(), metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {
                        @Override
                        public void handle(CardLink cardLink, int loadsize, ContentProviderTemplateMethod.ExcuteTrace status, Exception excpetion) {

                            // The flag and loading state are reset before branching, so every
                            // outcome (data, null, exception) ends the loading indicator and lets
                            // the next loadMore through.
                            loadingMore.set(false);
                            mainCardViewController.onEndLoading();
                            context.onEndLoading();

                            if (excpetion == null) {
                                Log.d(TAG, "card get more, no exception");

                                if (cardLink != null) {
                                    Log.d(TAG, "card get more, hasMore = " + !cardLink.noMore());
                                    Log.d(TAG, "card get more, cardLink size = " + cardLink.atomSize());
                                    // A page that adds nothing (loadsize 0) leaves the list alone,
                                    // but it is still counted as a success below; the false
                                    // argument differs from the true passed by refresh.
                                    if (loadsize > 0) {
                                        mainCardViewController.notifyDataSetChanged(cardLink, false);
                                    }
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                                    ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
                                } else {
                                    Log.d(TAG, "card get more, cardLink null");
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                                    ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
                                }
                            } else {
                                Log.d(TAG, "card get more, got exception");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
                                // The failure is recorded in both cases, but the user notice
                                // appears only when there is a message to show.
                                if (StringUtils.isNotBlank(excpetion.getMessage())) {
                                    Notice.noticeException(context.getContext(), excpetion);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + excpetion.getMessage());
                                } else {
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                                }
                            }

                        }

                        @Override
                        public void onCancelled() {
                            // Cancelling must also clear the flag, otherwise every later loadMore
                            // would be skipped.
                            loadingMore.set(false);
                            mainCardViewController.onEndLoading();
                            context.onEndLoading();
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");

                        }

                        @Override
                        public void beforeLoad(CardLinkFetcher.Query query) {
                            // The order here is flag, context, then controller; load and refresh
                            // instead call context.onBeginLoading before the fetch starts and only
                            // the controller here.
                            loadingMore.set(true);
                            context.onBeginLoading();
                            mainCardViewController.onBeginLoading();
                        }
                    }, metaData.getUserId()
            );
        }
    }

    @Override
    public void load(boolean firstInit, boolean withLoadingView) {
        // The context is told loading has begun right away, before the fetcher decides to run;
        // each of handle and onCancelled ends it again.
        context.onBeginLoading();
        // withLoadingView is passed to the fetcher, unlike refresh and loadMore; the loaded data
        // replaces the controller's list through setData.
        dataFetcher.loadNew(withLoadingView, metaData.isPrivated(), metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {
                    @Override
                    public void handle(CardLink cardLink, int change, ContentProviderTemplateMethod.ExcuteTrace status, Exception excpetion) {

                        Log.d(TAG, "card get new, " + metaData.dataType);
                        mainCardViewController.onEndLoading();
                        context.onEndLoading();

                        if (excpetion == null) {
                            Log.d(TAG, "card get new, no exception");
                            if (cardLink != null) {
                                Log.d(TAG, "card get new, cardLink size = " + cardLink.atomSize());
                                // Badges for this clip are cleared only when data arrives, before
                                // the new list is shown.
                                BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                // Unlike loadMore, the change count is not checked, so even an
                                // unchanged result is handed to the controller again.
                                mainCardViewController.setData(cardLink);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
                            } else {
                                Log.d(TAG, "card get new, cardLink null");
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
                            }
                        } else {
                            // Same failure handling as loadMore: detail statistic always, notice
                            // and message statistic only for a non-blank message.
                            Log.d(TAG, "card get new, got exception");
                            ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
                            if (StringUtils.isNotBlank(excpetion.getMessage())) {
                                Notice.noticeException(context.getContext(), excpetion);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + excpetion.getMessage());
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                            }
                        }

                    }

                    @Override
                    public void onCancelled() {
                        mainCardViewController.onEndLoading();
                        context.onEndLoading();
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");

                    }

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query query) {
                        mainCardViewController.onBeginLoading();
                    }
                }, metaData.getUserId()
        );
    }

    @Override
    public void refresh(boolean fromTop) {
        context.onBeginLoading();
        // loadNewRemote is used here, while load uses loadNew, and the result is merged through
        // notifyDataSetChanged with true rather than replaced through setData.
        dataFetcher.loadNewRemote(metaData.isPrivated(), metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {
                    @Override
                    public void handle(CardLink cardLink, int change, ContentProviderTemplateMethod.ExcuteTrace status, Exception excpetion) {

                        mainCardViewController.onEndLoading();
                        context.onEndLoading();
                        Log.d(TAG, "load new remote finished");

                        if (excpetion == null) {
                            if (cardLink != null) {
                                // As in load, the clip's badge is cleared only on a non-null
                                // result.
                                BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                mainCardViewController.notifyDataSetChanged(cardLink, true);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
                            } else {
                                // A null result without an exception is recorded as an unknown
                                // refresh error with no user notice.
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
                            }
                        } else {
                            ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
                            if (StringUtils.isNotBlank(excpetion.getMessage())) {
                                Notice.noticeException(context.getContext(), excpetion);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + excpetion.getMessage());
                            } else {
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
                            }
                        }

                    }

                    @Override
                    public void onCancelled() {
                        mainCardViewController.onEndLoading();
                        context.onEndLoading();
                        Log.d(TAG, "load new remote cancelled");
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");

                    }

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query query) {
                        Log.d(TAG, "before load new remote");
                        mainCardViewController.onBeginLoading();
                    }
                }
                , metaData.getUserId()
        );
    }

    @Override
    public void destroy(boolean fromSwitchFrame) {
        // The loading indicator is ended before the controller is cleared, and fromSwitchFrame is
        // handed to clear unchanged.
        mainCardViewController.onEndLoading();
        mainCardViewController.clear(fromSwitchFrame);
    }
}
