/*
 * Drives a multi-column grid feed by taking initial loads, pull-to-refresh and load-more requests
 * and passing each to the CardLinkFetcher with query fields read from MainMeta. Each callback
 * result is routed into the MainGridViewController this class creates. Each fetching path calls
 * context.onBeginLoading first, and its handle and onCancelled callbacks call onEndLoading and end
 * the matching refresh or load-more state in the controller. The isNoMoreToLoad flag is shared
 * across these paths. Outcomes are recorded through ZhiyueEventTrace, and exceptions with a
 * non-blank message are also shown to the user through Notice.
 */
package com.dormevio.zhiyue.android.view.activity.main.grid;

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

public class MainGridFrameEvent extends IMainFrameEvent {

	private static final String TAG = "MainGridFrameEvent";

	private final CardLinkFetcher dataFetcher;
	private final MainMeta metaData;
	private final MainFrameContext context;
	private final MainGridViewController mainGridViewController;
	/**
	 * Set to true only by loadMore when a fetch succeeds with zero new items. It is set back to
	 * false only by a successful load or remote refresh, so load-more stays short-circuited until
	 * the list is reloaded.
	 */
	private boolean isNoMoreToLoad = false;




	public MainGridFrameEvent(CardLinkFetcher dataFetcher, MainMeta metaData,
			MainFrameContext context, ViewGroup contentRoot,
			IMainFrameStatus frameStatus, boolean needTitle) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;
		// The controller receives this object as its IMainFrameEvent, so its pull-to-refresh
		// listener calls refresh(false) here and its load-more listener calls loadMore here.
		mainGridViewController = new MainGridViewController(context, this, frameStatus,
				contentRoot, needTitle);
	}

	public boolean isNoMoreToLoad() {
		return isNoMoreToLoad;
	}

	@Override
	public void gotoArticle(CardMetaAtom item) {
		context.gotoArticle(item, metaData);
	}

	@Override
	public void loadMore() {
		Log.d(TAG, "grid load more");

		// Once the end of the feed is known, no request is made. The load-more state is ended, and
		// then the "no more" footer is shown. This order matters because onLoadMoreComplete hides
		// the footer, and calling it second would hide the message again.
		if (isNoMoreToLoad) {
			Log.d(TAG, "Already load all, NO MORE TO LOAD");
			mainGridViewController.onLoadMoreComplete();
			mainGridViewController.onNoMoreToLoad();
			context.onEndLoading();
			return;
		}

		context.onBeginLoading();
		dataFetcher.loadMore(metaData.isPrivated(), metaData.showType,
				metaData.dataType, metaData.clipId, metaData.getTag(),
				new CardLinkFetcher.Callback() {
					@Override
					public void handle(CardLink cardLink, int newCount, ContentProviderTemplateMethod.ExcuteTrace status, Exception exception) {
						Log.d(TAG, "grid load more finished!");
						// The loading state and load-more spinner are ended before any branch
						// runs, so the view is released whether the fetch succeeded, returned
						// nothing or failed.
						context.onEndLoading();
						mainGridViewController.onLoadMoreComplete();
						if (exception == null) {
							if (cardLink != null) {
								// With new items, the list is reset with goTop false, so the
								// scroll position is kept. A successful page with newCount 0 marks
								// the end of the feed and blocks later loadMore calls.
								if (newCount > 0) {
									mainGridViewController.notifyDataSetChanged(
											cardLink, metaData.showType, false);
								} else {
									Log.d(TAG, "NO MORE TO LOAD");
									isNoMoreToLoad = true;
									mainGridViewController.onNoMoreToLoad();
								}
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
							}
						} else {
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
							// The user only sees a notice when the exception carries a non-blank
							// message. A blank message is recorded only in the trace.
							if (StringUtils.isNotBlank(exception.getMessage())) {
								Notice.noticeException(context.getContext(), exception);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + exception.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						mainGridViewController.onLoadMoreComplete();
						context.onEndLoading();

						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
					}
				}, metaData.getUserId());
	}

	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// setRefreshingView detaches the refresh listener before showing the refreshing state, so
		// a pull during this load does not start a second fetch. onRefreshComplete in the callback
		// re-attaches it.
		mainGridViewController.setRefreshingView();
		context.onBeginLoading();
		// The remote flag is forwarded unchanged to loadNew. The other query arguments match the
		// ones used by loadMore and refresh.
		dataFetcher.loadNew(remote, metaData.isPrivated(), metaData.showType,
				metaData.dataType, metaData.clipId, metaData.getTag(),
				new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink cardLink, int newCount, ContentProviderTemplateMethod.ExcuteTrace status, Exception exception) {
						Log.d(TAG, "grid get new, " + metaData.dataType);
						Log.d(TAG, "sameShowType = " + sameShowType);
						mainGridViewController.onRefreshComplete();
						context.onEndLoading();
						if (exception == null) {
							Log.d(TAG, "grid get new, no exception");
							if (cardLink != null) {
								// The badge for this clip is cleared only when data actually
								// arrived, not on failure or cancel.
								BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
								Log.d(TAG, "grid get new, cardLink size = " + cardLink.atomSize());
								// With an unchanged show type, the existing adapter and view are
								// reused and the list scrolls to the top. Otherwise setData
								// attaches the adapter and puts the grid view into the content
								// root.
								if(sameShowType){
									mainGridViewController.notifyDataSetChanged(
											cardLink, metaData.showType, true);
								}else{
									mainGridViewController.setData(cardLink, metaData.showType);
								}
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
								// A fresh first page makes load-more possible again after an
								// earlier empty page.
								isNoMoreToLoad = false;								
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
								Log.d(TAG, "grid get new, cardLink null");
							}
						} else {
							Log.d(TAG, "grid get new, got exception");
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
							if (StringUtils.isNotBlank(exception.getMessage())) {
								Notice.noticeException(context.getContext(), exception);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + exception.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						mainGridViewController.onRefreshComplete();
						context.onEndLoading();

						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {

					}
				}, metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {
		Log.d(TAG, "grid refresh");
		context.onBeginLoading();
		// A manual refresh only puts the pull-to-refresh view into its refreshing state and does
		// not fetch here. The else branch is the one the controller's refresh listener triggers
		// with false.
		if (menualRefresh) {
			Log.d(TAG, "grid refresh : menualRefresh");
			mainGridViewController.setRefreshing();
		} else {
			Log.d(TAG, "grid refresh : not menualRefresh");
			// This path always fetches remotely. A non-null result replaces the list and scrolls
			// it to the top, the same as a same-show-type load.
			dataFetcher.loadNewRemote(metaData.isPrivated(),
					metaData.showType, metaData.dataType, metaData.clipId,
					metaData.getTag(), new CardLinkFetcher.Callback() {
						@Override
						public void beforeLoad(CardLinkFetcher.Query query) {

						}

						@Override
						public void handle(CardLink cardLink,
								int newCount, ContentProviderTemplateMethod.ExcuteTrace status, Exception exception) {
							mainGridViewController.onRefreshComplete();
							context.onEndLoading();
							Log.d(TAG, "grid refresh : refresh finish!");
							if (exception == null) {
								if (cardLink != null) {
									BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
									mainGridViewController.notifyDataSetChanged(
											cardLink, metaData.showType, true);
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
									isNoMoreToLoad = false;
								} else {
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
								}
							} else {
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);
								if (StringUtils.isNotBlank(exception.getMessage())) {
									Notice.noticeException(context.getContext(), exception);								
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + exception.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
								}
							}
						}

						@Override
						public void onCancelled() {
							mainGridViewController.onRefreshComplete();
							context.onEndLoading();

							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
						}
					}, metaData.getUserId());
		}
	}

	@Override
	public void destroy(boolean sameShowType) {
		// The refresh is ended first so that frameStatus is told refreshing is false and the
		// refresh listener is re-attached before the views are cleared.
		if (mainGridViewController.isRefreshing()) {
			mainGridViewController.onRefreshComplete();
		}
		// When sameShowType is true, only the adapter is emptied. When it is false, all views are
		// removed from the content root, and a later setData must add the grid back.
		mainGridViewController.clear(sameShowType);
	}

	@Override
	public void onArticleStatChanged() {
		// nothing to do
	}

}
