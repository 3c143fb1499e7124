/*
 * Drives a paged, pull-to-refresh list of an article's comments and the title showing their total.
 * The constructor wires the adapter and its item dialog, then starts the first load. Each load
 * reports to a LoaderCallback, which replaces or appends the adapter data and then resets the
 * footer and title. Pull-to-refresh and load-more exclude each other: load-more unhooks the
 * refresh listener until its response arrives, and a refresh is dropped while more is loading. A
 * successful delete from the item dialog removes the comment locally and notifies the
 * DeleteCallback.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentDeleter;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentLoader;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ProductMessageListViewController {

	RefreshListener refreshListener;
	Activity activity;
	ZhiyueModel zhiyueModel;

	TextView titleHeader;
	LoadMoreListView messageListView;

	ArticleCommentLoader loader;

	ProductMessageListAdapter productMessageListAdapter;
	/**
	 * Last total passed to the loader callback, kept as the string it arrived as.
	 */
	String total;
	DeleteCallback deleteCallback;

	public ProductMessageListViewController(final Activity activity, final LayoutInflater inflater, TextView titleHeader, LoadMoreListView messageListView,
			String articleId, final ProductMessageItemClickDialog.OnReplyClickListener replyClickListener, DeleteCallback callback) {
		this.activity = activity;
		this.titleHeader = titleHeader;
		this.messageListView = messageListView;
		refreshListener = new RefreshListener();
		deleteCallback = callback;
		zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
		loader = new ArticleCommentLoader(zhiyueModel, articleId);

		ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) activity.getApplication()).createScopedImageFetcher();
		productMessageListAdapter = new ProductMessageListAdapter(activity, new ArrayList<ArticleComment>(0), imageFetcher, zhiyueModel);
		productMessageListAdapter.setItemClickListener(new ProductMessageListAdapter.ItemClickListener() {
			@Override
			public void onClick(View pos, final ArticleComment articleComment, int position) {
				// Tapping a row opens a dialog for that comment, and its delete result is handled
				// in the callback below.
				ProductMessageItemClickDialog.create(activity, articleComment, replyClickListener, inflater, new ArticleCommentDeleter.Callback() {
					@Override
					public void handle(Exception ex, ActionMessage result) {
						if (ex != null || result.getCode() != 0) {
							Notice.notice(activity, activity.getString(R.string.comment_delete_fail));
						} else {
							Notice.notice(activity, activity.getString(R.string.comment_delete_success));
							// On success the comment is removed from the adapter's own list, so no
							// reload is needed; deleteCallback is told only when one was given.
							productMessageListAdapter.getMessages().remove(articleComment);
							productMessageListAdapter.notifyDataSetChanged();
							if (deleteCallback != null) {
								deleteCallback.onCommentDeleted();
							}
						}
					}
				}).show();
			}
		});
		this.messageListView.setAdapter(productMessageListAdapter);
		this.messageListView.setOnRefreshListener(refreshListener);
		this.messageListView.setNoDataText("暂无留言");
		// The footer starts in the no-more state until the first response decides whether
		// load-more is offered.
		this.messageListView.setNoMoreData();
		loader.load(null, 0, null, 0, 3, new LoaderCallback(false));
	}

	public void refresh() {
		messageListView.setRefreshing();
	}

	/**
	 * The next-page cursor is the id of the last comment the adapter holds; an empty adapter list
	 * shows the no-data text instead.
	 */
	private void resetFooter(List<ArticleComment> data, boolean noMore) {
		if (data != null && data.size() > 0) {
			ArticleComment lastComment = data.get(data.size() - 1);
			final String next = lastComment.getId();
			if (noMore)
				messageListView.setNoMoreData();
			else
				messageListView.setMore(new LoadMoreListView.OnLoadMoreListener() {

					@Override
					public boolean onLoadMore() {
						if (!messageListView.isRefreshing()) {
							// The refresh listener is removed while more is loading;
							// LoaderCallback.handle restores it whatever the outcome.
							messageListView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
							loader.load(next, 0, null, 0, 3, new LoaderCallback(true));
							return true;
						}
						// Nothing is loaded while a refresh is in progress.
						return false;
					}
				});
		} else
			messageListView.setNoData();
	}

	private void resetTitleHeader(String total) {
		setTotal(total);
		// A blank or "0" total shows the plain title; any other total is added in parentheses, so
		// "12" gives 全部留言(12).
		if (StringUtils.isNotBlank(total) && !"0".equals(total))
			titleHeader.setText("全部留言(" + total + ")");
		else
			titleHeader.setText("全部留言");
	}

	public String getTotal() {
		return total;
	}

	public void setTotal(String total) {
		this.total = total;
	}

	public static interface DeleteCallback {
		void onCommentDeleted();
	}

	class LoaderCallback implements ArticleCommentLoader.Callback {

		boolean loadMore;

		LoaderCallback(boolean loadMore) {
			this.loadMore = loadMore;
		}

		@Override
		public void handle(List<ArticleComment> result, String total, boolean hasMore, Exception ex) {
			// The refresh state is ended and the listener restored before the result is checked,
			// so a failed load still re-enables pull-to-refresh.
			messageListView.onRefreshComplete();
			messageListView.setOnRefreshListener(refreshListener);
			if (ex == null && result != null) {
				if (loadMore) {
					productMessageListAdapter.appendData(result);
				} else {
					productMessageListAdapter.setData(result);
				}
				// noMore depends on this batch only: an empty batch ends paging, and any non-empty
				// batch keeps load-more open.
				resetFooter(productMessageListAdapter.getMessages(), result.size() == 0 ? true : false);
				resetTitleHeader(total);
			} else {
				Notice.notice(activity, "操作失败");
			}
		}

		@Override
		public void beginLoad() {
			messageListView.setLoadingMore();
		}
	}

	class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A refresh that starts during load-more is ended at once, so the two loads never
			// overlap.
			if (!messageListView.isLoadingMore()) {
				loader.load(null, 0, null, 0, 3, new LoaderCallback(false));
			} else {
				messageListView.onRefreshComplete();
			}
		}

	}
}
