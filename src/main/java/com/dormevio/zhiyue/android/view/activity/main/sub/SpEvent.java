/*
 * Drives one SP feed page of the main frame by choosing a list view controller from the meta's lbs
 * flag, then loading, refreshing or paging the feed through SpTask and handing each result to that
 * controller. getNew and getMore choose the SpTask call from the meta's data type, clip feed or
 * liked feed; for any other type nothing is requested. Each public load path calls
 * context.onBeginLoading before the request and context.onEndLoading inside the callback. It then
 * reports the outcome through ZhiyueEventTrace and shows a Notice when an exception carries a
 * non-blank message. Lifecycle calls are forwarded to the controller after the superclass handles
 * them.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.os.Bundle;
import android.os.Handler;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.ayncio.SpTask;
import com.dormevio.zhiyue.android.view.ayncio.SpTask.SpItemsCallback;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.slidingmenu.lib.SlidingMenu;

/**
 *SP用
 *
 *存在两种模式
 */
public class SpEvent extends IMainFrameEvent{
    private static final String TAG = "SpEvent";	
	    
    /**
     * zhi yue model
     */
    private final ZhiyueModel zhiyueModel;

    /**
     * meta data
     */
    private final MainMeta metaData;

    /**
     * the context of main frame
     */
    private final MainFrameContext context;

    ViewGroup viewParent = null; 
      
    /**
     * passed on to the list view controllers
     */
    private final int ARTICLE_STATUS_CHANGE;
    
    /**
     * Set once in the constructor to one of two controllers; every load result, refresh and
     * lifecycle call goes through it.
     */
    SubListViewController viewController = null;
	
	public SpEvent(SlidingMenu menu, MainMeta metaData, 
			MainFrameContext context, ViewGroup contentRoot, IMainFrameStatus frameStatus, Bundle savedInstanceState, int ARTICLE_STATUS_CHANGE) {
		this.zhiyueModel = context.getZhiyueModel();
        this.metaData = metaData;

        this.context = context;
        this.ARTICLE_STATUS_CHANGE = ARTICLE_STATUS_CHANGE;

        this.viewParent = contentRoot;
        //lbs ?
        if (metaData.isLbs()) {
        	viewController = new SpListViewController(
        			menu, context, metaData, this, frameStatus, contentRoot, savedInstanceState, ARTICLE_STATUS_CHANGE);
        } else {
        	viewController = new SpLoadMoreListViewController(
        			menu, context, metaData, this, frameStatus, contentRoot, savedInstanceState, ARTICLE_STATUS_CHANGE);
        }
	}
	
	@Override
	public void onArticleStatChanged() {
		// Reloads from the local source (remote false) with sameShowType true, so the result is
		// merged through notifyDataSetChanged rather than replacing the view through setData.
		load(true, false);
	}

	private void getNew(boolean remote, SpItemsCallback callback) {
		SpTask asyncTask = new SpTask(zhiyueModel);
		switch (metaData.getDataType()) {
		case CLIP_FEED:
			// A fresh trace is created for each clip-feed request and handed to the task; the
			// callbacks pass a trace back to feedLoadDetailStat, while the liked-feed branch
			// passes none in.
			ContentProviderTemplateMethod.ExcuteTrace trace = new ContentProviderTemplateMethod.ExcuteTrace();
			asyncTask.getNew(metaData.getClipId(), remote, trace, callback);
			break;
		case MYLIKE_FEED:
			//我的特别关注
			asyncTask.getLikedNew(remote, callback);
			break;
		default:
			break;
		}
	}
	
	/**
	 * Unlike getNew there is no remote flag and no trace is created here; the task decides the
	 * source for the next page.
	 */
	private void getMore(final SpItemsCallback callback) {
		SpTask asyncTask = new SpTask(zhiyueModel);
		switch (metaData.getDataType()) {
		case CLIP_FEED:
			asyncTask.getMore(metaData.getClipId(), callback);
			break;
		case MYLIKE_FEED:
			//我的特别关注
			asyncTask.getLikedMore(callback);
			break;
		default:
			break;
		}
		
	}


