/*
 * Drives a community clip feed inside the main frame: it inflates the list, hands display work to
 * a CommunityClipListViewController, and fetches pages through a CardLinkFetcher using the clip
 * settings held in MainMeta. load, loadMore and a non-manual refresh each call
 * context.onBeginLoading before fetching and context.onEndLoading in both the result and the
 * cancel callback, then pass any returned CardLink to the controller and record feed load
 * statistics. Results of activities started from the list come back through onActivityResult,
 * which routes them by request code to the controller or, for posting, back into the
 * login-then-post flow.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueBundle;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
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
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher;
import com.dormevio.zhiyue.android.view.ayncio.CardLinkFetcher.Query;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader.AnonymousCheckCallback;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.slidingmenu.lib.SlidingMenu;

import java.util.List;

/**
 * Main-frame event handler for one community clip tab; the controller it builds receives this
 * instance, so list actions started there reach load, loadMore and gotoArticle here.
 */
public class CommunityClipEvent extends IMainFrameEvent {

	private static final String TAG = "CommunityClipEvent";

	/**
	 * Source of CardLink pages; every fetch passes the same clip fields from metaData plus its
	 * user id.
	 */
	private final CardLinkFetcher dataFetcher;

	private final CommunityClipListViewController viewController;

	/**
	 * Clip settings (privated, showType, dataType, clipId, tag, user id) reused on every fetch and
	 * for the last-update label.
	 */
	private final MainMeta metaData;

	private final ViewGroup viewParent;

	private final MainFrameContext context;

	private final LoadMoreListView listView;

	/**
	 * Request codes are supplied by the caller so they match the codes the hosting activity later
	 * passes to onActivityResult.
	 */
	private final int REQUEST_COMMUNITY_CLIP_FOR_VIEW;
	/**
	 * The three bind codes are matched as an inclusive range, from this one to the Renren code, so
	 * the caller must number them so the QQ Weibo code falls between the other two.
	 */
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA;
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO;
	private final int REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN;
	private final int REQUEST_COMMUNITY_CLIP_FOR_COMMENT;
	private final int REQUEST_COMMUNITY_CLIP_FOR_LOGIN;
	private final int REQUEST_COMMUNITY_CLIP_FOR_POST;

	public CommunityClipEvent(SlidingMenu sm, CardLinkFetcher dataFetcher,
			MainMeta meta, MainFrameContext context, ViewGroup viewParent,
			IMainFrameStatus status, int touchModeAbove,
			int touchModeAboveHeadLine, int requestCommunityClipForView,
			int requestCommunityClipForBindSina,
			int requestCommunityClipForBindTqq,
			int requestCommunityClipForBindRenRen,
			int requestCommunityClipForComment,
			int requestCommunityClipForLogin, int requestCommunityClipForPost) {
		this.dataFetcher = dataFetcher;
		this.metaData = meta;
		this.context = context;
		this.viewParent = viewParent;

		// Inflating with a null root means layout attributes on the root of main_list are not
		// applied; addView then gives the list the parent's default layout params.
		LayoutInflater inflater = context.getInflater();
		listView = (LoadMoreListView) inflater.inflate(R.layout.main_list, null);
		viewParent.addView(listView);

		REQUEST_COMMUNITY_CLIP_FOR_VIEW = requestCommunityClipForView;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA = requestCommunityClipForBindSina;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_QQ_WEIBO = requestCommunityClipForBindTqq;
		REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN = requestCommunityClipForBindRenRen;
		REQUEST_COMMUNITY_CLIP_FOR_COMMENT = requestCommunityClipForComment;
		REQUEST_COMMUNITY_CLIP_FOR_LOGIN = requestCommunityClipForLogin;
		REQUEST_COMMUNITY_CLIP_FOR_POST = requestCommunityClipForPost;
		// The controller gets the same codes except the post code, which is only handled here
		// through goPost and startLoginActivity.
		viewController = new CommunityClipListViewController(context, meta, sm,
				this, status, viewParent, touchModeAbove,
				touchModeAboveHeadLine, requestCommunityClipForView,
				requestCommunityClipForBindSina, requestCommunityClipForBindTqq,
				requestCommunityClipForBindRenRen, requestCommunityClipForComment,
				requestCommunityClipForLogin);
	}
	
