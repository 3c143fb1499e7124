/*
 * Drives a coupon list with pull-to-refresh and load-more, shown inside a parent container of the
 * main frame. setData puts the list into the parent and fills the adapter. The
 * notifyDataSetChanged variants refresh or replace the adapter's data, and resetFooter picks the
 * footer state from the item count and the hasMore flag. The adapter can place a headline pager at
 * position 0, which shifts coupon rows down by one, and scrolling pauses or resumes that pager. A
 * refresh pulled during load-more ends at once, and load-more starts only when no head refresh,
 * list refresh or other load-more is running.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponClipMetas;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.coupon.CouponCustomerDetailCheckActivity;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 优惠券列表
 * 
 */
public class CouponListViewController {

	static final String TAG = "CouponListViewController";

	/**
	 * Red label color used in every rush state except END, which takes a resource color instead.
	 */
	static final int couponFreegain = Color.parseColor("#FF3A2F");

	final MainFrameContext context;

	final MainMeta metaData;

	final IMainFrameEvent frameEvent;

	final IMainFrameStatus frameStatus;

	final ViewGroup viewParent;

	final LoadMoreListView listView;

	final CouponAdapter listAdapter;

	CouponClipMetas itemMetas;

	/**
	 * Passed to CouponCustomerDetailCheckActivity.start on each item click, so the caller can
	 * match the result.
	 */
	int requestCode;

