/*
 * Drives paged loading of a forum post's replies into a LoadMoreListView, through a
 * ForumPostAdapter it creates and installs. reload asks for the first page with no anchor and
 * replaces the adapter's list via newCb. startLoadMore asks for the page after the last loaded
 * reply's id and appends it via moreCb. After each response setHasMore records whether more
 * remains and rebuilds the footer, which either arms the load-more listener or shows the empty or
 * end-of-list text. The author, sort and entity-type filters from the latest reload are reused by
 * every later page request.
 */
package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Activity;
import android.view.View;
import android.widget.AbsListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.exception.NetworkUnusableException;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewV2Controller;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpException;

public class ForumPostController {

	final Activity activity;

	final LoadMoreListView listView;
	ForumPostAdapter adapter;

	final AudioPlayMap players;

	final ArticleCommentLoader loader;

	/**
	 * Filters stored by the latest reload and reused for each following page.
	 */
	int sort;
	String author;
	int entityType;
	View headerViewItem;
	CommentInputViewV2Controller commentInputViewController;
	/**
	 * Tells the footer whether to offer another page; onLoadMoreFinish reads it.
	 */
	boolean hasMore;
	String noneCommentText;
	String noMoreCommentText;

	public ForumPostController(Activity act, LoadMoreListView listView, View headerViewItem,
			CommentInputViewV2Controller commentInputViewController, String articleId, UserInfo owner,
			ForumPostItemMoreDialog.OnReplyClickListener replyClickListener,
			ForumPostItemMoreDialog.OnDeletedCommentCallback deletedCommentCallback,
			AudioPlayMap players, int sort, int entityType, String noneCommentText, String noMoreCommentText) {
		super();

		this.activity = act;

		this.listView = listView;

		ZhiyueApplication application = (ZhiyueApplication) act.getApplicationContext();
		ZhiyueModel zhiyueModel = application.getZhiyueModel();

		this.headerViewItem = headerViewItem;
		this.commentInputViewController = commentInputViewController;

		this.players = players;
		this.loader = new ArticleCommentLoader(zhiyueModel, articleId);
		// The adapter starts with a modifiable empty list, since appendData and addNewComment
		// change it in place.
		this.adapter = new ForumPostAdapter(act, headerViewItem, commentInputViewController, owner, this.players,
				new ArrayList<ArticleComment>(), replyClickListener, deletedCommentCallback);
		this.listView.setAdapter(adapter);
		this.hasMore = false;
		this.noneCommentText = noneCommentText;
		this.noMoreCommentText = noMoreCommentText;

		this.listView.setPullToRefreshEnabled(false);
		this.listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {
			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
			}

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}
		});

		// hasMore is still false here, so the footer first shows the no-more state with an empty
		// hint until the first page answers.
		onLoadMoreFinish("");

		// The first load is unfiltered by author and starts at position 0; sort and entityType are
		// stored only once reload runs.
		reload(null, sort, entityType, 0);
	}

	public void reload(String author, int sort, int entityType, int selection) {
		this.author = author;
		this.sort = sort;
		this.entityType = entityType;

		// A null anchor asks for the first page, and newCb replaces the list with it. The
		// selection is set at once, before the response arrives.
		loader.load(null, 0, this.author, this.sort, this.entityType, newCb);
		this.listView.setSelection(selection);
	}

	private void destoryLoading() {
		// Ends the refresh state only if one is active; pull-to-refresh is turned off in the
		// constructor.
		if (this.listView.isRefreshing()) {
			this.listView.onRefreshComplete();
		}
	}

	private void resetFooter(boolean hasMore, String hint) {
		if (!hasMore) {
			listView.setNoMoreText(hint);
			listView.setNoMoreData();
		} else {
			// The armed listener starts a page only when neither a page load nor a refresh is
			// running, and returns false otherwise.
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					if (!listView.isLoadingMore() && !listView.isRefreshing()) {
						startLoadMore(loader);
						return true;
					}
					return false;
				}
			});
		}
	}

	ArticleCommentLoader.Callback newCb = new ArticleCommentLoader.Callback() {
		@Override
		public void handle(List<ArticleComment> comments, String nextAnchor, boolean hasNext, Exception error) {
			if (error != null) {
				Notice.noticeException(activity, error);
				// Only network or HTTP failures set the footer to offer another try; other errors
				// leave hasMore and the footer as they were.
				if (error instanceof NetworkUnusableException || error instanceof HttpException) {
					setHasMore(true);
				}
			} else if (comments == null || comments.size() == 0) {
				// An empty first page swaps in a new empty list, so replies from an earlier filter
				// are cleared.
				adapter.setData(new ArrayList<ArticleComment>());
				setHasMore(false);
			} else {
				adapter.setData(comments);
				setHasMore(hasNext);
			}
			destoryLoading();
		}

		@Override
		public void beginLoad() {
			listView.setLoadingMore();
		}
	};

	ArticleCommentLoader.Callback moreCb = new ArticleCommentLoader.Callback() {
		@Override
		public void handle(List<ArticleComment> comments, String nextAnchor, boolean hasNext, Exception error) {
			if (error != null) {
				Notice.noticeException(activity, error);
				if (error instanceof NetworkUnusableException || error instanceof HttpException) {
					setHasMore(true);
				}
			} else if (comments == null || comments.size() == 0) {
				// An empty following page ends paging and keeps the replies already loaded.
				setHasMore(false);
			} else {
				adapter.appendData(comments);
				setHasMore(hasNext);
			}
			destoryLoading();
		}

		@Override
		public void beginLoad() {
			listView.setLoadingMore();
		}
	};

	public void setHasMore(boolean hasNext) {
		this.hasMore = hasNext;
		String hint = "";
		if (!hasNext) {
			// With nothing loaded the footer shows noneCommentText, otherwise noMoreCommentText;
			// while more remains the hint stays empty.
			if (adapter == null || adapter.getComments() == null || adapter.getComments().size() <= 0) {
				hint = this.noneCommentText;
			} else {
				hint = this.noMoreCommentText;
			}
		}
		onLoadMoreFinish(hint);

	}

	public void refresh() {
		// Fetches the page after the last loaded reply instead of reloading from the start.
		startLoadMore(this.loader);
	}

	public List<ArticleComment> getComments() {
		return adapter.getComments();
	}

	public void addNewComment(ArticleComment comment) {
		// Inserts at the top; the paging anchor comes from the last element, so it is unaffected
		// unless the list was empty.
		adapter.getComments().add(0, comment);
		adapter.notifyDataSetChanged();
	}

	void onLoadMoreFinish(String hint) {
		resetFooter(hasMore, hint);
	}

	public void startLoadMore(ArticleCommentLoader loader) {
		String anchor = null;
		List<ArticleComment> comments = adapter.getComments();
		// With no replies loaded the anchor stays null, so the request fetches the first page, but
		// moreCb appends it.
		if (comments != null && comments.size() > 0)
			anchor = comments.get(comments.size() - 1).getId();
		loader.load(anchor, 0, this.author, this.sort, this.entityType, moreCb);
	}

}
