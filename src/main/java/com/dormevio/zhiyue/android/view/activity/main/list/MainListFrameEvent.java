/*
 * Turns main-frame events for a card list into fetches through a CardLinkFetcher and updates on a
 * MainListViewController. Each of load, loadMore and a non-manual refresh raises the frame's
 * loading indicator. It then calls the fetcher with the shared MainMeta fields and user id,
 * passing an anonymous callback. That callback lowers the indicator and ends the controller's
 * refresh or load-more state on success, failure and cancellation alike, then merges or replaces
 * list data and records load statistics. Head-line and touch-mode calls are forwarded to the
 * controller unchanged.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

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
import com.slidingmenu.lib.SlidingMenu;

public class MainListFrameEvent extends IMainFrameEvent {

	private static final String TAG = "MainListFrameEvent";

	/**
	 * Supplied by the caller; this class only issues queries through it, with callbacks that run
	 * when a query completes or is cancelled.
	 */
	private final CardLinkFetcher dataFetcher;
	private final MainMeta metaData;
	private final MainFrameContext context;
	/**
	 * Built in the constructor with this object passed as its event target, so the controller can
	 * call back into load, loadMore or gotoArticle; never reassigned.
	 */
	private final MainListViewController mainListViewController;

	public MainListFrameEvent(SlidingMenu menu, CardLinkFetcher dataFetcher, MainMeta metaData, MainFrameContext context, ViewGroup contentRoot,
			IMainFrameStatus frameStatus, int defaultTouchModle, int headLineTouchModle) {
		this.dataFetcher = dataFetcher;
		this.metaData = metaData;
		this.context = context;

		this.mainListViewController = new MainListViewController(context, metaData, menu, this, frameStatus, contentRoot, defaultTouchModle,
				headLineTouchModle);
	}

	@Override
	public void pauseHeadLine() {
		// 暂停头条
		if (mainListViewController != null) {
			mainListViewController.pauseHeadLine();
		}
	}

	@Override
	public void resumeHeadLine() {
		// 启动头条
		if (mainListViewController != null) {
			mainListViewController.resumeHeadLine();
		}
	}

	/**
	 * Unlike the head-line methods, this forwards without a null check.
	 */
	public void setDefaultTouchModel(int defaultTouchModel) {
		mainListViewController.setDefaultTouchModel(defaultTouchModel);
	}

	/**
	 * Any refresh or load-more state still showing is ended first, so the controller is idle
	 * before clear runs; sameShowType is passed to clear unchanged.
	 */
	@Override
	public void destroy(boolean sameShowType) {
		if (mainListViewController.isRefreshing()) {
			mainListViewController.onRefreshComplete();
		}
		if (mainListViewController.isLoadingMore())
			mainListViewController.onLoadMoreComplete();

		mainListViewController.clear(sameShowType);
	}

	@Override
	public void onArticleStatChanged() {
		// 文章状态有变化的时候，刷新列表
		mainListViewController.notifyDataSetChanged();
	}

	@Override
	public void gotoArticle(CardMetaAtom motoAtom) {
		context.gotoArticle(motoAtom, metaData);
	}

	/**
	 * Asks for more cards for the same clip, show type, data type and tag; results reach the
	 * controller with the flag false, whereas load and refresh pass true.
	 */
	@Override
	public void loadMore() {
		// Paired with onEndLoading in both handle and onCancelled, so each completion path lowers
		// the indicator once.
		context.onBeginLoading();

		dataFetcher.loadMore(metaData.privated, metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {

			@Override
			public void handle(CardLink cardLink, int newCount, ContentProviderTemplateMethod.ExcuteTrace status, Exception excp) {
				Log.d(TAG, "loadMore:handle()");
				// Load-more state and the indicator are reset before the result is examined, so
				// they are cleared even for a null result or an exception.
				mainListViewController.onLoadMoreComplete();
				context.onEndLoading();

				if (excp == null) {
					Log.d(TAG, "loadMore:handle() no exception");

					if (cardLink != null) {
						Log.d(TAG, "loadMore:handle() cardlink is not null, newCount = " + newCount);

						// The list is touched only when new items were reported; for example,
						// newCount 0 with a non-null cardLink still counts as a success in the
						// statistics but leaves the view as it is.
						if (newCount > 0)
							mainListViewController.notifyDataSetChanged(cardLink, metaData.showType, false);

						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
						ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
					} else {
						Log.d(TAG, "loadMore:handle() cardlink is null");
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
						ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
					}
				} else {
					Log.d(TAG, "loadMore:handle() has exception, e = " + excp.getMessage());

					ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);

					// The user sees a notice only when the exception has a non-blank message;
					// otherwise the failure is only recorded in the statistics.
					if (StringUtils.isNotBlank(excp.getMessage()))	{
						Notice.noticeException(context.getContext(), excp);
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + excp.getMessage());
					} else {
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
					}
				}
			}

			@Override
			public void onCancelled() {
				Log.d(TAG, "list:loadMore:onCancelled()");
				mainListViewController.onLoadMoreComplete();
				context.onEndLoading();

				ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
			}

			// Runs before the query starts and marks the controller as loading data; load and
			// refresh use the same hook.
			@Override
			public void beforeLoad(CardLinkFetcher.Query query) {
				mainListViewController.setLoadingData();
			}
		}, metaData.getUserId());

	}

	/**
	 * remote goes to the fetcher unchanged; sameShowType, kept final for the callback, decides
	 * whether a successful result is merged into the current list or replaces it.
	 */
	@Override
	public void load(final boolean sameShowType, boolean remote) {
		// The refreshing view is shown before the fetch and is ended by onRefreshComplete in
		// handle or onCancelled.
		mainListViewController.setRefreshingView();
		context.onBeginLoading();

		dataFetcher.loadNew(remote, metaData.privated, metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(),
				new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink cardLink, int newCount, ContentProviderTemplateMethod.ExcuteTrace status, Exception excp) {
						Log.d(TAG, "list get new, " + metaData.dataType);
						Log.d(TAG, "sameShowType = " + sameShowType);

						mainListViewController.onRefreshComplete();
						context.onEndLoading();

						if (excp == null) {

							Log.d(TAG, "list get new, no exception");

							if (cardLink != null) {
								Log.d(TAG, "list get new, cardLink size = " + cardLink.atomSize());
								Log.d(TAG, "sameShowType = " + sameShowType);

								// new Handler() binds to the looper of the thread running handle,
								// so the badge for this clip is cleared about 10 ms later on that
								// thread, after the list update below has run.
								new Handler().postDelayed(new Runnable() {

									@Override
									public void run() {
										BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
									}
								}, 10);

								// Same show type: the cards go to notifyDataSetChanged with true;
								// otherwise setData installs them with the current show type. The
								// last-update label is refreshed in both branches.
								if (sameShowType) {
									mainListViewController.notifyDataSetChanged(cardLink, metaData.showType, true);
									mainListViewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
								} else {
									mainListViewController.setData(cardLink, metaData.showType);
									mainListViewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
								}

								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);

								// 啥都没得到
								Log.d(TAG, "list get new, cardLink null");
							}
						} else {
							Log.d(TAG, "list get new, got exception");
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);

							if (StringUtils.isNotBlank(excp.getMessage())) {
								Notice.noticeException(context.getContext(), excp);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + excp.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
							}
						}

					}

					// A cancelled load still ends the refreshing view and the indicator, but
					// changes no data and no badge.
					@Override
					public void onCancelled() {
						Log.d(TAG, "list:load:onCancelled()");
						mainListViewController.onRefreshComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
					}

					@Override
					public void beforeLoad(CardLinkFetcher.Query query) {
						mainListViewController.setLoadingData();
					}
				}, metaData.getUserId());
	}

	/**
	 * When menualRefresh is true, only the controller's refreshing state is set and this method
	 * issues no fetch. Otherwise a remote-only fetch runs with the same callback pattern as load.
	 */
	@Override
	public void refresh(boolean menualRefresh) {
		Log.d(TAG, "list refresh");
		if (menualRefresh) {
			// 下拉触发的刷新
			Log.d(TAG, "list refresh : menualRefresh");
			mainListViewController.setRefreshing();
		} else {
			context.onBeginLoading();
			Log.d(TAG, "list refresh : not menualRefresh");
			// Always remote, and a success always goes through notifyDataSetChanged with true, as
			// load does when sameShowType is true.
			dataFetcher.loadNewRemote(metaData.privated, metaData.showType, metaData.dataType, metaData.clipId, metaData.getTag(), new CardLinkFetcher.Callback() {

						@Override
						public void handle(CardLink cardLink, int newCount, ContentProviderTemplateMethod.ExcuteTrace status, Exception excp) {
							context.onEndLoading();
							mainListViewController.onRefreshComplete();

							if (excp == null) {
								if (cardLink != null) {									
									mainListViewController.notifyDataSetChanged(cardLink, metaData.showType, true);
									mainListViewController.updateLastUpdateTime(metaData.getCurLastUpdateName());
									
									// Unlike load, the clip badge is cleared at once rather than
									// posted through a Handler.
									BadgeBroadcast.clearAppClip(context.context, metaData.clipId);

									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", status);
								} else {
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", status);
								}
							} else {
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", status);

								if (StringUtils.isNotBlank(excp.getMessage()))	{
									Notice.noticeException(context.getContext(), excp);
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + excp.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
								}
							}
						}

						@Override
						public void onCancelled() {
							mainListViewController.onRefreshComplete();
							context.onEndLoading();
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
						}

						@Override
						public void beforeLoad(CardLinkFetcher.Query query) {
							mainListViewController.setLoadingData();
						}
					}, metaData.getUserId());
		}
	}

}
