/*
 * Shows a pull-to-refresh, load-more list of products, with an optional banner row on top and a
 * sort/area bar in a separate layout. The owner fills the list through setData or
 * notifyDataSetChanged, and both pass through resetListData. That method stores the result, hands
 * items and headlines to ProductAdapter, reattaches refreshListener and sets the footer state
 * through resetFooter. Pulls and load-more requests are forwarded to IMainFrameEvent, but only
 * while no other refresh or load is running. ListViewOrderController supplies the current order
 * type and location string, which decide the empty-list text and whether distances are shown.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductClipMetas;
import com.dormevio.zhiyue.android.utils.LayoutParams;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameEvent;
import com.dormevio.zhiyue.android.view.activity.main.IMainFrameStatus;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;
import com.dormevio.zhiyue.android.view.activity.main.MainMeta;
import com.dormevio.zhiyue.android.view.activity.order.OrderProductDetailInfoActivity;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.MainListHeadLine;
import com.dormevio.zhiyue.android.view.widget.NoticeView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 产品，帮帮，限时抢购的Controller，同普通列表差别，增加了下面的控件用于选择排序/区域。
 * 
 */
public class ProductListViewController {

	static final String TAG = "ProductListViewController";

	/** 是否显示团购状态分组提示（新服务除外） */
	boolean isGroup;

	/** 主框架上下文对象 */
	final MainFrameContext context;

	/** 主框架展示的基本数据 */
	final MainMeta metaData;

	/** 主框架事件接口 */
	final IMainFrameEvent frameEvent;

	/** 主框架状态接口 */
	final IMainFrameStatus frameStatus;

	/** 上级View */
	final ViewGroup viewParent;

	/** 主页列表的总布局 */
	final ViewGroup mainListRoot;

	/** 主页产品列表的总布局 */
	final ViewGroup productOrderRoot;

	/** 主页控件 */
	final LoadMoreListView listView;

	/** 适配器 */
	final ProductAdapter listAdapter;

	/**
	 * Owns the sort/area bar inside productOrderRoot and is the only source for getOrderType and
	 * getLbs.
	 */
	ListViewOrderController listViewOrderController;

