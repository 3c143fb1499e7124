/*
 * Shows a paged, pull-to-refresh list of reviews for the one product whose id arrives in the
 * launching intent. onCreate reads that id, attaches a ReviewsAdapter to the LoadMoreListView and
 * requests the first page. Every request reports back through a new GetReviewsCallback, which
 * replaces the adapter's rows, keeps the result in lastResult and rebuilds the footer through
 * resetFooter. Load-more requests hand lastResult to OrderAsyncTask.getReviews, while
 * pull-to-refresh passes null again. The list view's loading-more and refreshing flags stop the
 * two kinds of request from running together.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;

public class ProductCommentListActivity extends FrameActivity {

	/**
	 * Intent extra key; start writes the product id under it and onCreate reads it back.
	 */
	static final String ProductId = "ProductId";

	/**
	 * Launches for a result, so the caller gets onActivityResult with requestCode when this screen
	 * closes.
	 */
	public static void start(Activity context, String productId, int requestCode) {
		Intent intent = new Intent(context, ProductCommentListActivity.class);
		intent.putExtra(ProductId, productId);
		context.startActivityForResult(intent, requestCode);
	}

	LoadMoreListView listView;
	ReviewsAdapter adapter;
	/**
	 * Most recent successful result, null until the first callback; each load-more request passes
	 * it to getReviews.
	 */
	ProductReviewMetas lastResult = null;
	/**
	 * The adapter is built from this field; getCount reports 0 while the adapter's list is null.
	 */
	List<ProductReviewMeta> reviewList;
	String productId;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_comment_list);
		super.initSlidingMenu(true);
		((TextView) findViewById(R.id.header_title)).setText(R.string.product_comment_title);
		this.productId = getIntent().getStringExtra(ProductId);
		// A blank id returns before listView and adapter are set up, so nothing is fetched and the
		// list stays empty.
		if (StringUtils.isBlank(this.productId))
			return;
		// One fetcher is created here and shared by every row the adapter binds.
		final ZhiyueScopedImageFetcher imageFetcher = ((ZhiyueApplication) getActivity().getApplication()).createScopedImageFetcher();
		listView = (LoadMoreListView) findViewById(R.id.review_list);
		adapter = new ReviewsAdapter(reviewList, imageFetcher);
		OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		// The first page passes null as the previous result, the same call reloadOrders makes on
		// pull-to-refresh.
		asyncTask.getReviews(productId, true, null, true, new GetReviewsCallback());
		listView.setAdapter(adapter);
		listView.setOnRefreshListener(new RefreshListener());
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases bitmaps still held by the list's row image views.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.review_list));
	}

	/**
	 * Without more data the footer shows its end state; otherwise it gets a listener that fetches
	 * the next page when the user reaches the end.
	 */
	private void resetFooter(boolean haveMoreDate) {
		if (!haveMoreDate) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				@Override
				public boolean onLoadMore() {
					boolean ret = true;
					// Returning false refuses the load while another load-more or a
					// pull-to-refresh is still running.
					if (isDataLoading() || isRefreshing()) {
						ret = false;
					} else {
						OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
						asyncTask.getReviews(productId, false, lastResult, true, new GetReviewsCallback());
					}
					return ret;
				}
			});
		}
	}

	/**
	 * Shared by first load, refresh and load-more; onBegin shows the header spinner and puts the
	 * list into its loading state.
	 */
	class GetReviewsCallback implements OrderAsyncTask.ProductReviewListCallback {
		ArrayList<ProductReviewMeta> emptyListForShow;

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			listView.setLoadingData();
		}

		@Override
		public void handle(Exception e, ProductReviewMetas result, int newCount, boolean hasMore) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (e != null) {
				Notice.noticeException(getActivity(), e);
			} else {
				// setList copies the non-null items into a new list, so the rows show only this
				// result's items.
				adapter.setList(result.getItems(), hasMore);
				lastResult = result;
				resetFooter(hasMore);
				// An empty result resets the adapter with emptyListForShow and hasMore false;
				// addListData skips a null or empty list, so no rows remain.
				if (lastResult == null || lastResult.size() == 0) {
					adapter.setList(emptyListForShow, false);
				}
			}
			// Runs after errors too, so a pull-to-refresh animation is always ended once the
			// request returns.
			destoryLoading();
		}
	}

	class ReviewsAdapter extends BaseAdapter {

		private List<ProductReviewMeta> list;
		boolean hasMore;
		final ZhiyueScopedImageFetcher imageFetcher;

		public ReviewsAdapter(List<ProductReviewMeta> list, ZhiyueScopedImageFetcher ImageFetcher) {
			super();
			this.list = list;
			this.imageFetcher = ImageFetcher;
		}

		public void resetData(List<ProductReviewMeta> list) {
			this.list = list;
			notifyDataSetChanged();
		}

		public void appendData(List<ProductReviewMeta> list) {
			if (list != null) {
				this.list.addAll(list);
				notifyDataSetChanged();
			}
		}

		public void setList(List<ProductReviewMeta> list, boolean hasMore) {
			// A fresh ArrayList on every call means the adapter owns its list and appendData never
			// adds to the caller's list.
			this.list = new ArrayList<ProductReviewMeta>();
			addListData(list);
			this.hasMore = hasMore;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return list == null ? 0 : list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Frees bitmaps of a recycled row before it is rebound to another review.
			ImageWorker.recycleImageViewChilds(convertView);
			// Views without a tag are not rows made by createView, so they are inflated anew.
			if ((convertView == null) || (convertView.getTag() == null)) {
				convertView = createView();
			}
			ProductCommentViewHolder viewHolder = (ProductCommentViewHolder) convertView.getTag();
			viewHolder.setItemView(list.get(position), imageFetcher, ProductCommentListActivity.this);
			return convertView;
		}

		private View createView() {
			View convertView = View.inflate(ProductCommentListActivity.this, R.layout.product_comment_list_item, null);
			ProductCommentViewHolder viewHolder = new ProductCommentViewHolder(convertView, getActivity());
			// The view holder is stored as the tag, so getView can reuse the row's child views
			// without looking them up again.
			convertView.setTag(viewHolder);
			return convertView;
		}

		private void addListData(List<ProductReviewMeta> list) {
			if (list == null || list.size() == 0) {
				return;
			}
			for (ProductReviewMeta itemMeta : list) {
				if (itemMeta == null) {
					continue;
				}
				this.list.add(itemMeta);
			}
		}
	}

	/**
	 * During load-more a refresh request only ends the refresh animation; otherwise the footer is
	 * set to no more data until the reload's callback calls resetFooter.
	 */
	private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!isDataLoading()) {
				listView.setNoMoreData();
				reloadOrders();
			} else {
				cancelRefresh();
			}
		}
	}

	private boolean isDataLoading() {
		return listView.isLoadingMore();
	}

	private void cancelRefresh() {
		destoryLoading();
	}

	private void destoryLoading() {
		if (isRefreshing()) {
			listView.onRefreshComplete();
		}
	}

	private boolean isRefreshing() {
		return listView.isRefreshing();
	}

	private void reloadOrders() {
		OrderAsyncTask asyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel());
		asyncTask.getReviews(productId, true, null, true, new GetReviewsCallback());
	}

}