	/**
	 * Both headline hooks do nothing when no controller is set.
	 */
	@Override
	public void pauseHeadLine() {
		if(viewController != null) {
			viewController.pauseHeadLine();
		}
	}

	@Override
	public void resumeHeadLine() {
		if(viewController != null) {
			viewController.resumeHeadLine();
		}
	}

	/**
	 * Dispatches by request code first and result code second; within the post and bind branches
	 * only result code 1 triggers an action, and any other result is ignored.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {

		// A post request that returns 1 retries goPost, which starts the compose screen only once
		// the anonymous check passes.
		if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_POST) {
			switch (resultCode) {
			case 1:
				goPost();
				break;
			}
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_LOGIN) {
		} else if (requestCode >= REQUEST_COMMUNITY_CLIP_FOR_BIND_SINA
				&& requestCode <= REQUEST_COMMUNITY_CLIP_FOR_BIND_RENREN) {
			switch (resultCode) {
			case 1:
				viewController.onActivityResultBindSnsForShare(requestCode,
						resultCode, data);
				break;
			}
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_COMMENT) {
			Activity act = (Activity) context.getContext();
			// On success the comment list is passed by id through ZhiyueBundle; a missing id
			// defaults to 0, and an empty or absent list leaves the view unchanged.
			if (resultCode == Activity.RESULT_OK) {
				long bundleId = data.getLongExtra("bundle_comment_list", 0);
				List<ArticleComment> commentList = (List<ArticleComment>) ZhiyueBundle
						.getInstance().peek(bundleId);
				if (commentList != null && commentList.size() > 0) {
					String articleId = data.getStringExtra("article_id");
					// When no count extra is present the list size stands in for the total, e.g.
					// three returned comments give a count of 3.
					int commentCount = data.getIntExtra(
							"bundle_comment_count", commentList.size());
					viewController
							.updateComment(articleId, commentList, commentCount);
				}
			}
		} else if (requestCode == REQUEST_COMMUNITY_CLIP_FOR_COMMENT
				|| requestCode == REQUEST_COMMUNITY_CLIP_FOR_VIEW) {
			// Result codes 2 to 4 tell the controller a contribution was deleted, its user was
			// blocked, or both; any other code is reported as no change.
			switch (resultCode) {
			case 2:
				viewController.onActivityResultContribDeleted();
				break;
			case 3:
				viewController.onActivityResultUserBlocked();
				break;
			case 4:
				viewController.onActivityResultBothDeleteAndUserBlocked();
				break;
			case 5:
				// Same bundle handoff as the comment branch above, but read under upper-case extra
				// keys.
				long bundleId = data.getLongExtra("BUNDLE_COMMENT_LIST", 0);
				List<ArticleComment> commentList = (List<ArticleComment>) ZhiyueBundle
						.getInstance().peek(bundleId);
				if (commentList != null && commentList.size() > 0) {
					String articleId = data.getStringExtra("ARTICLE_ID");
					int commentCount = data.getIntExtra(
							"BUNDLE_COMMENT_COUNT", commentList.size());
					viewController
							.updateComment(articleId, commentList, commentCount);
				}
				break;
			default:
				viewController.onActivityResultNoChanged();
			}
		}
	}

	/**
	 * Posting requires a logged-in user: the anonymous check either opens the post activity
	 * configured by the application or shows a notice and starts login with the post request code,
	 * whose result comes back to onActivityResult.
	 */
	private void goPost() {
		VenderLoader.checkAnonymous(context.getZhiyueModel(),
				ExcuteType.LOCAL_FIRST, 2, new AnonymousCheckCallback() {

					@Override
					public void onNotAnonymous(Object context) {
						// The outer context field is named explicitly because the callback
						// parameter, also called context, hides it.
						Intent it = new Intent(CommunityClipEvent.this.context
								.getContext(),CommunityClipEvent.this.context
								.getApplication().getPostNewActivity());
						CommunityClipEvent.this.context.getContext()
								.startActivity(it);
						
					}

					@Override
					public void onAnonymous(Object context) {

						Notice.notice(
								CommunityClipEvent.this.context.getContext(),
								"必须登录才可以发布讨论");
						startLoginActivity(REQUEST_COMMUNITY_CLIP_FOR_POST);
					}
				}, this, context.getApplication().isNav(), context.getApplication().isFixNav());
	}

