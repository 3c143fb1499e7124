/*
 * Binds a LoadMoreListView of contributions to a CommunityAdapter and drives its pull-to-refresh
 * and load-more paging through a ContribListLoader. Each load reports to a LoaderCallback, which
 * feeds the result back into setData. The adapter's click and callback hooks start article,
 * comment, image viewer, login and SNS bind activities on the hosting Activity. The item whose
 * detail was opened is kept in curViewedContribItem so the onActivityResult methods can apply
 * delete or block results to it. curType is first set by setData, and updateRefreshTime
 * dereferences it.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.AppParams;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.api.provider.ContribProvider;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.article.ArticleStat;
import com.dormevio.zhiyue.android.model.meta.article.UserStat;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.LastUpdateTime;
import com.dormevio.zhiyue.android.model.meta.contrib.CommunityItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.CommentActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.ImgViewerActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

/**
 * 用户中心的数据显示逻辑
 */
public class ListViewController {

	/**
	 * Called by setData only when newFrom is non-negative, which happens after a fresh load but
	 * not after load-more.
	 */
	public static interface OnNewDataListener {

		public void onNewData(ContribProvider.ContribType type, ContribList newResult);

	}

	static final String TAG = "ListViewController";

	/**
	 * Request codes supplied by the host and passed to the startForResult calls, so the host can
	 * tell the returning results apart.
	 */
	final int REQUEST_LOGIN_FOR_LIKE_FLAG;
	final int REQUEST_BIND_SINA_FOR_SHARE_FLAG;
	final int REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG;
	final int REQUEST_BIND_RENREN_FOR_SHARE_FLAG;
	final int REQUEST_VIEW_COMMUNITI_FLAG;
	final int REQUEST_VIEW_COMMENT_FLAG;
	final ContribListLoader contribListLoader;
	final CommunityItemView.Context context;
	final String userId;
	final LoadMoreListView listView;
	final RefreshView refreshView;
	/**
	 * Created with no list in the constructor; initAdapter wires all of its callbacks once.
	 */
	CommunityAdapter adapter;
	/**
	 * Share waiting for an SNS bind to finish; set by the not-bound share callback and read by
	 * onActivityResultBindSnsForShare. It is never cleared, so a later bind result still sees the
	 * last share.
	 */
	ShareInfo info4BindSnsForShare;
	/**
	 * Item whose detail page was last opened from a content click; each onActivityResult method
	 * clears it, so a second result for the same visit does nothing.
	 */
	ContribItem curViewedContribItem;
	/**
	 * Stays null until setData is first called.
	 */
	ContribProvider.ContribType curType;
	OnNewDataListener newDataListener;

	public ListViewController(String userId, LoadMoreListView listView,
			ContribListLoader contribListLoader,
			CommunityItemView.Context context, RefreshView refreshView,
			int REQUEST_LOGIN_FOR_LIKE_FLAG,
			int REQUEST_BIND_SINA_FOR_SHARE_FLAG,
			int REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
			int REQUEST_BIND_RENREN_FOR_SHARE_FLAG,
			int REQUEST_VIEW_COMMUNITI_FLAG, int REQUEST_VIEW_COMMENT_FLAG) {
		this.userId = userId;
		this.listView = listView;
		this.contribListLoader = contribListLoader;
		this.context = context;
		this.refreshView = refreshView;
		this.REQUEST_LOGIN_FOR_LIKE_FLAG = REQUEST_LOGIN_FOR_LIKE_FLAG;
		this.REQUEST_BIND_SINA_FOR_SHARE_FLAG = REQUEST_BIND_SINA_FOR_SHARE_FLAG;
		this.REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG = REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG;
		this.REQUEST_BIND_RENREN_FOR_SHARE_FLAG = REQUEST_BIND_RENREN_FOR_SHARE_FLAG;
		this.REQUEST_VIEW_COMMUNITI_FLAG = REQUEST_VIEW_COMMUNITI_FLAG;
		this.REQUEST_VIEW_COMMENT_FLAG = REQUEST_VIEW_COMMENT_FLAG;
		// The adapter starts empty, so resetFooter(null) shows the no-data footer until setData
		// supplies a list.
		adapter = new CommunityAdapter(null, context);
		initAdapter();

		this.listView.setAdapter(adapter);
		resetFooter(null);
	}