	/**
	 * While a load-more is running, a pull does not start a refresh and only closes itself, so
	 * both requests never run at once.
	 */
	PullToRefreshBase.OnRefreshListener<ListView> refreshListener = new PullToRefreshBase.OnRefreshListener<ListView>() {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			if (!listView.isLoadingMore()) {
				frameEvent.refresh(false);
			} else {
				onRefreshComplete();
			}
		}
	};

	/**
	 * Last result passed to setData or notifyDataSetChanged(result, ...), returned by getData; it
	 * is null until one of them runs.
	 */
	ProductClipMetas itemMetas;

	/**
	 *构造主程序列表
	 * 
	 * @param context
	 *            主框架上下文对象
	 */
	public ProductListViewController(MainFrameContext context, MainMeta metaData, IMainFrameEvent frameEvent,
			IMainFrameStatus frameStatus, ViewGroup viewParent, boolean isGroup,
			ListViewOrderController.OrderChangeHandler handler) {

		// The list view is inflated detached here and is placed into mainListRoot only by setData.
		this.context = context;
		this.metaData = metaData;

		this.frameEvent = frameEvent;
		this.frameStatus = frameStatus;
		this.viewParent = viewParent;
		this.isGroup = isGroup;
		mainListRoot = (ViewGroup) viewParent.findViewById(R.id.lay_main_list);
		productOrderRoot = (ViewGroup) viewParent.findViewById(R.id.lay_product_order);

		// 控件初始
		listView = (LoadMoreListView) context.getInflater().inflate(R.layout.main_list, null);
		// The nulls become empty lists in the adapter, so getCount is 0 until setData supplies
		// items.
		listAdapter = new ProductAdapter((Activity) context.getContext(), null, null, null, false);

		// 加载排序拖动条
		listViewOrderController = new ListViewOrderController(context, handler, productOrderRoot);

		// 设置标题滚动事件
		listView.setOnScrollListener(new LoadMoreListView.ScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// The banner is the first row, so it is paused once the first visible row is the
				// third or later (firstVisibleItem 2+) and resumed while row 0 or 1 is on top.
				if (firstVisibleItem > 1) {
					listAdapter.pauseHeadLine();
				} else {
					listAdapter.resumeHeadLine();
				}
			}
		});
	}

	/**
	 * 设置刷新状态
	 */
	public void setRefreshing() {
		Log.d(TAG, "setRefreshing");
		listView.setRefreshing();
	}

	/**
	 * 刷新的时候同时显示刷新图标
	 */
	public void setRefreshingView() {
		// 先移除刷新监听，再进入刷新状态
		listView.setOnRefreshListener((PullToRefreshBase.OnRefreshListener<ListView>) null);
		// The listener is removed first so that entering the refreshing state cannot call
		// frameEvent.refresh again; onRefreshComplete and resetListData attach refreshListener
		// again.
		setRefreshing();
	}

	/**
	 * 是否正在加载列表
	 * 
	 * @return
	 */
	public boolean isLoadingMore() {
		return listView.isLoadingMore();
	}

	public void setLoadingData() {
		listView.setLoadingData();
	}

	/**
	 * onRefresh是否已经完成
	 * 
	 * @return
	 */
	public boolean isRefreshing() {
		return listView.isRefreshing();
	}

	/**
	 * 清空刷新标志
	 */
	public void onRefreshComplete() {
		Log.d(TAG, "onRefreshComplete");
		// Clears the frame's flag before ending the list animation, so load-more checks that read
		// frameStatus.headRefreshing see the refresh as finished.
		frameStatus.setRefreshing(false);
		listView.onRefreshComplete();
		listView.setOnRefreshListener(refreshListener);
	}

	/**
	 * 所有数据加载全完成
	 */
	public void onLoadMoreComplete() {
		// Recomputes the footer from the adapter's current items and hasMore flag without changing
		// the data.
		resetFooter(listAdapter.getData(), listAdapter.isHasMore());
	}

	/**
	 * 更新列表数据
	 */
	public void notifyDataSetChanged() {
		resetFooter(listAdapter.getData(), listAdapter.isHasMore());
		listAdapter.notifyDataSetChanged();
	}

	/**
	 * 更新列表数据
	 * 
	 * @param result
	 */
	public void notifyDataSetChanged(ProductClipMetas result, boolean hasMore, boolean goTop) {
		Log.d(TAG, "notifyDataSetChanged(, , )");
		resetListData(result, hasMore);
		listAdapter.notifyDataSetChanged();
		// Jumps to the top only when asked and when there is at least one item; result must not be
		// null because resetListData already read it.
		if (goTop && result.size() > 0) {
			listView.getRefreshableView().setSelection(0);
		}
	}

	/**
	 * 清除数据，但有两个状态要保持<br>
	 * 1、正在刷新的状态(isLoadingMore true)<br>
	 * 2、是否还有更多(hasMore 若为 true 显示 “加载更多”，false显示”没有更多“)
	 * 
	 * @param sameShowType
	 *            是否是相同的显示模式（文章/图片/团购），若是那清除数据，但列表项不重新绘制
	 */
	public void clear(boolean sameShowType) {

		// 停止加载图片，清除数据
		context.getImageFetcher().cancelAll();
		// Pending image loads are cancelled before bitmaps in the visible rows are recycled, so a
		// late load does not fill a recycled view.
		ImageWorker.recycleImageViewChilds(listView);
		listAdapter.clear();

		// With the same display mode the list view stays attached and the footer is reset with an
		// empty list, which takes resetFooter's no-data path; otherwise every child of
		// mainListRoot is removed and setData must run again to show the list.
		if (sameShowType) {
			// 如果显示模式相同，则界面不变，只更新数据
			// 需要做的只是重置数据，其它不改变
			resetFooter(new ArrayList<OrderProductMeta>(), false);
		} else {
			// 释放所有界面元素
			mainListRoot.destroyDrawingCache();
			mainListRoot.removeAllViews();
		}
	}

	/**
	 * 把数据绑定到列表
	 * 
	 * @param result
	 */
	public void setData(ProductClipMetas result, boolean hasMore) {

		Log.d(TAG, "setData()");

		// Data goes to the adapter before setAdapter, so the first layout already sees the new
		// items and footer state.
		resetListData(result, hasMore);

		listView.setAdapter(listAdapter);
		// 列表本身
		mainListRoot.destroyDrawingCache();
		mainListRoot.removeAllViews();

		// Existing children are removed first so that the list view is never added twice to
		// mainListRoot.
		mainListRoot.addView(listView, LayoutParams.MATCH_PARENT_LAYOUT_PARAMS);

	}

	/**
	 * 暂停Headline
	 */
	public void pauseHeadLine() {
		if (listAdapter != null) {
			listAdapter.pauseHeadLine();
		}
	}

	/**
	 * 恢复Headline
	 */
	public void resumeHeadLine() {
		if (listAdapter != null) {
			listAdapter.resumeHeadLine();
		}
	}

	/**
	 * @return 当前列表数据
	 */
	public ProductClipMetas getData() {
		return itemMetas;
	}

	private void resetListData(ProductClipMetas result, boolean hasMore) {

		itemMetas = result;
		// result must not be null; its items and prebuilt headlines both go to the adapter, which
		// replaces null lists with empty ones.
		listAdapter.setData(result.getItems(), result.getHeadlineBuilded(), hasMore);

		// 重置刷新头
		listView.setOnRefreshListener(refreshListener);

		// 重设底部是否有更多
		resetFooter(result.getItems(), hasMore);

	}

	/**
	 * Chooses one of four footer states: null list gives no-data, an empty list gives no-data with
	 * an optional message, a non-empty list without more pages gives no-more, and anything else
	 * arms load-more.
	 */
	private void resetFooter(List<OrderProductMeta> result, boolean hasMore) {
		Log.d(TAG, "resetFooter");
		if (result != null) {
			if (result.size() == 0) {
				Log.d(TAG, "resetFooter setNoData() 0");

				// With order type "3" and a blank location string the empty list shows the
				// location-unavailable text; in every other case the text is cleared so an earlier
				// message does not stay.
				if (getOrderType() == "3" && StringUtils.isBlank(getLbs())) {
					listView.setNoDataText(context.context.getString(R.string.product_clip_location_unusable));
				} else {
					listView.setNoDataText("");
				}

				listView.setNoData();
			} else if (!hasMore) {
				Log.d(TAG, "resetFooter setNoMoreData()");
				listView.setNoMoreData();
			} else {
				Log.d(TAG, "resetFooter setMore()");
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						// A load-more starts only when the frame is not head-refreshing and the
						// list is neither refreshing nor loading; returning false tells the list
						// that nothing was started.
						if (!frameStatus.headRefreshing() && !listView.isRefreshing() && !listView.isLoadingMore()) {
							frameEvent.loadMore();
							return true;
						} else {
							return false;
						}
					}

				});
			}
		} else {
			Log.d(TAG, "resetFooter setNoData() 1");
			listView.setNoData();
		}
	}

	/**
	 * 获取当前选中的排序类型
	 * 
	 * @return
	 */
	public String getOrderType() {
		return listViewOrderController.getOrderType();
	}

	/**
	 * 获取当前设置的Lbs
	 * 
	 * @return
	 */
	public String getLbs() {
		return listViewOrderController.getLbs();
	}

	/**
	 * Only the order bar is released here; the list, adapter and image loads are left to clear.
	 */
	public void onDestory() {
		listViewOrderController.onDestory();
	}

	/**
	 * 列表数据适配器
	 */
	class ProductAdapter extends BaseAdapter {

		/**
		 * TYPE_HEADLINE marks row 0 when headlines exist; every other row is TYPE_ITEM.
		 */
		private static final int TYPE_HEADLINE = 1;
		private static final int TYPE_ITEM = 0;
		private static final int TYPE_ORDER = 2;

		/** 列表项 */
		List<OrderProductMeta> data;

		/** 列表项 */
		List<HeadLine> headLines;

		/** 是否有下一页 */
		boolean hasMore;

		/**
		 * Created lazily by getHeadLineController and shared by every banner row; pause and resume
		 * do nothing until it exists.
		 */
		private MainListHeadLine headLineController;
		/**
		 * Single notice view that holds the banner; getView returns this same instance for every
		 * headline row.
		 */
		NoticeView noticeView;

		final MainListHeadLine.Listerner headlineListerner;

		Activity activity;

		/**
		 * 构造器，初始化Head的listerner
		 */
		ProductAdapter(Activity activity, List<OrderProductMeta> data, List<HeadLine> headLines,
				Map<String, OrderItemMeta> shopMap, boolean hasMore) {

			this.activity = activity;
			this.data = data;
			// Keeps data non-null, so getCount and getData never see null.
			if (this.data == null) {
				this.data = new ArrayList<OrderProductMeta>();
			}
			this.headLines = headLines;
			// hasMore is assigned after setHeadLines, so the banner setup does not depend on it.
			setHeadLines();
			this.hasMore = hasMore;
			headlineListerner = new MainListHeadLineListerner();

		}

		/**
		 * 清空数据
		 */
		public void clear() {
			// Both lists are replaced instead of set to null, so getCount and hasHeadLine still
			// work after clearing.
			data = new ArrayList<OrderProductMeta>();
			headLines = new ArrayList<HeadLine>();
			notifyDataSetChanged();
		}

		/**
		 * 获取数据
		 * 
		 * @return
		 */
		public List<OrderProductMeta> getData() {
			return data;
		}

		public boolean isHasMore() {
			return hasMore;
		}

		/**
		 * 设置适配器数据
		 * 
		 * @param data
		 */
		public void setData(List<OrderProductMeta> data, List<HeadLine> headLines, boolean hasMore) {
			this.data = data;
			if (this.data == null) {
				this.data = new ArrayList<OrderProductMeta>();
			}
			this.headLines = headLines;
			setHeadLines();
			this.hasMore = hasMore;
			notifyDataSetChanged();
		}

		/**
		 * 设置标题
		 */
		private void setHeadLines() {
			// Keeps headLines non-null so hasHeadLine can call size() safely.
			if (headLines == null) {
				headLines = new ArrayList<HeadLine>();
			}

			// The banner controller is created or updated only when there is at least one
			// headline.
			if (hasHeadLine()) {
				getHeadLineController().setData(headLines);
			}
		}

		private MainListHeadLine getHeadLineController() {
			if (headLineController == null) {
				// Built with the screen width, the image fetcher and the shared listener; the
				// pager height follows a 16:9 ratio, for example a width of 1080 gives (int) 607.5
				// = 607 pixels.
				headLineController = new MainListHeadLine(context.getContext(),
						context.getDisplayMetrics().widthPixels, 4000, context.getImageFetcher(),
						headlineListerner);
				headLineController.setPagerHeight((int) (context.getDisplayMetrics().widthPixels * 9 / (16f)));
				// Fills the new controller at once, because setHeadLines only updates a controller
				// that already exists.
				headLineController.setData(headLines);
			}

			return headLineController;
		}

		private NoticeView getNoticeView() {
			if (noticeView == null) {
				noticeView = new NoticeView(activity);
				noticeView.showNotice((ZhiyueApplication) activity.getApplication());
				View headView = getHeadLineController().getView();
				LinearLayout layHead = (LinearLayout) noticeView.getIdView();
				// The banner view is removed from the notice layout before it is added, so
				// repeated calls do not add it twice to that layout.
				layHead.removeView(headView);
				layHead.addView(headView);
			}

			return noticeView;
		}

		/**
		 * 暂停Head Line
		 */
		public void pauseHeadLine() {
			if (headLineController != null) {
				headLineController.onPause();
			}
		}

		/**
		 * 恢复Head Line
		 */
		public void resumeHeadLine() {
			if (headLineController != null) {
				headLineController.onResume();
			}
		}

		/**
		 * 有无HeadLine
		 * 
		 * @return
		 */
		public boolean hasHeadLine() {
			// True when at least one headline exists, which adds one row at position 0.
			return headLines.size() > 0;
		}

		@Override
		public int getCount() {
			// Row count is products plus one banner row when headlines exist; for example 2
			// headlines and 3 products give 4 rows.
			int size = data.size();
			size += hasHeadLine() ? 1 : 0;
			return size;
		}

		@Override
		public Object getItem(int position) {
			// Takes a data index, not a list row; getView shifts the row before setView uses it.
			return data.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public int getItemViewType(int position) {
			if (position == 0 && hasHeadLine()) {
				return TYPE_HEADLINE;
			} else {
				return TYPE_ITEM;
			}
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			int type = getItemViewType(position);

			View result;
			if (type == TYPE_HEADLINE) {

				// A recycled row that is not the notice view has its bitmaps freed, then the
				// shared notice view is returned in its place.
				if (convertView != null && convertView != getNoticeView().getView()) {
					ImageWorker.recycleImageViewChilds(convertView);
				}

				View view = getNoticeView().getView();

				// 顶部提示
				final View layView = view.findViewById(R.id.lay_show_notice);
				final UserSettings userSettings = ((ZhiyueApplication) activity.getApplication()).getUserSettings();
				final ZhiyueModel zhiyueModel = ((ZhiyueApplication) activity.getApplication()).getZhiyueModel();
				// The notice is hidden once it has been dismissed for this user id; both the close
				// button and the timer store that flag, so it shows until one of them runs.
				if (userSettings.getProductNotice(zhiyueModel.getUserId())) {
					view.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
				} else {
					view.findViewById(R.id.lay_show_notice).setVisibility(View.VISIBLE);
					view.findViewById(R.id.close_show_notice).setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							layView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
							userSettings.setProductNotice(zhiyueModel.getUserId(), true);
						}
					});

					// 10秒后自动隐藏提示
					Handler handler = new Handler();
					// After 10000 ms the notice is hidden and the dismissed flag is stored, as if
					// the user had closed it.
					handler.postDelayed(new Runnable() {

						@Override
						public void run() {
							layView.findViewById(R.id.lay_show_notice).setVisibility(View.GONE);
							userSettings.setProductNotice(zhiyueModel.getUserId(), true);
						}
					}, 10000l);
				}

				ImageWorker.hasRecycledImageViewChilds(view);
				result = view;
			} else {
				// When the banner is present, row positions are one ahead of data indexes; for
				// example row 2 binds data[1].
				int bindPosition = position;
				if (hasHeadLine()) {
					bindPosition--;
				}

				// The shared notice view is never reused as a product row; a null or notice
				// convertView gets a freshly inflated item layout.
				if (convertView != null && convertView != getNoticeView().getView()) {
					ImageWorker.recycleImageViewChilds(convertView);

				} else {
					convertView = activity.getLayoutInflater().inflate(R.layout.product_list_item, null);

				}

				setView(bindPosition, convertView, parent);
				result = convertView;
			}
			return result;
		}

		/**
		 * position is a data index; fills one product row with name, price, original price, sales,
		 * rating, distance, image, click handling, group-status header and status tag.
		 */
		private void setView(final int position, final View view, ViewGroup parent) {

			final OrderProductMeta orderProductMeta = (OrderProductMeta) getItem(position);

			if (orderProductMeta != null) {

				((TextView) view.findViewById(R.id.text_product_name)).setText(orderProductMeta.getName());

				// Group-buy and flash-sale products show the group price, and all others show the
				// normal price, with the same format string.
				if (orderProductMeta.getProductTypeGroupOrRush()) {//团购或限时抢购

					((TextView) view.findViewById(R.id.text_product_price)).setText(String.format(
							activity.getString(R.string.order_shop_amount), orderProductMeta.getGroupPrice()));

				} else {//普通产品

					((TextView) view.findViewById(R.id.text_product_price)).setText(String.format(
							activity.getString(R.string.order_shop_amount), orderProductMeta.getPrice()));

				}

				// 原始价格
				if (StringUtils.isNotBlank(orderProductMeta.getRegularPrice())
						&& !StringUtils.equals(orderProductMeta.getPrice(), orderProductMeta.getRegularPrice())) {
					((TextView) view.findViewById(R.id.text_product_original_price)).setText(String.format(
							activity.getString(R.string.order_shop_amount), orderProductMeta.getRegularPrice()));
					((TextView) view.findViewById(R.id.text_product_original_price)).getPaint().setFlags(
							Paint.STRIKE_THRU_TEXT_FLAG);
					((TextView) view.findViewById(R.id.text_product_original_price)).setVisibility(View.VISIBLE);

				} else {
					((TextView) view.findViewById(R.id.text_product_original_price)).setVisibility(View.GONE);
				}

				// 几人已购
				((TextView) view.findViewById(R.id.text_product_sell_count)).setText(""
						+ orderProductMeta.getStat().getFinishTotal());

				// 评分
				if (StringUtils.isBlank(orderProductMeta.getStat().getRate())) {
					((TextView) view.findViewById(R.id.text_product_rate)).setText("");
					((TextView) view.findViewById(R.id.text_product_title)).setText(R.string.product_none_score);
				} else {
					((TextView) view.findViewById(R.id.text_product_rate)).setText(orderProductMeta.getStat().getRate());
					((TextView) view.findViewById(R.id.text_product_title)).setText(R.string.product_score_title);
				}

				// 距离
				int distance = orderProductMeta.getDistance();
				// Above 100 metres the distance is shown in kilometres with one decimal place,
				// rounded by adding 50 first: 1234 gives 1284, which shows "1.2", and 150 gives
				// "0.2"; up to 100 it is shown in metres.
				String distanceStr;
				if (distance > 100) {
					distanceStr = String.format(activity.getString(R.string.product_distance_kmile),
							((distance + 50) / 1000) + "." + (((distance + 50) / 100) % 10));
				} else {
					distanceStr = String.format(activity.getString(R.string.product_distance_mile), "" + distance);
				}

				// Distance is shown only for order type "3", the same type for which resetFooter
				// checks for a missing location.
				if (getOrderType() == "3") {
					((TextView) view.findViewById(R.id.text_product_distance)).setText(distanceStr);
					((TextView) view.findViewById(R.id.text_product_distance)).setVisibility(View.VISIBLE);
				} else {
					((TextView) view.findViewById(R.id.text_product_distance)).setVisibility(View.GONE);
				}

				// 显示图片
				if (orderProductMeta.getImages() != null && orderProductMeta.getImages().size() > 0) {

					// The progress bar stays visible until the first image's load callback hides
					// it; the image is requested at 150×150.
					view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
					view.findViewById(R.id.image_product).setVisibility(View.VISIBLE);
					view.findViewById(R.id.image_loading).setVisibility(View.GONE);
					view.findViewById(R.id.image_null).setVisibility(View.GONE);

					context.getImageFetcher().loadImage(orderProductMeta.getImages().get(0).getImageId(),
							150, 150, (ImageView) view.findViewById(R.id.image_product),
							new ImageWorker.ImageQuery.Callback() {

								@Override
								public void handle(ImageWorker.ImageQuery imageQuery, Bitmap bitmap) {
									view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
								}
							});

				} else {
					view.findViewById(R.id.image_null).setVisibility(View.VISIBLE);
					view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
					view.findViewById(R.id.image_product).setVisibility(View.GONE);
				}

				// 点击按钮
				view.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Opens the detail page for this product's id; the listener is set again
						// on every bind, so a recycled row opens the right product.
						OrderProductDetailInfoActivity.start(activity, orderProductMeta.getId(), false, false);
					}
				});
				
				// 团购状态分组提示：1 等待开团，3 已结束
				int currentGroupStatus=orderProductMeta.getCurrentGroupStatus();
				// For group-buy products in grouped mode the header starts hidden and is shown
				// only where a waiting (1) or ended (3) section begins. The first row shows it for
				// either status, and a later row shows it when the previous item is a group-buy
				// with a different status.
				if(orderProductMeta.getProductTypeGroup()&&isGroup){
					view.findViewById(R.id.lay_group_status).setVisibility(View.GONE);
					if(position==0){
						if(currentGroupStatus==1){
							view.findViewById(R.id.lay_group_status).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.text_group_status)).setText(R.string.group_waitting_text);
						}else if(currentGroupStatus==3){
							view.findViewById(R.id.lay_group_status).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.text_group_status)).setText(R.string.group_over_text);
						}else{
							view.findViewById(R.id.lay_group_status).setVisibility(View.GONE);
						}
						
					}
					else if(currentGroupStatus==1){
						// position is at least 1 here, so position-1 is a valid data index.
						OrderProductMeta prevProductMeta=(OrderProductMeta) getItem(position-1);
						if(prevProductMeta.getProductTypeGroup()&&currentGroupStatus!=prevProductMeta.getCurrentGroupStatus()){
							view.findViewById(R.id.lay_group_status).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.text_group_status)).setText(R.string.group_waitting_text);
						}
					}else if(currentGroupStatus==3){
						OrderProductMeta prevProductMeta=(OrderProductMeta) getItem(position-1);
						if(prevProductMeta.getProductTypeGroup()&&currentGroupStatus!=prevProductMeta.getCurrentGroupStatus()){
							view.findViewById(R.id.lay_group_status).setVisibility(View.VISIBLE);
							((TextView) view.findViewById(R.id.text_group_status)).setText(R.string.group_over_text);
						}
					}else{
						view.findViewById(R.id.lay_group_status).setVisibility(View.GONE);
					}
					
					// For the NEW_PRODUCT sub type the header is always hidden, whatever the
					// checks above decided.
					if(ClipMeta.toSubType(metaData.getSub())==ClipMeta.SubType.NEW_PRODUCT){
						view.findViewById(R.id.lay_group_status).setVisibility(View.GONE);
					}
				}
				
				
				// 团购或者限时抢购
				if (orderProductMeta.getProductTypeGroup()) {
					
					// The tag image follows the status: 1 waiting, 2 selling, 3 over. Flash sales
					// have their own waiting and selling images but reuse the group "over" image.
					view.findViewById(R.id.image_tag).setVisibility(View.VISIBLE);
					if (currentGroupStatus == 1) {
						((ImageView) view.findViewById(R.id.image_tag)).setImageResource(R.drawable.img_group_wait);
					}
					if (currentGroupStatus == 3) {
						((ImageView) view.findViewById(R.id.image_tag)).setImageResource(R.drawable.img_group_over);
					}
					if (currentGroupStatus == 2) {
						((ImageView) view.findViewById(R.id.image_tag)).setImageResource(R.drawable.img_group_selling);
					}
				} else if (orderProductMeta.getProductTypeRush()) {//限时抢购

					view.findViewById(R.id.image_tag).setVisibility(View.VISIBLE);
					if (currentGroupStatus == 1) {
						((ImageView) view.findViewById(R.id.image_tag)).setImageResource(R.drawable.img_rush_wait);
					}
					if (currentGroupStatus == 2) {
						((ImageView) view.findViewById(R.id.image_tag)).setImageResource(R.drawable.img_rush_selling);
					}
					if (currentGroupStatus == 3) {
						((ImageView) view.findViewById(R.id.image_tag)).setImageResource(R.drawable.img_group_over);
					}
				} else {
					// Products that are neither group-buy nor flash sale show no tag.
					view.findViewById(R.id.image_tag).setVisibility(View.GONE);
				}

			}
		}

	}

	/**
	 * 响应Head点击的等事件
	 * 
	 */
	class MainListHeadLineListerner implements MainListHeadLine.Listerner {

		/**
		 * Page scroll states are ignored; only clicks are forwarded.
		 */
		public void onPageScrollStateChanged(int state, int currentPosition) {
		}

		public void onPageClick(CardMetaAtom pageMeta) {
			// A banner page click is passed to the frame to open the card's article.
			frameEvent.gotoArticle(pageMeta);
		}
	}
}