	/**
	 * The hosting Activity receives the login result, so it must forward that result to
	 * onActivityResult for the post retry to happen.
	 */
	private void startLoginActivity(int requestCode) {
		VipLoginActivity.startForResult((Activity) context.getContext(),
				requestCode);
	}

	@Override
	public void onArticleStatChanged() {
		viewController.notifyDataSetChanged();

	}

	/**
	 * Fetches the next page; onBeginLoading is balanced by onEndLoading in both handle and
	 * onCancelled, so every completed or cancelled fetch clears the loading state.
	 */
	@Override
	public void loadMore() {
		
		context.onBeginLoading();
		dataFetcher.loadMore(metaData.privated, metaData.showType, metaData.dataType,metaData.clipId,metaData.getTag(),
				new CardLinkFetcher.Callback() {

					public void handle(CardLink link, int newCount, ExcuteTrace excuteTrace,
							Exception e) {
						Log.d("CommunityClipEvent", "loadMore:handle()");
						// The load-more indicator is cleared before the result is inspected, so it
						// stops whether the fetch succeeded or failed.
						viewController.onLoadMoreComplete();
						context.onEndLoading();
						if (e == null) {
							Log.d("CommunityClipEvent", "loadMore:handle() no exception");
							if (link != null) {
								Log.d("CommunityClipEvent", "loadMore:handle() cardlink is not null, newCount = " + newCount );
								// A non-null link with no new items still counts as success but
								// leaves the list untouched.
								if (newCount > 0) {
									viewController.notifyDataSetChanged(
											link, metaData.showType, false);
								}
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", excuteTrace);
							} else {
								Log.d("CommunityClipEvent", "loadMore:handle() cardlink is null");
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more unkwon error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", excuteTrace);
							}
						} else {
							Log.d("CommunityClipEvent", "loadMore:handle() has exception, e = " + e.getMessage() );
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", excuteTrace);
							// Only exceptions with a non-blank message are shown to the user;
							// blank ones are recorded in statistics only.
							if (StringUtils.isNotBlank(e.getMessage())) {
								Notice.noticeException(context.getContext(), e);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed " + e.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed, no exception msg");
							}
						}
					}

					public void onCancelled() {
						Log.d("CommunityClipEvent", "list:loadMore:onCancelled()");
						viewController.onLoadMoreComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more cancelled");
					}

					public void beforeLoad(Query query) {
						viewController.setLoadingData();
					}
				}
				,metaData.getUserId());

	}

	@Override
	public void load(final boolean sameShowType, boolean useRemote) {

		viewController.setRefreshingView();
		context.onBeginLoading();
		dataFetcher.loadNew(useRemote, metaData.privated, metaData.showType, metaData.dataType,metaData.clipId,metaData.getTag(),
				new CardLinkFetcher.Callback() {

					@Override
					public void handle(CardLink link, int newCount, ExcuteTrace excuteTrace,
							Exception e) {

						Log.d("CommunityClipEvent",
								"list get new, " + metaData.dataType);

						Log.d("CommunityClipEvent","sameShowType = " + sameShowType);
						viewController.onRefreshComplete();
						context.onEndLoading();
						if (e == null) {
							Log.d("CommunityClipEvent", "list get new, no exception" );
							if (link != null) {
								Log.d("CommunityClipEvent", "list get new, cardLink size = " + link.atomSize() );
								Log.d("CommunityClipEvent","sameShowType = " + sameShowType);
								// The badge clear is posted about 10 ms later on a Handler tied to
								// the calling thread's Looper, so this callback must run on a
								// thread that has one.
								new Handler().postDelayed(new Runnable() {
									
									@Override
									public void run() {
										BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
									}
								}, 10);
								// Both paths refresh the last-update label from metaData after
								// updating the list.
								if (sameShowType) {
									/*
									 * 更新最后更新时间戳
									 */
									viewController.notifyDataSetChanged(link,
											metaData.showType, true);
									viewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());
								} else {
									/*
									 * 更新最后更新时间戳
									 */
									viewController.setData(link,
											metaData.showType);
									viewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());
								}
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", excuteTrace);
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", excuteTrace);
								Log.d("CommunityClipEvent", "list get new, cardLink null" );
							}
						} else {
							Log.d("CommunityClipEvent", "list get new, got exception" );
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", excuteTrace);
							if (StringUtils.isNotBlank(e.getMessage())) {
								Notice.noticeException(context.getContext(), e);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed " + e.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed, no exception msg");
							}
						}
					}

					@Override
					public void onCancelled() {
						Log.d("CommunityClipEvent", "list:load:onCancelled()");
						viewController.onRefreshComplete();
						context.onEndLoading();
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load cancelled");
					}

					@Override
					public void beforeLoad(Query query) {
						viewController.setLoadingData();
					}

				},metaData.getUserId());
	}

	@Override
	public void refresh(boolean menualRefresh) {

		Log.d("CommunityClipEvent","list refresh");

		if (menualRefresh) {
			Log.d("CommunityClipEvent", "list refresh : menualRefresh");
			viewController.setRefreshing();
		} else {
			
			context.onBeginLoading();
			Log.d("CommunityClipEvent", "list refresh : not menualRefresh");
			dataFetcher.loadNewRemote(metaData.privated, metaData.showType, metaData.dataType,metaData.clipId,metaData.getTag(),
					new CardLinkFetcher.Callback() {

						@Override
						public void handle(CardLink link, int newCount, ExcuteTrace excuteTrace,
								Exception e) {

							// Loading is ended before the refresh indicator here, the reverse of
							// the order used in load.
							context.onEndLoading();
							viewController.onRefreshComplete();
							if (e==null) {
								if (link != null) {

									viewController.notifyDataSetChanged(
											link, metaData.showType, true);
									viewController
											.updateLastUpdateTime(metaData
													.getCurLastUpdateName());	
									// Unlike load, the clip badge is cleared right away rather
									// than on a delayed Handler post.
									BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
									
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", excuteTrace);
								} else {
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
									ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", excuteTrace);
								}
							} else {
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", excuteTrace);
								if (StringUtils.isNotBlank(e.getMessage())) {
									Notice.noticeException(context.getContext(), e);
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed " + e.getMessage());
								} else {
									ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed, no exception msg");
								}
							}
						}

						@Override
						public void onCancelled() {
							viewController.onRefreshComplete();							
							context.onEndLoading();
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh cancelled");
						}

						@Override
						public void beforeLoad(Query query) {
							viewController.setLoadingData();
						}

					},metaData.getUserId());
		}

	}

	@Override
	public void destroy(boolean isTabSwitchTo) {

		if (viewController.isRefreshing()) {
			viewController.onRefreshComplete();
		}
		if (viewController.isLoadingMore()) {
			viewController.onLoadMoreComplete();
		}

		viewController.clear(isTabSwitchTo);
	}

	@Override
	public void gotoArticle(CardMetaAtom contentItem) {
		context.gotoArticle(contentItem,metaData);
	}

}