	public void setNewDataListener(OnNewDataListener newDataListener) {
		this.newDataListener = newDataListener;
	}

	/**
	 * 此方法需要在从DETAIL返回删除联系并进行用户回热处理时调用
	 */
	public void onActivityResultBothDeleteAndUserBlocked() {
		// The guard makes this a no-op when no detail was opened or the result was already
		// handled.
		if (adapter != null && curViewedContribItem != null) {
			adapter.onDeleted(curViewedContribItem);
			// The item is removed first, then all of its creator's rows are updated as blocked.
			adapter.onUserBlocked(curViewedContribItem.getCreater());
			curViewedContribItem = null;
		}
	}

	/**
	 * 此方法需要在从DETAIL返回后进行删除后的处理时调用
	 */
	public void onActivityResultContribDeleted() {
		if (adapter != null && curViewedContribItem != null) {
			adapter.onDeleted(curViewedContribItem);
			curViewedContribItem = null;
		}
	}

	/**
	 * 此方法需要在从DETAIL返回后进行回热处理时调用
	 */
	public void onActivityResultUserBlocked() {
		if (adapter != null && curViewedContribItem != null) {
			adapter.onUserBlocked(curViewedContribItem.getCreater());
			curViewedContribItem = null;
		}
	}

	/**
	 * 此方法需要在从DETAIL返回却没有任何动作时调用
	 */
	public void onActivityResultNoChanged() {
		curViewedContribItem = null;
	}

	public void onActivityResultBindSnsForShare(int requestCode,
			int resultCode, Intent data) {
		// Without a pending share the bind result is ignored.
		if (info4BindSnsForShare != null) {
			ShareAction.onActivityResult(requestCode, resultCode, data,
					(Activity) context.context, info4BindSnsForShare,
					REQUEST_BIND_SINA_FOR_SHARE_FLAG,
					REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
					REQUEST_BIND_RENREN_FOR_SHARE_FLAG);
		}
	}

