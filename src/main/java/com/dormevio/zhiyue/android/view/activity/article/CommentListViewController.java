/*
 * Drives a paged, pull-to-refresh comment list for one article. ArticleCommentLoader fetches the
 * pages, and LoaderCallback either replaces the adapter's list (refresh) or appends to it (load
 * more). resetFooter then sets the footer and, when more may exist, installs a load-more listener
 * keyed on the last comment's id. Refreshes are started through commentListView.setRefreshing,
 * which leads to RefreshListener, and the current filter is sent with each request. Refresh and
 * load-more are kept apart: load-more detaches the refresh listener until its callback reattaches
 * it, and a refresh that arrives during a load-more is ended at once.
 */
package com.dormevio.zhiyue.android.view.activity.article;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentItemClickDialog;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class CommentListViewController {

	public interface Callback {
		void onCommentDeleted();
	}

	/**
	 * One instance is made per request; loadMore decides between appending and replacing.
	 */
	class LoaderCallback implements ArticleCommentLoader.Callback {
		final boolean loadMore;

		public LoaderCallback(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		public void handle(List<ArticleComment> t, String total, boolean more, Exception e) {
			// The indicators are cleared and the refresh listener reattached before the result is
			// checked, so a failed load-more still re-enables pull-to-refresh.
			refreshView.setNotRefreshing();
			commentListView.onRefreshComplete();
			commentListView.setOnRefreshListener(refreshListener);
			if (e != null || t == null)
				Notice.notice(context, R.string.action_fail);
			else {
				if (loadMore) {
					commentListAdapter.appendComment(t);
				} else {
					commentListAdapter.setComments(t);
				}
				// An empty page means no more data. For example, a load-more that returns 0 items
				// leaves the footer at no-more, while a first page of 20 items installs a new
				// load-more listener.
				resetFooter(commentListAdapter.getComments(), t.size() == 0);

			}
		}

		@Override
		public void beginLoad() {
			refreshView.setRefreshing();
		}
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A load-more is in flight. Ending the refresh right away avoids a second request
			// whose result would replace the list while a page is being appended.
			if (commentListView.isLoadingMore()) {
				commentListView.onRefreshComplete();
				return;
			}

			// Reloads from the start: the cursor argument is null, whereas load-more passes the
			// last comment's id.
			loader.load(null, filter, null, 0, 1, new LoaderCallback(false));
		}
	}

	final RefreshListener refreshListener = new RefreshListener();

	final Context context;
	final LoadMoreListView commentListView;
	final RefreshView refreshView;
	final CommentListAdapter commentListAdapter;
	final ArticleCommentLoader loader;
	final AudioPlayMap players;
	Callback callback;

	int filter;

	public CommentListViewController(final Context context, final LayoutInflater inflater,
			final LoadMoreListView commentListView, final RefreshView refreshView, String articleId,
			final CommentItemClickDialog.OnReplyClickListener onReplyClickListener, final Callback callback) {
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		final ZhiyueModel zhiyueModel = application.getZhiyueModel();
		final ZhiyueScopedImageFetcher imageFetcher = application.createScopedImageFetcher();

		this.context = context;
		this.commentListView = commentListView;
		this.refreshView = refreshView;

		this.loader = new ArticleCommentLoader(zhiyueModel, articleId);
		this.players = new AudioPlayMap();
		this.filter = 0;
		this.callback = callback;

		commentListAdapter = new CommentListAdapter(context, inflater, zhiyueModel, new ArrayList<ArticleComment>(0),
				imageFetcher, players);
		commentListAdapter.setOnItemClickListener(new CommentListAdapter.ItemClickListener() {
			@Override
			public void onClick(View v, final ArticleComment articleComment, int position) {

				CommentItemClickDialog.create(context, articleComment, onReplyClickListener, inflater,
						new ArticleCommentDeleter.Callback() {
							@Override
							public void handle(Exception e, ActionMessage message) {
								// Only a null exception with code 0 counts as success. The comment
								// is then removed from the adapter's own list by equality, and the
								// list is redrawn before the owner is told.
								if (e == null && message.getCode() == 0) {
									Notice.notice(context, context.getString(R.string.comment_delete_success));
									commentListAdapter.getComments().remove(articleComment);
									commentListAdapter.notifyDataSetChanged();
									if (callback != null) {
										callback.onCommentDeleted();
									}
								} else {
									Notice.notice(context, context.getString(R.string.comment_delete_fail));
								}

							}
						}).show();
			}
		});

		commentListView.setAdapter(commentListAdapter);
		commentListView.setOnRefreshListener(refreshListener);
		commentListView.setNoDataText(context.getString(R.string.no_comment_message));
		// The footer shows no-more until the first page arrives and resetFooter replaces it.
		commentListView.setNoMoreData();
		loader.load(null, filter, null, 0, 1, new LoaderCallback(false));

		refreshView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				refreshView.setRefreshing();
				commentListView.setRefreshing();
			}
		});
	}

	public void refresh() {
		refreshView.setRefreshing();
		commentListView.setRefreshing();
	}

	public void recycle() {
		players.recycle();
	}

	/**
	 * Choosing the current filter again does nothing. A new filter is stored before the refresh
	 * starts, so the reload sends it.
	 */
	public void switch2filter(int _filter) {
		if (filter != _filter) {

			filter = _filter;
			refreshView.setRefreshing();
			commentListView.setRefreshing();
		}
	}

	private void resetFooter(List<ArticleComment> comments, boolean noMoreData) {
		if (comments != null) {
			if (comments.size() == 0) {
				commentListView.setNoData();
			} else {
				ArticleComment lastComment = comments.get(comments.size() - 1);
				// The cursor for the next page is the last loaded comment's id, captured when the
				// footer is built.
				final String next = lastComment.getId();

				if (noMoreData) {
					commentListView.setNoMoreData();
				} else {
					commentListView.setMore(new LoadMoreListView.OnLoadMoreListener() {
						@Override
						public boolean onLoadMore() {
							// Returning false while a refresh runs declines the load-more.
							// Otherwise the refresh listener is removed, so pull-to-refresh cannot
							// start until LoaderCallback.handle restores it.
							if (!commentListView.isRefreshing()) {
								commentListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
								loader.load(next, filter, null, 0, 1, new LoaderCallback(true));

								return true;
							} else {
								return false;
							}
						}
					});
				}
			}
		} else {
			commentListView.setNoData();
		}
	}

	public List<ArticleComment> getComments() {
		return commentListAdapter.getComments();
	}
}
