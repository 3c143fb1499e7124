/*
 * Connects the main frame's feed events to a CardLinkFetcher and a ForumListViewController. Each
 * of load, loadMore and refresh starts a fetch using the query fields from MainMeta and the user
 * id. Its callback ends the loading state, updates the list on success, and records a feed stat
 * for success, a null result, an exception or a cancellation. The constructor builds the
 * controller and passes itself as the frame event, so the controller's item clicks, load-more
 * footer and pull-to-refresh call back into gotoArticle, loadMore and refresh here. Every
 * context.onBeginLoading call is paired with onEndLoading in both handle and onCancelled of its
 * callback.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.os.Handler;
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

public class ForumEvent extends IMainFrameEvent {
	private final static String TAG = "ForumEvent";

    /**
     * Shared by all three load paths; each call passes the same MainMeta fields (privated,
     * showType, dataType, clipId, tag) plus the user id as the query.
     */
    private final CardLinkFetcher dataFetcher;
    private final MainMeta metaData;
    private final MainFrameContext context;

    private final ForumListViewController viewController;

    public ForumEvent(CardLinkFetcher dataFetcher, MainMeta metaData,
            MainFrameContext context, ViewGroup contentRoot,
            IMainFrameStatus frameStatus) {
        this.dataFetcher = dataFetcher;
        this.metaData = metaData;
        this.context = context;

        // Passing this as the frame event makes the controller's click, load-more and
        // pull-to-refresh listeners route back into this object's methods.
        viewController = new ForumListViewController(context, metaData, this,
                frameStatus, contentRoot);
    }

    @Override
    public void destroy(boolean sameShowType) {
        // Any running refresh or load-more indicator is ended before clearing, so the footer or
        // header is not left in a loading state on the list that is cleared or reused.
        if (viewController.isRefreshing())
            viewController.onRefreshComplete();

        if (viewController.isLoadingMore())
            viewController.onLoadMoreComplete();

        // With sameShowType the list view stays attached and only its data and footer are reset;
        // otherwise the content root loses all its views, and load must later re-add the list
        // through setData.
        viewController.clear(sameShowType);
    }

    @Override
    public void gotoArticle(CardMetaAtom atom) {
        // The current MainMeta is passed along with the atom, so the opened article knows which
        // feed it came from.
        context.gotoArticle(atom, metaData);
    }

    @Override
    public void pauseHeadLine() {
        if (viewController != null) {
            viewController.pauseHeadLine();
        }
    }

    @Override
    public void resumeHeadLine() {
        if (viewController != null) {
            viewController.resumeHeadLine();
        }
    }

    @Override
    public void onArticleStatChanged() {
        // The no-argument overload only resets the footer from the adapter's current data and
        // redraws the rows; nothing is fetched.
        viewController.notifyDataSetChanged();
    }

    @Override
    public void loadMore() {
        // Marks the frame as loading; the matching onEndLoading runs in handle or in onCancelled
        // below.
        context.onBeginLoading();
        dataFetcher.loadMore(metaData.privated, metaData.showType,
                metaData.dataType, metaData.clipId, metaData.getTag(),
                new CardLinkFetcher.Callback() {

                    @Override
                    public void handle(CardLink cardLink, int newCount,
                            ContentProviderTemplateMethod.ExcuteTrace status, Exception e) {
                    	Log.d(TAG, "loadMore:handle()");
                        // Ends the load-more footer before the result is inspected, so the footer
                        // leaves its loading state on success, on a null result and on an
                        // exception alike.
                        viewController.onLoadMoreComplete();
                        context.onEndLoading();

                        if (e == null) {
                        	Log.d(TAG, "loadMore:handle() no exception");
                            if (cardLink != null) {
                            	Log.d(TAG,	"loadMore:handle() cardlink is not null, newCount = "+ newCount);
                                // The list is rebound only when the fetch reports new atoms, and
                                // goTop is false, so the user's scroll position is kept; with
                                // newCount 0 the existing rows stay as they are.
                                if (newCount > 0)
                                    viewController.notifyDataSetChanged(
                                            cardLink, metaData.showType, false);
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
                            } else {
                            	Log.d(TAG, "loadMore:handle() cardlink is null");
                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
                            }
                        } else {
                        	Log.d(TAG, "loadMore:handle() has exception, e = "+e.getMessage());
                        	ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
                        	// A user-visible notice is shown only when the exception has a
                        	// non-blank message; a blank message is recorded under a fixed stat
                        	// label instead.
                        	if (StringUtils.isNotBlank(e.getMessage())) {
                            	Notice.noticeException(context.getContext(), e);
                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed "+e.getMessage());
                            } else {
                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
                            }                            	
                        }
                    }

                    @Override
                    public void onCancelled() {
                    	Log.d(TAG, "list:loadMore:onCancelled()");
                        viewController.onLoadMoreComplete();
                        context.onEndLoading();
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");

                    }

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query query) {
                        // Puts the list footer into its loading state just before the fetch runs.
                        viewController.setLoadingData();
                    }
                }, metaData.getUserId());

    }

    @Override
    public void load(final boolean sameShowType, boolean remote) {
        // Detaches the pull-to-refresh listener before the indicator is shown, so that listener,
        // which would call refresh(false), is not attached during this load; onRefreshComplete in
        // the callback attaches it again.
        viewController.setRefreshingView();
        context.onBeginLoading();
        // The remote flag is passed straight to the fetcher; unlike refresh, this path lets the
        // caller choose it.
        dataFetcher.loadNew(remote, metaData.privated, metaData.showType,
                metaData.dataType, metaData.clipId, metaData.getTag(),
                new CardLinkFetcher.Callback() {

                    @Override
                    public void handle(CardLink cardLink, int newCount,
                            ContentProviderTemplateMethod.ExcuteTrace status, Exception e) {
                    	Log.d(TAG, "list get new, "+metaData.dataType);
                    	Log.d(TAG, "sameShowType = " + sameShowType);
                        // Ends the header indicator and re-attaches the refresh listener before
                        // the result is checked, so a failed or empty load still leaves
                        // pull-to-refresh usable.
                        viewController.onRefreshComplete();
                        context.onEndLoading();

                        if (e == null) {
                        	Log.d(TAG, "list get new, no exception");
                            if (cardLink != null) {
                            	Log.d(TAG, "list get new, cardLink size = " + cardLink.atomSize());
                            	Log.d(TAG, "sameShowType = " + sameShowType);
                                // The no-argument Handler binds to the calling thread's Looper, so
                                // this callback must run on a thread that has one; the badge for
                                // this clip is cleared about 10 ms later.
                                new Handler().postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                    }
                                }, 10);
                                // When the show type is unchanged, destroy kept the list attached,
                                // so the data is swapped in place and the list scrolls to the top.
                                // Otherwise destroy emptied the content root, and setData sets the
                                // adapter and adds the list view back.
                                if (sameShowType) {
                                    viewController.notifyDataSetChanged(
                                            cardLink, metaData.showType, true);
                                    // Stores and shows the current time as the last-update label
                                    // under the name from MainMeta; a blank name leaves the label
                                    // unchanged.
                                    viewController
                                            .updateLastUpdateTime(metaData
                                                    .getCurLastUpdateName());
                                } else {
                                    viewController.setData(cardLink,
                                            metaData.showType);
                                    viewController
                                            .updateLastUpdateTime(metaData
                                                    .getCurLastUpdateName());
                                }
                                ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
                            } else {
                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
                                ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
                                Log.d(TAG, "list get new, cardLink null");
                            }                            	
                        } else {
                        	Log.d(TAG, "list get new, got exception");
                        	ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
                        	// Follows the same notice rule as loadMore: the exception is shown
                        	// only when its message is non-blank.
                        	if (StringUtils.isNotBlank(e.getMessage())) {
                            	Notice.noticeException(context.getContext(), e);
                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed "+e.getMessage());
                            } else {
                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
                            }
                        }
                    }

                    @Override
                    public void onCancelled() {
                    	Log.d(TAG, "list:load:onCancelled()");
                        viewController.onRefreshComplete();
                        context.onEndLoading();
                        ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");

                    }

                    @Override
                    public void beforeLoad(CardLinkFetcher.Query query) {
                        viewController.setLoadingData();
                    }

                }, metaData.getUserId());
    }

    @Override
    public void refresh(boolean menualRefresh) {
    	Log.d(TAG, "list refresh");
        // A manual refresh only puts the list into its refreshing state and fetches nothing here;
        // the remote fetch below runs only for refresh(false), which is what the controller's
        // refreshListener calls.
        if (menualRefresh) {
        	Log.d(TAG, "list refresh : menualRefresh");
        	viewController.setRefreshing();
        } else {
            context.onBeginLoading();
            Log.d(TAG, "list refresh : not menualRefresh");
            // Always uses loadNewRemote, with no cached-versus-remote choice as in load.
            dataFetcher.loadNewRemote(metaData.privated, metaData.showType,
                    metaData.dataType, metaData.clipId, metaData.getTag(),
                    new CardLinkFetcher.Callback() {

                        @Override
                        public void handle(CardLink cardLink, int newCount,
                                ContentProviderTemplateMethod.ExcuteTrace status, Exception e) {
                            context.onEndLoading();
                            viewController.onRefreshComplete();
                            if (e == null) {
                                if (cardLink != null) {
                                    // Refresh always rebinds in place with goTop true, because it
                                    // only runs while the list is already shown. The badge is
                                    // cleared at once here, unlike load's delayed post.
                                    viewController.notifyDataSetChanged(
                                            cardLink, metaData.showType, true);
                                    viewController
                                            .updateLastUpdateTime(metaData
                                                    .getCurLastUpdateName());
                                    BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
                                    ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
                                } else {
                                    ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
                                    ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
                                }
                            } else {
                            	ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
	                            if (StringUtils.isNotBlank(e.getMessage())) {
	                            	Notice.noticeException(context.getContext(), e);
	                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed "+e.getMessage());
	                            } else {
	                            	ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
	                            }
                            }
                        }

                        @Override
                        public void onCancelled() {
                            // A cancelled refresh still ends the header indicator and the frame's
                            // loading state, so neither stays stuck.
                            viewController.onRefreshComplete();
                            context.onEndLoading();
                            ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");

                        }

                        @Override
                        public void beforeLoad(CardLinkFetcher.Query query) {
                        	viewController.setLoadingData();
                        }

                    }, metaData.getUserId());
        }

    }
}