	@Override
	public void loadMore() {
		// 开始加载
		context.onBeginLoading();
		getMore(new SpItemsCallback() {
			@Override
			public void onBegin() {
			}

			@Override
			public void handle(final Exception e, ExcuteTrace trace, SpItemList result, int newCount,
					boolean noMore) {
				Log.d(TAG, "loadMore:handle()");
				
				// Footer and loading state are settled before the result is inspected, so the
				// load-more indicator stops on success, on a null result and on an exception
				// alike.
				viewController.onLoadMoreComplete(noMore);
				context.onEndLoading();

				if (e == null) {
					Log.d(TAG, "loadMore:handle() no exception");
					if (result != null) {
						Log.d(TAG, "loadMore:handle() cardlink is not null, newCount = " + newCount);
						// The list is redrawn only when items were appended; for example a
						// non-null result with newCount 0 is still logged as success but leaves
						// the list untouched. resetFooter is false here, so the scroll position is
						// kept.
						if (newCount > 0) {
							viewController.notifyDataSetChanged(result, !noMore, false);
						}
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more success");
						ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
					} else {
						Log.d(TAG, "loadMore:handle() cardlink is null");
						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"load more unkwon error");
						ZhiyueEventTrace.feedLoadDetailStat(context.getContext(),
								"unkown error", trace);
					}
				} else {
					ZhiyueEventTrace.feedLoadDetailStat(context.getContext(),
							"exception", trace);
                    Log.d(TAG, "loadMore:handle() has exception, e = " + e.getMessage());
					// Only a non-blank message is shown to the user; a blank one is recorded in
					// the stats only.
					if (StringUtils.isNotBlank(e.getMessage())) {
						Notice.noticeException(context.getContext(), e);
						ZhiyueEventTrace.feedLoadStat(context.getContext(), "load more failed "
								+ e.getMessage());
					} else {
						ZhiyueEventTrace.feedLoadStat(context.getContext(),
								"load more failed, no exception msg");
					}
				}
			}
		});
	}
	
	@Override
	public void load(final boolean sameShowType, boolean remote) {
		
		// A non-blank tag short-circuits loading: the controller is cleared in place and no
		// request is made, so onBeginLoading is not called on this path.
		if (StringUtils.isNotBlank(metaData.getTag())) {
			viewController.clear(true);
		} else {
			
			context.onBeginLoading();
			getNew(remote, new SpItemsCallback(){
				@Override
				public void onBegin() {
				}
	
				@Override
				public void handle(final Exception e, ExcuteTrace trace, SpItemList result, int newCount,
						boolean noMore) {
					Log.d(TAG, "list get new, " + metaData.dataType);
					Log.d(TAG, "sameShowType = " + sameShowType);
					
					viewController.onRefreshComplete();
					context.onEndLoading();
	
					if (e == null) {
						Log.d(TAG, "list get new, no exception");						
						if (result != null) {
							Log.d(TAG, "list get new, cardLink size = " + newCount);								
							Log.d(TAG, "sameShowType = " + sameShowType);
							(new Handler()).postDelayed(new Runnable(){
								
								@Override
								public void run() {
									BadgeBroadcast.clearAppClip(context.context, metaData.clipId);									
								}
								
							}, 10);						
							// With sameShowType the existing view is updated and scrolled to the
							// top when non-empty; otherwise setData rebuilds the parent's content
							// around the list view.
							if (sameShowType) {								
								viewController.notifyDataSetChanged(result, !noMore, true);
							} else {
								viewController.setData(result, !noMore);								
							}
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load success");
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
						} else {
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load unkwon error");
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
							Log.d(TAG, "list get new, cardLink null");
						}
					} else {
						Log.d(TAG, "list get new, got exception");
						ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
						if (StringUtils.isNotBlank(e.getMessage())) {
							Notice.noticeException(context.getContext(), e);
							ZhiyueEventTrace.feedLoadStat(context.getContext(), "load failed "
									+ e.getMessage());
						} else {
							ZhiyueEventTrace.feedLoadStat(context.getContext(),
									"load failed, no exception msg");
						}
					}
				}
				
				
			});
		}
	}

	@Override
	public void refresh(boolean menualRefresh) {
		
		if (StringUtils.isNotBlank(metaData.getTag())) {
			viewController.clear(true);
		} else {			
			Log.d(TAG, "list refresh");		
			context.onBeginLoading();
			// A manual refresh is delegated to the controller; for SpListViewController
			// setRefreshing calls back into load(true, true), so the request is made there.
			if (menualRefresh) {
				Log.d(TAG, "list refresh : menualRefresh");
				viewController.setRefreshing();
			} else {
				Log.d(TAG, "list refresh : not menualRefresh");			
				// An automatic refresh always fetches remotely and merges the result with
				// resetFooter true, scrolling back to the top when items arrive.
				getNew(true, new SpItemsCallback(){
					@Override
					public void onBegin() {			
					}
	
					@Override
					public void handle(final Exception e, ExcuteTrace trace, SpItemList result, int newCount,
							boolean noMore) {

						viewController.onRefreshComplete();
						context.onEndLoading();
	
						if (e == null) {
							if (result != null) {						
								viewController.notifyDataSetChanged(result, !noMore, true);
								BadgeBroadcast.clearAppClip(context.context, metaData.clipId);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh success");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "success", trace);
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh unkown error");
								ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "unkown error", trace);
							}
						} else {
							ZhiyueEventTrace.feedLoadDetailStat(context.getContext(), "exception", trace);
							if (StringUtils.isNotBlank(e.getMessage())) {
								Notice.noticeException(context.getContext(), e);
								ZhiyueEventTrace.feedLoadStat(context.getContext(), "refresh failed "
										+ e.getMessage());
							} else {
								ZhiyueEventTrace.feedLoadStat(context.getContext(),
										"refresh failed, no exception msg");
							}
						}
					}
					
					
				});
			}
	
		}
	}
	
	@Override
	public void destroy(boolean sameShowType) {
		// Pending refresh and load-more indicators are stopped before the list is cleared; for the
		// lbs controller both checks are always false.
		if (viewController.isRefreshing()) {
			viewController.onRefreshComplete();
		}

		if (viewController.isLoadingMore()) {
			viewController.onLoadMoreComplete(true);
		}

		// sameShowType true keeps the list view in its parent, while false removes all of the
		// parent's views.
		viewController.clear(sameShowType);
	}

	@Override
	public void gotoArticle(CardMetaAtom atom) {
		//nothing to do
		return;
	}
	
    @Override
    public void onResume() {
        super.onResume();
    	if (viewController!=null)
    		viewController.onResume();
    }
    
    @Override
    public void onDestroy() {
        super.onDestroy();
        
        if (viewController!=null)
        	viewController.onDestroy();
    }
    
    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        
    	if (viewController!=null)
        	viewController.onSaveInstanceState(outState);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        
    	if (viewController!=null)
        	viewController.onPause();
    }
	
}