	public CouponListViewController(MainFrameContext context, MainMeta metaData,
			IMainFrameEvent frameEvent, IMainFrameStatus frameStatus,
			ViewGroup viewParent, int requestCode) {
		super();
		this.context = context;
		this.metaData = metaData;
		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;
		// Inflated with no parent; it is attached to viewParent only in setData.
		listView = (LoadMoreListView) context.getInflater().inflate(
				R.layout.main_list, null);
		// The adapter starts with no data: its constructor turns the null lists into empty ones,
		// so getCount is 0 until setData.
		listAdapter = new CouponAdapter((Activity) context.getContext(), null,
				null, null, false);
		this.requestCode = requestCode;
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {
				// Past position 1 the headline pager is paused, and scrolling back to position 0
				// or 1 resumes it; both calls do nothing while no pager exists.
				if (firstVisibleItem > 1) {
					listAdapter.pauseHeadLine();
				} else {
					listAdapter.resumeHeadLine();
				}
			}

		});
	}

	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();
	}

	public void setRefreshingView() {
		// Removes the refresh listener so this programmatic refresh does not call
		// frameEvent.refresh; onRefreshComplete and resetListData reinstall refreshListener.
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener) null);
		setRefreshing();
	}

	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public void setLoadingData() {
		listView.setLoadingData();
	}

	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		// Clears the frame's refreshing flag, ends the list's refresh state, then restores
		// refreshListener in case setRefreshingView removed it.
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull made while load-more is running is ended at once instead of starting a second
			// request; otherwise the frame refreshes with argument false.
			if (!listView.isLoadingMore())
				frameEvent.refresh(false);
			else
				onRefreshComplete();
		}
	};

	public void onLoadMoreComplete() {
		// Recomputes the footer from the adapter's current data and flag only; the adapter is not
		// notified.
		resetFooter(listAdapter.getData(), listAdapter.isHasMore());
	}

	public void notifyDataSetChanged() {
		resetFooter(listAdapter.getData(), listAdapter.isHasMore());
		listAdapter.notifyDataSetChanged();
	}

	public void notifyDataSetChanged(CouponClipMetas result,
			Map<String, OrderItemMeta> shopMap, boolean hasMore,
			boolean jumpTop) {
		Log.d(TAG, "notifyDataSetChanged(, , )");
		// result must be non-null, because resetListData calls result.getItems().
		resetListData(result, shopMap, hasMore);
		listAdapter.notifyDataSetChanged();
		// Jumps to the top only when the new result has items.
		if (jumpTop && result.size() > 0)
			listView.getRefreshableView().setSelection(0);
	}

	/**
	 * With bSilence the list stays attached and shows the no-data footer; without it everything is
	 * removed from viewParent, and the list shows again only after setData.
	 */
	public void clear(boolean bSilence) {
		// Pending image requests are cancelled, and image views in existing rows are recycled,
		// before the adapter data is emptied.
		context.getImageFetcher().cancelAll();
		ImageWorker.recycleImageViewChilds(listView);
		listAdapter.clear();
		if (bSilence) {
			resetFooter(new ArrayList<CouponItemMeta>(), false);
		} else {
			// 取消之前设置的绘图缓存
			viewParent.destroyDrawingCache();
			viewParent.removeAllViews();
		}
	}

	public void setData(CouponClipMetas result,
			Map<String, OrderItemMeta> shopMap, boolean hasMore) {
		Log.d(TAG, "setData()");
		resetListData(result, shopMap, hasMore);
		listView.setAdapter(listAdapter);

		// 取消之前设置的绘图缓存
		viewParent.destroyDrawingCache();
		// Detaching first means that, if listView is already in viewParent, the addView below does
		// not fail because the child already has a parent.
		viewParent.removeAllViews();

		viewParent.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);
	}

	public void pauseHeadLine() {
		if (listAdapter != null) {
			listAdapter.pauseHeadLine();
		}
	}

	public void resumeHeadLine() {
		if (listAdapter != null) {
			listAdapter.resumeHeadLine();
		}
	}

	/**
	 * Listener given to the headline pager: a page tap opens the article for that atom, and
	 * scroll-state changes are ignored.
	 */
	class MainListHeadLineListerner implements MainListHeadLine.Listerner {

		@Override
		public void onPageScrollStateChanged(int state, int currentPosition) {
		}

		@Override
		public void onPageClick(CardMetaAtom atom) {
			frameEvent.gotoArticle(atom);
		}

	}

	/**
	 * 获取优惠信息的信息
	 * */
	public CouponClipMetas getData() {
		// Still holds the last result after clear(), which empties only the adapter; null before
		// the first setData or notifyDataSetChanged.
		return itemMetas;
	}

	private void resetListData(CouponClipMetas result,
			Map<String, OrderItemMeta> shopMap, boolean hasMore) {
		this.itemMetas = result;
		listAdapter.setData(result.getItems(), result.getHeadlines(), shopMap,
				hasMore);
		// Reinstalled on every data load, which undoes a removal made by setRefreshingView.
		listView.setOnRefreshListener(refreshListener);
		resetFooter(result.getItems(), hasMore);
	}

	/**
	 * Example: null or 0 items gives setNoData; 5 items with hasMore false gives setNoMoreData; 5
	 * items with hasMore true installs the load-more listener.
	 */
	private void resetFooter(List<CouponItemMeta> result, boolean hasMore) {
		Log.d(TAG, "resetFooter");
		if (result != null) {
			if (result.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");
				listView.setNoData();
			} else if (!hasMore) {
				Log.d(TAG, "resetFooter setNoMoreData()");
				listView.setNoMoreData();
			} else {
				Log.d(TAG, "resetFooter setMore()");
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						// Returns true only when it asked the frame to load more; any refresh or
						// load-more already in progress makes it return false.
						if (!frameStatus.headRefreshing()
								&& !listView.isRefreshing()
								&& !listView.isLoadingMore()) {
							frameEvent.loadMore();
							return true;
						}
						return false;
					}
				});
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");
			listView.setNoData();
		}
	}

	/**
	 * Rows are coupon items, with an optional headline pager as row 0 when headlines exist.
	 */
	class CouponAdapter extends BaseAdapter {

		Activity activity;
		List<CouponItemMeta> data;
		List<HeadLine> headLines;
		Map<String, OrderItemMeta> shopMap;
		boolean hasMore;

		private static final int TYPE_ITEM = 0;
		private static final int TYPE_HEADLINE = 1;

		private MainListHeadLine headLineController;
		final MainListHeadLine.Listerner headlineListerner;

		CouponAdapter(Activity activity, List<CouponItemMeta> data,
				List<HeadLine> headLines, Map<String, OrderItemMeta> shopMap,
				boolean hasMore) {
			this.activity = activity;
			this.data = data;
			// A null list becomes empty, so getCount and getItem never see null.
			if (this.data == null)
				this.data = new ArrayList<CouponItemMeta>();
			this.headLines = headLines;
			// Turns null headlines into an empty list so hasHeadLine can call size().
			setHeadLines();
			this.shopMap = shopMap;
			this.hasMore = hasMore;
			headlineListerner = new MainListHeadLineListerner();
		}

		public void clear() {
			// Replaces both lists but leaves headLineController alone; the pager keeps its old
			// data but is not shown, because hasHeadLine is now false.
			data = new ArrayList<CouponItemMeta>();
			headLines = new ArrayList<HeadLine>();
			notifyDataSetChanged();
		}

		public List<CouponItemMeta> getData() {
			return data;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		public void setData(List<CouponItemMeta> data,
				List<HeadLine> headLines, Map<String, OrderItemMeta> shopMap,
				boolean hasMore) {
			this.data = data;
			if (this.data == null)
				this.data = new ArrayList<CouponItemMeta>();
			this.headLines = headLines;
			// New headlines are pushed into the pager only when the list is non-empty.
			setHeadLines();
			this.shopMap = shopMap;
			this.hasMore = hasMore;
			notifyDataSetChanged();
		}

		private void setHeadLines() {
			if (headLines == null)
				headLines = new ArrayList<HeadLine>();
			if (hasHeadLine())
				getHeadLineController().setData(headLines);
		}

		/**
		 * Created once, on first use, at screen width; height is width × 0.5625, e.g. 1080 px
		 * gives 607 px after the int cast drops the .5.
		 */
		private MainListHeadLine getHeadLineController() {
			if (headLineController == null) {
				headLineController = new MainListHeadLine(context.getContext(),
						context.getDisplayMetrics().widthPixels, 4000,
						context.getImageFetcher(), headlineListerner);
				headLineController
						.setPagerHeight((int) (context.getDisplayMetrics().widthPixels * 0.5625f));
				// Seeds the new pager with the current headlines; setHeadLines may then call
				// setData on it again.
				headLineController.setData(headLines);
			}
			return headLineController;
		}

		public void pauseHeadLine() {
			if (headLineController != null) {
				headLineController.onPause();
			}
		}

		public void resumeHeadLine() {
			if (headLineController != null) {
				headLineController.onResume();
			}
		}

		public boolean hasHeadLine() {
			return headLines.size() > 0;
		}

		@Override
		public int getCount() {
			// One extra row when headlines exist, e.g. 3 coupons and 2 headlines give 4 rows.
			return data.size() + (hasHeadLine() ? 1 : 0);
		}

		@Override
		public Object getItem(int i) {
			// Takes an index into data, not a list position; getView subtracts the headline slot
			// before setView calls this.
			return data.get(i);
		}

		@Override
		public long getItemId(int i) {
			return i;
		}

		@Override
		public int getItemViewType(int position) {
			// Only position 0, and only when headlines exist, is the pager row.
			return (position == 0 && hasHeadLine()) ? TYPE_HEADLINE : TYPE_ITEM;
		}

		@Override
		public View getView(int i, View view, ViewGroup viewGroup) {
			if (getItemViewType(i) == TYPE_HEADLINE) {
				view = getHeadLineController().getView();
				ImageWorker.hasRecycledImageViewChilds(view);
				return view;
			} else {
				// Maps list position to data index, e.g. position 1 with a headline becomes coupon
				// 0.
				if (hasHeadLine())
					i--;
				// A reused row has its image children recycled before rebinding; a null view or
				// the pager's own view is replaced by a freshly inflated coupon_clip_item.
				if (view != null
						&& view != getHeadLineController().getView()) {
					ImageWorker.recycleImageViewChilds(view);
				} else {
					view = activity.getLayoutInflater().inflate(
							R.layout.coupon_clip_item, null);
				}
				setView(i, view, viewGroup);
				return view;
			}
		}

		private void setView(int i, View view, ViewGroup viewGroup) {
			final CouponItemMeta couponItemMeta = (CouponItemMeta) getItem(i);
			if (null != couponItemMeta) {
				// Loads only the first image, at 150×150; the spinner stays visible until the load
				// callback hides it.
				if (null != couponItemMeta.getImages()
						&& couponItemMeta.getImages().size() > 0) {
					// 隐藏无图片和加载图片
					final View progressBar = view.findViewById(R.id.coupon_progress_bar);
					// Every branch sets each image-related view because rows are reused, so each
					// bind must overwrite what the previous item left.
					progressBar.setVisibility(View.VISIBLE);
					view.findViewById(R.id.images_coupon).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.image_coupon_loading)
							.setVisibility(View.GONE);
					view.findViewById(R.id.image_coupon_null).setVisibility(
							View.GONE);
					context.getImageFetcher().loadImage(
							couponItemMeta.getImages().get(0).getImageId(),
							150, 150,
							(ImageView) view.findViewById(R.id.images_coupon),
							new ImageWorker.ImageQuery.Callback(){
								@Override
								public void handle(ImageWorker.ImageQuery imageQuery,
										Bitmap bitmap) {
									//progress bar gone
									progressBar.setVisibility(View.GONE);
								}
							});
				} else {
					// 隐藏网络加载的图片 和 加载图片
					view.findViewById(R.id.image_coupon_null).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.coupon_progress_bar).setVisibility(View.GONE);
					view.findViewById(R.id.images_coupon).setVisibility(
							View.GONE);
				}

				// The shop name is set only when shopMap has an entry for the item id; otherwise
				// the label is left unchanged.
				if (shopMap != null) {
					OrderItemMeta shopItem = shopMap.get(couponItemMeta
							.getItemId());
					if (shopItem != null) {
						((TextView) view.findViewById(R.id.coupon_shop_name))
								.setText(shopItem.getTitle());
					}
				}

				((TextView) view.findViewById(R.id.text_coupon_introduce))
						.setText(couponItemMeta.getTitle());

				// The listener captures this bind's item and is replaced each time the row is
				// rebound.
				view.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						CouponCustomerDetailCheckActivity.start(activity,
								couponItemMeta, true, requestCode);
					}
				});

				// The rush state sets three badges and the label color: WAIT shows the rush badge,
				// BEGIN may show the in-progress badge, END shows the over badge with a resource
				// color, and INVALID hides all three; any other state leaves the row as it was.
				if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.WAIT) {
					view.findViewById(R.id.image_coupon_rush).setVisibility(
							View.VISIBLE);
					view.findViewById(R.id.image_coupon_ing).setVisibility(
							View.GONE);
					view.findViewById(R.id.image_coupon_over).setVisibility(
							View.GONE);
					((TextView) view.findViewById(R.id.coupon_freegain))
							.setTextColor(couponFreegain);
				} else if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.BEGIN) {
					view.findViewById(R.id.image_coupon_rush).setVisibility(
							View.GONE);
					// A clientEndTime of -1 hides the in-progress badge while the coupon is in
					// BEGIN.
					if (couponItemMeta.getClientEndTime() != -1) {
						view.findViewById(R.id.image_coupon_ing)
								.setVisibility(View.VISIBLE);
					} else {
						view.findViewById(R.id.image_coupon_ing)
								.setVisibility(View.GONE);
					}

					view.findViewById(R.id.image_coupon_over).setVisibility(
							View.GONE);
					((TextView) view.findViewById(R.id.coupon_freegain))
							.setTextColor(couponFreegain);
				} else if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.END) {
					view.findViewById(R.id.image_coupon_rush).setVisibility(
							View.GONE);
					view.findViewById(R.id.image_coupon_ing).setVisibility(
							View.GONE);
					view.findViewById(R.id.image_coupon_over).setVisibility(
							View.VISIBLE);
					((TextView) view.findViewById(R.id.coupon_freegain))
							.setTextColor(view.getResources().getColor(
									R.color.community_btn_text_color_normal));
				} else if (couponItemMeta.getCouponRushState() == CouponItemMeta.CouponRushStateType.INVALID) {
					view.findViewById(R.id.image_coupon_rush).setVisibility(
							View.GONE);
					view.findViewById(R.id.image_coupon_ing).setVisibility(
							View.GONE);
					view.findViewById(R.id.image_coupon_over).setVisibility(
							View.GONE);
					((TextView) view.findViewById(R.id.coupon_freegain))
							.setTextColor(couponFreegain);
				}
			}
		}
	}

}