	private void initAdapter() {
		adapter.setLikeOnNotBindedCallback(new CommunityItemView.LikeOnNotBindedListener() {
			@Override
			public void onNotBind(CommunityItem contribItem) {
				VipLoginActivity.startForResult((Activity) context.context,
						REQUEST_LOGIN_FOR_LIKE_FLAG);
			}

			@Override
			public void likeOnBind() {
			}

			@Override
			public void cancelLikeOnBind() {
				// On the liked list an unlike changes which rows belong there, so the adapter is
				// redrawn and the footer recomputed from the model's list for that type.
				if (curType == ContribProvider.ContribType.MYLIKE) {
					adapter.notifyDataSetChanged();
					ContribList contribList = context.getZhiyueModel()
							.getContribManagers().getContribList(curType);
					if (contribList != null) {
						resetFooter(contribList);
					}
				}
			}

		});
		adapter.setCommentOnVenderCheckCallBack(new VenderLoader.AnonymousCheckCallback() {

			@Override
			public void onAnonymous(Object data) {
				// Anonymous and signed-in users take the same path to the comment screen.
				onNotAnonymous(data);
			}

			@Override
			public void onNotAnonymous(Object data) {
				ContribItem item = (ContribItem) data;
				List<ArticleComment> comments = item.getComments();
				UserStat userStat = item.getUserStat();
				String articleId = item.getId();
				ArticleStat articleStat = item.getStat();
				// Any non-zero blocked value counts as blocked.
				boolean isBlocked = item.getBlocked() != 0;
				CommentActivityFactory.startForResult(
						(Activity) context.context, comments, userStat,
						articleId, articleStat, isBlocked,
						REQUEST_VIEW_COMMENT_FLAG);
			}

		});

		adapter.setWeiboNotBindOnShareOnShareCallback(new ShareAction.WeiboNotBindOnShareCallback() {

			@Override
			public void onNotBind(ShareInfo info, String venderId) {
				// The share is remembered so it can be resumed when the bind activity returns.
				info4BindSnsForShare = info;
				ShareAction.gotoBindSns((Activity) context.context, venderId,
						REQUEST_BIND_SINA_FOR_SHARE_FLAG,
						REQUEST_BIND_QQ_WEIBO_FOR_SHARE_FLAG,
						REQUEST_BIND_RENREN_FOR_SHARE_FLAG);
			}

		});

		adapter.setContentOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				// Row views carry their ContribItem as the view tag.
				ContribItem item = (ContribItem) v.getTag();
				Article atom = item.toArticle();
				Log.d(TAG, "article = " + atom);
				// Items that give no article are ignored without any feedback.
				if (atom != null) {
					CardMetaAtom cardMetaAtom = new CardMetaAtom(
							atom.getItemId(), atom, null,
							CardMetaAtom.ArticleType.COMMUNITY);
					int action = atom.getAction();

					String title = atom.getTitle();
					boolean likeAble = atom.getLikeAble() == 1;
					boolean shareFlag = atom.getShare() == 1;
					boolean linkEvent = false;
					boolean isExpPublish = false;
					boolean isMoreEvent = true;
					boolean userNotBlocked = item.getBlocked() == 0; // 0:没被禁止用户，1:被禁止用户
					// Saved before launching so the delete and block results can find this item
					// when the detail page returns.
					curViewedContribItem = item;

					ArticleActivityFactory.startForResult(
							(Activity) context.context, title, cardMetaAtom,
							likeAble, shareFlag, linkEvent, userNotBlocked,
							isExpPublish, isMoreEvent, action,
							REQUEST_VIEW_COMMUNITI_FLAG);
				}
			}
		});

		adapter.setImageOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CommunityItemView.ImageViewTag imageViewTag = (CommunityItemView.ImageViewTag) v.getTag();
				CommunityItem item = imageViewTag.contribItem;
				List<ImageInfo> imageInfos = item.getContent().getImageInfos();
				// Each image URL is built for the screen width in pixels, and the viewer opens at
				// the tapped image's offset.
				if (imageInfos != null && imageInfos.size() > 0) {
					List<String> urls = new ArrayList<String>(imageInfos.size());
					for (ImageInfo imageInfo : imageInfos) {
						urls.add(ZhiyueUrl.genImageUrl0(
								imageInfo.getImageId(),
								context.getMetrics().widthPixels, 0));
					}
					ZhiyueApplication app = (ZhiyueApplication) context
							.getApplicationContext();
					// Sharing from the viewer is allowed unless the app's share setting is
					// ALL_CLOSE.
					boolean canShare = app.articleShareStat() != AppParams.ArticleShareStat.ALL_CLOSE;
					ImgViewerActivityFactory.start(context.context, urls,
							imageViewTag.offset, item.getId(), item.getTitle(),
							item.getShareUrl(), canShare);
				}
			}

		});

	}

	public void setRefreshView() {
		// The refresh listener is removed so another pull cannot start a second load while this
		// refresh runs; onRefreshComplete installs a new one.
		listView.setNoData();
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
		listView.setRefreshing();
		listView.setLoadingData();
		refreshView.setRefreshing();
	}

	public void onRefreshComplete() {
		refreshView.setNotRefreshing();
		listView.onRefreshComplete();
		listView.setOnRefreshListener(new RefreshListener());
	}

	public void resetContrib(ContribList contribList) {
		adapter.resetContribList(contribList);
		resetFooter(contribList);
	}

	/**
	 * Stores the current time as the last update for the list of curType, keyed by the enum name,
	 * saves it, and shows it as the pull header's label.
	 */
	public void updateRefreshTime() {
		ZhiyueApplication app = (ZhiyueApplication) context.applicationContext;
		LastUpdateTime rtime = app.grabClipLastUpdateTime(curType.name());
		rtime.setTime(System.currentTimeMillis());
		app.restoreLastUpdateTimes(rtime);
		listView.getLoadingLayoutProxy()
				.setLastUpdatedLabel(rtime.toString());
	}

	/**
	 * A newFrom of zero or more scrolls to that row and notifies newDataListener; a negative value
	 * keeps the scroll position. LoaderCallback passes 0 after a refresh, so the list jumps to the
	 * top, and -1 after load-more.
	 */
	public void setData(ContribProvider.ContribType type, ContribList contribList, int newFrom) {
		curType = type;
		adapter.resetContribList(contribList);
		// Reinstalls the pull listener, which setRefreshView may have removed.
		listView.setOnRefreshListener(new RefreshListener());
		resetFooter(contribList);
		if (newFrom >= 0) {
			listView.setSelection(newFrom);
			if (newDataListener != null)
				newDataListener.onNewData(type, contribList);
		}
	}

	public void updateComment(String articleId, List<ArticleComment> comments,
			int commentCount) {
		adapter.updateComment(articleId, comments, commentCount);
	}

	/**
	 * Shows the refreshing state first, then always loads from the remote source for curType.
	 */
	public void refresh() {
		setRefreshView();
		contribListLoader.loadNew(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE, curType,
				new LoaderCallback(true));
	}

	private void resetFooter(ContribList contribList) {
		// A null list shows no data, an empty list shows no data with a message, a finished list
		// shows the no-more footer, and otherwise a load-more listener is attached.
		if (contribList != null) {
			if (contribList.size() == 0) {
				listView.setNoDataText(context.getApplicationContext()
						.getString(R.string.no_community_message));
				listView.setNoData();
			} else if (contribList.noMore()) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						// Returns false and starts nothing while a refresh or load-more is
						// running, so paging never overlaps another load from here.
						boolean loadMore = false;
						if (!listView.isRefreshing()
								&& !listView.isLoadingMore()) {
							loadMore = true;
							contribListLoader.loadMore(userId, curType,
									new LoaderCallback(false));
						}
						return loadMore;
					}
				});
			}
		} else {
			listView.setNoData();
		}
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull made during load-more is ended at once without loading.
			if (!listView.isLoadingMore()) {
				contribListLoader.loadNew(userId, ContentProviderTemplateMethod.ExcuteType.REMOTE, curType,
						new LoaderCallback(true));
			} else {
				listView.onRefreshComplete();
			}
		}
	}

	class LoaderCallback implements ContribListLoader.Callback {

		/**
		 * True when the result replaces the list after a refresh, false when it comes from
		 * load-more.
		 */
		final boolean loadNew;

		public LoaderCallback(boolean loadNew) {
			this.loadNew = loadNew;
		}

		@Override
		public void handle(ContentProviderTemplateMethod.ExcuteType exceType, ContribListLoader.Result result) {
			// Spinners are stopped before the error check so they stop on failure too.
			refreshView.setNotRefreshing();
			listView.onRefreshComplete();
			if (result.e != null) {
				Notice.noticeException(context.context, result.e);
			} else {
				if (loadNew) {
					updateRefreshTime();
					// A refresh result replaces the shown list and scrolls to the top.
					setData(curType, result.contribList, 0);
				} else if (result.count > 0) {
					ContribList list = context.getZhiyueModel()
							.getContribManagers().getContribList(curType);
					if (list != null) {
						setData(curType, list, -1);
					}
				} else {
					listView.setNoMoreData();
				}
			}
		}

		@Override
		public void onBeginLoadContrib() {
			// Puts both the list and the refresh view into their loading state when a load begins.
			listView.setLoadingData();
			refreshView.setRefreshing();
		}

	};
}
