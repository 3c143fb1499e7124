/*
 * Shows one user's orders as either the received list (type "0") or the placed list, filtered by a
 * status tag and paged through a LoadMoreListView. Pull-to-refresh calls reloadOrders, and the
 * footer's load-more listener calls loadMorePlacedOrders with lastResult. Both hand a
 * LoaderCallback to OrderAsyncTask, and its reply fills the adapter and sets the footer and
 * badges. Every list request records currentTransactionId, and replies whose id is no longer
 * current are ignored, so a tag change or a finished row action can make older loads stale. Each
 * row's buttons come from one of four status-keyed tables (seller or buyer, cash or online pay),
 * and most actions end by bumping the id and reloading.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.OrderClosedDialog;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.ArrayList;
import java.util.List;
import java.util.TreeMap;

/**
 * The list callbacks and the inner adapter's button listeners share this activity's fields
 * directly: type, status, currentTransactionId, lastResult and the list view. OrderAsyncTask
 * callbacks read and change them, and the shown code touches them from no thread other than those
 * callbacks and the view handlers.
 */
public class OrderPlacedListActivity extends FrameActivity {
	//ListView
	LoadMoreListView listView;
	/**
	 * Replaced wholesale through setList on a tag change and on every successful list reply; it is
	 * never appended to from outside.
	 */
	OrderPlacedListAdapter adapter;
	LayoutInflater layoutInflater;
	
	/**
	 * One loader, built in onCreate from the application's model, serves the list loads and the
	 * row actions (cancel, confirm, refund, finish). The review lookups create their own
	 * OrderAsyncTask instead.
	 */
	OrderAsyncTask orderAsyncTask;
	
	/**
	 * The last successful page reply. It is passed back to loadMorePlacedOrders so the next page
	 * follows it, and it is null until the first successful load.
	 */
	OrderOrderMetas lastResult = null;
	/**
	 * Generation counter, 0 by Java default. Each LoaderCallback keeps the value it was created
	 * with. Raising this field before a new load makes all earlier callbacks do nothing, so a slow
	 * reply for an old filter cannot overwrite the list.
	 */
	int currentTransactionId;
	
	/**
	 * Read from the intent in onCreate. Only "0" counts as received orders in isReceivedOrder; any
	 * other value, null included, shows the placed side.
	 */
	String type;
	/**
	 * Filter code taken from the tag view's callback and turned into the query parameter by
	 * getStatusQueryParam. It stays at Java's default 0 until that callback first runs.
	 */
	int status;
	
	OrderPlacedListTagView listTagView;
	
	/**
	 * Intent extra key under which start stores the list type and onCreate reads it.
	 */
	static final String Type = "type";
	static final String FIELDS_NAME = "name";
	
	/**
	 * Request codes for child screens. onActivityResult refreshes the list for PAY, APPEAL,
	 * SHOW_DETAIL, CODE_REVIEW and REVIEW_DETAIL. SHOW_SHOP and SHOW_REVIEW are not matched there,
	 * so coming back from those leaves the list as it was.
	 */
	static final int REQUEST_ORDER_PAY = 1;
	static final int REQUEST_ORDER_APPEAL = 2;
	static final int REQUEST_SHOW_DETAIL = 0;
	static final int REQUEST_SHOW_SHOP = 3;
	static final int REQUEST_CODE_REVIEW = 4;
	static final int REQUEST_REVIEW_DETAIL = 5;
	static final int REQUEST_SHOW_REVIEW = 6;
	
	//type=0 表示：我收到的订单
	public static void start(Context context, String type){
		// Stores type under the Type key, which onCreate reads back with getStringExtra.
		Intent i = new Intent(context, OrderPlacedListActivity.class);
		i.putExtra(Type, type);
		context.startActivity(i);
	}
	
	/**
	 * Each of the five matched request codes needs RESULT_OK before it does anything, and all five
	 * make the same call, listView.setRefreshing(). Cancelled results and other codes leave the
	 * list alone.
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if(requestCode == OrderPlacedListActivity.REQUEST_ORDER_PAY && resultCode == RESULT_OK){
			listView.setRefreshing();
		}else if(requestCode == OrderPlacedListActivity.REQUEST_ORDER_APPEAL && resultCode == RESULT_OK){
			listView.setRefreshing();
		}else if (requestCode == OrderPlacedListActivity.REQUEST_SHOW_DETAIL
				&& resultCode == RESULT_OK) {
			listView.setRefreshing();
		} else if(requestCode == OrderPlacedListActivity.REQUEST_CODE_REVIEW
				&& resultCode == RESULT_OK){
			listView.setRefreshing();
		} else if(requestCode == OrderPlacedListActivity.REQUEST_REVIEW_DETAIL
				&& resultCode == RESULT_OK){
			listView.setRefreshing();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.pay_order_custormer_order_list);
		// The content view is set first so the sliding menu set up by the base class has a layout
		// to attach to.
		super.initSlidingMenu();
		
		this.menu.setTouchModeAbove(0);
		
		// Null when the activity was started without the extra; isReceivedOrder then treats the
		// screen as the placed-orders list.
		type = getIntent().getStringExtra(Type);

		// The steps on a tag change, in order: store the new filter, raise the transaction id so
		// in-flight replies are dropped, end any pull-refresh indicator, put the footer in its
		// no-more state, empty the adapter, then start a refresh. The id is raised before the
		// refresh so the new request's LoaderCallback records the new value.
		listTagView = new OrderPlacedListTagView(getActivity(), new OrderPlacedListTagView.TagChangeCallback() {
			@Override
			public void handle(int newStatus) {
				status = newStatus;
				currentTransactionId++;
				destroy_2();
				// The footer stays in its no-more state until the first page of the new filter
				// arrives and resetFooter decides again from its hasMore flag.
				listView.setNoMoreData();
				// Passing null empties the rows, because addListData returns at once on null and
				// setList has already made a fresh list.
				adapter.setList(null, false);
				listView.setRefreshing(false);
			}
		});
		
		listView = (LoadMoreListView)findViewById(R.id.list_order);
		layoutInflater = (LayoutInflater)getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The application context is cast to ZhiyueApplication to reach the shared model the
		// loader works against.
		this.orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication)getApplicationContext()).getZhiyueModel());
		initListView();

		// When a load-more is already running, the pull gesture is closed at once through
		// destroy_2 and no second request starts. Otherwise the footer is reset and the first page
		// is fetched with the current transaction id.
		this.listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>(){
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				if( !isDataLoading() ){
					listView.setNoMoreData();
					reloadOrders();
				} else {
					destroy_2();
				}
			}
		});
		
		// The title and tag-view mode depend on the list type: initView gets false for received
		// orders and true for placed ones. The saved bundle is passed on, the same one the tag
		// view writes into in onSaveInstanceState.
		if(isReceivedOrder(type)){
			((TextView)findViewById(R.id.header_title)).
				setText(this.getString(R.string.order_received));
			listTagView.initView(false, savedInstanceState);
		} else {
			((TextView)findViewById(R.id.header_title)).
				setText(this.getString(R.string.order_placed));
			listTagView.initView(true, savedInstanceState);
		}
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The tag view writes its own entries into the bundle before the framework saves the rest
		// of the activity state.
		listTagView.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// After the base class has torn down, the bitmaps in the list's image views are recycled.
		ImageWorker.recycleImageViewChilds(listView);
	}
	
	private void initListView(){
		// The adapter starts with no rows and haveMoreData true. Real rows only appear once the
		// first refresh reply reaches LoaderCallback.handle.
		adapter = new OrderPlacedListAdapter(new ArrayList<OrderOrderMeta>(0), true, layoutInflater);
		listView.setAdapter(adapter);
	}
	
	/**
	 * Example: status 3 gives "3", and the tag value -99 gives "", which asks the server for every
	 * status.
	 */
	private String getStatusQueryParam(){
		String strStatus = "";
		// -99 stands for all statuses, sent as an empty parameter
		if(status != -99)
			strStatus = status + "";
		return strStatus;
	}
	
	/**
	 * With hasMore false the footer only shows the end state. With hasMore true it gets a listener
	 * that starts the next page only while no load-more and no pull refresh is running. The
	 * listener returns true only when it started a request, so the list knows whether loading
	 * began. The page request carries lastResult and the transaction id current at scroll time.
	 */
	private void resetFooter(boolean hasMore) {
		if (!hasMore) {
			listView.setNoMoreData();
		} else {
			listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
				public boolean onLoadMore() {
					boolean isloadedMoreData = false;
					if (!isDataLoading() && !isRefreshing()) {
						orderAsyncTask.loadMorePlacedOrders(type, getStatusQueryParam(), lastResult, new LoaderCallback(currentTransactionId));
						isloadedMoreData = true;
					}
					return isloadedMoreData;
				}
			});
		}
	}
	
	/**
	 * Fetches the first page for the current type and status. The callback records the id at call
	 * time, so callers that want older requests ignored must raise currentTransactionId before
	 * calling, as the tag callback and the row actions do.
	 */
	private void reloadOrders(){
		orderAsyncTask.loadNewPlacedOrders(type, getStatusQueryParam(), new LoaderCallback(currentTransactionId));
	}
	
	/**
	 * Handles one list request. It holds the transaction id it was made for and a ready-made
	 * placeholder list to show when the reply has no orders.
	 */
	class LoaderCallback implements OrderAsyncTask.PlacedOrderListCallback{
		/**
		 * Order id given to the placeholder row. getView compares every row's id against it to
		 * pick the empty view instead of a normal order row.
		 */
		public static final String INVALID_ORDER_ID = "-9999";
		int transactionId;
		/**
		 * A one-element list whose only order carries INVALID_ORDER_ID. It is built per callback
		 * and shown when a reply is empty, so the list shows the empty view rather than a blank
		 * area.
		 */
		ArrayList<OrderOrderMeta> emptyListForShow;
		
		LoaderCallback(int transactionId){
			this.transactionId = transactionId;
			emptyListForShow = new ArrayList<OrderOrderMeta>();
			OrderOrderMeta orderOrderMeta = new OrderOrderMeta();
			orderOrderMeta.setOrderId(INVALID_ORDER_ID);
			emptyListForShow.add(orderOrderMeta);
		}

		/**
		 * Stale replies, whose id no longer equals currentTransactionId, are skipped entirely. On
		 * an exception a notice is shown and the rows stay as they were. On success the adapter
		 * content is replaced with result.getItems() for both first-page and load-more replies,
		 * lastResult is updated, the footer is set again, and the badge counts are pushed out.
		 */
		@Override
		public void handle(Exception e, OrderOrderMetas result, int newCount, boolean hasMore) {
			if(currentTransactionId == transactionId){
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				listView.setEnabled(true);
				if(e != null){
					Notice.noticeException(getActivity(), e);
				} else {
					adapter.setList(result.getItems(), hasMore);
					lastResult = result;
					resetFooter(hasMore);
					// The emptiness test runs after setList. Example: a reply of size 0 first sets
					// no rows, then the single placeholder row with hasMore false. resetFooter has
					// already run with the reply's own hasMore.
					if(lastResult == null || lastResult.size() == 0){
						adapter.setList(emptyListForShow, false);
					}
					// The tag view gets the per-status badge. The user-center badge goes to the
					// shops counter for received orders and to the orders counter for placed ones.
					listTagView.setBadgeNum(result.getBadge());
					if(isReceivedOrder(type)){
						BadgeBroadcast.setUserCenterShops(OrderPlacedListActivity.this.getActivity(), result.getBadgeCount());
					}else{
						BadgeBroadcast.setUserCenterOrders(OrderPlacedListActivity.this.getActivity(), result.getBadgeCount());
					}
				}
				// Runs after both the error and the success branch, so a current reply always
				// closes an open pull-refresh indicator.
				destoryLoading();
			}
		}

		/**
		 * Only the current request changes the UI. It shows the header spinner, marks the footer
		 * as loading and disables the list so rows can't be tapped mid-load; handle re-enables it.
		 */
		@Override
		public void onBegin() {
			if(currentTransactionId == transactionId){
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				listView.setLoadingData();
				listView.setEnabled(false);
			}
		}
	}
	
	/**
	 * Reflects only the footer's load-more state. Pull-to-refresh is tracked separately by
	 * isRefreshing.
	 */
	private boolean isDataLoading(){
		return listView.isLoadingMore();
	}
	
	private boolean isRefreshing(){
		return listView.isRefreshing();
	}
	
	/**
	 * Completes the refresh only when one is active, so calling it while idle has no effect.
	 */
	private void destoryLoading() {
		if(isRefreshing()){
			listView.onRefreshComplete();
		}
	}
	
	/**
	 * Used by the tag callback and the refresh listener to stop a pending pull refresh; it only
	 * delegates.
	 */
	private void destroy_2(){
		destoryLoading();
	}

	OrderProductMeta item;
	
	/**
	 * Example: "0" gives true; "1", "" or any other value gives false.
	 */
	public static boolean isReceivedOrder(String type){
		return StringUtils.equals(type, "0");
	}
	
	/**
	 * Binds OrderOrderMeta rows to order_manager_list_item views, or to a placeholder view. It
	 * also owns the four status tables that decide which action buttons each row shows and what
	 * those buttons do.
	 */
	class OrderPlacedListAdapter extends BaseAdapter{
		private boolean haveMoreData;
		private List<OrderOrderMeta> orderList = new ArrayList<OrderOrderMeta>();
		private LayoutInflater layoutInflater;
		
		/**
		 * A new backing list is built so the caller's list is never modified. Null entries are
		 * dropped by addListData, and notifyDataSetChanged makes the ListView ask for views again.
		 */
		public void setList(List<OrderOrderMeta> newList, boolean haveMoreData){
			orderList = new ArrayList<OrderOrderMeta>();
			addListData(newList);
			this.haveMoreData = haveMoreData;
			this.notifyDataSetChanged();
		}
		
		/**
		 * orderList already holds an empty list from its field initializer, which runs before this
		 * body, so addListData can append to it. initOptionMap builds the button tables once for
		 * the adapter's lifetime.
		 */
		public OrderPlacedListAdapter(List<OrderOrderMeta> newList, boolean haveMoreData, LayoutInflater layoutInflater){
			addListData(newList);
			this.haveMoreData = haveMoreData;
			this.layoutInflater = layoutInflater;
			
			initOptionMap();
		}

		@Override
		public int getCount() {
			// Counts the placeholder row too, so an empty reply still gives one row.
			return this.orderList.size();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			// The position serves as the id, so ids are not stable across setList calls.
			return position;
		}
		
		/**
		 * initButtons stores the row's order as each visible button's tag. Any view whose tag is
		 * not an OrderOrderMeta returns null, and every listener then does nothing.
		 */
		private OrderOrderMeta getOrderMetaFromView(View view) {
			if (view.getTag() instanceof OrderOrderMeta) {
				return (OrderOrderMeta) view.getTag();
			} else {
				return null;
			}
		}

		/**
		 * Holds the most recently shown loading dialog. Each showLoadingDialog replaces the
		 * reference, and action callbacks dismiss whichever dialog it points to when they finish.
		 */
		Dialog loadingDialog;
		private void showLoadingDialog(int tipRes) {
			loadingDialog = CuttDialog.createLoadingDialog(getActivity(),
					getLayoutInflater(), tipRes);
			loadingDialog.show();
		}
		
		final int green = Color.parseColor("#ff2ECC71");
		final int red = Color.parseColor("#ffE74C3C");

		/**
		 * The four tables are keyed by order status: seller or buyer side, crossed with cash (pay
		 * type 0) or online (pay type 1). An entry gives up to three buttons, and a null slot
		 * hides that button. A status missing from the table hides all three.
		 */
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForShoperOnline;
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForShoperCash;
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForCustomerOnline;
		private TreeMap<Integer, OrderButtonsOptionItem> optionMapForCustomerCash;
		/**
		 * Each listener is created once and shared by all rows; it finds its order through the
		 * clicked button's tag. Most actions follow one pattern. A confirm dialog opens, then a
		 * loading dialog, then the async call. On reply the spinner and the dialog close. Failure
		 * means an exception, a null reply or a nonzero code. Success raises the transaction id,
		 * reloads and shows a notice.
		 */
		private void initOptionMap() {
			optionMapForShoperOnline = new TreeMap<Integer, OrderButtonsOptionItem>();
			optionMapForShoperCash = new TreeMap<Integer, OrderButtonsOptionItem>();
			optionMapForCustomerOnline = new TreeMap<Integer, OrderButtonsOptionItem>();
			optionMapForCustomerCash = new TreeMap<Integer, OrderButtonsOptionItem>();

			// Seller-side cancel-with-refund. It calls orderCancel with two empty strings after
			// confirmation. It is used as the red button for online status 1 and the black button
			// for online status 10003.
			View.OnClickListener shopRefundAndCloseListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						CuttDialog
								.createConfirmDialog(
										getActivity(),
										layoutInflater,
										getString(R.string.order_dialog_refund_text),
										"",
										getString(R.string.order_refund_to_customer),
										new CuttDialog.ConfirmCallback() {

											@Override
											public void onClick(View v) {
												showLoadingDialog(R.string.order_dealing_refund_text);
												orderAsyncTask
														.orderCancel(
																orderId,
																"",
																"",
																new GenericAsyncTask.Callback<ActionMessage>() {
																	@Override
																	public void onBegin() {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.VISIBLE);
																	}

																	@Override
																	public void handle(
																			Exception e,
																			ActionMessage message,
																			int newCount) {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.GONE);
																		if (loadingDialog != null) {
																			loadingDialog
																					.dismiss();
																		}
																		// Failure text joins the action_fail string, the
																		// exception message and the server message, each
																		// added only when present. Example: no exception and
																		// a reply with code 2 and message "m" give
																		// action_fail + "" + "m".
																		if (e != null
																				|| message == null
																				|| message
																						.getCode() != 0) {
																			String msg = getString(R.string.action_fail)
																					+ (e != null ? e
																							.getMessage()
																							: "")
																					+ (message != null ? message
																							.getMessage()
																							: "");
																			notice(msg);
																			return;
																		} else {
																			// The id is raised before reloading so any list load
																			// still in flight is dropped and only the new first
																			// page is shown.
																			currentTransactionId++;
																			reloadOrders();
																			notice(R.string.order_refund_success_from_shop);
																		}

																	}
																});
											}

										}, null);
					}
				}
			};
			// Seller accepts a buyer's refund through refundConfirm. Its confirm dialog uses the
			// same texts as the refund-and-close action. It is the red button for online status
			// 20.
			View.OnClickListener shopRefundConfirmListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						CuttDialog
								.createConfirmDialog(
										getActivity(),
										layoutInflater,
										getString(R.string.order_dialog_refund_text),
										"",
										getString(R.string.order_refund_to_customer),
										new CuttDialog.ConfirmCallback() {

											@Override
											public void onClick(View v) {
												showLoadingDialog(R.string.order_dealing_refund_text);
												orderAsyncTask
														.refundConfirm(
																orderId,
																new GenericAsyncTask.Callback<ActionMessage>() {
																	@Override
																	public void onBegin() {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.VISIBLE);
																	}

																	@Override
																	public void handle(
																			Exception e,
																			ActionMessage message,
																			int newCount) {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.GONE);
																		if (loadingDialog != null) {
																			loadingDialog
																					.dismiss();
																		}
																		if (e != null
																				|| message == null
																				|| message
																						.getCode() != 0) {
																			String msg = getString(R.string.action_fail)
																					+ (e != null ? e
																							.getMessage()
																							: "")
																					+ (message != null ? message
																							.getMessage()
																							: "");
																			notice(msg);
																			return;
																		} else {
																			currentTransactionId++;
																			reloadOrders();
																			notice(R.string.order_refund_success_from_shop);
																		}
																	}
																});
											}
										}, null);
					}
				}
			};
			// Seller refuses a refund through refundDeny, after a confirm dialog with an OK
			// button. It is the black button for online status 20.
			View.OnClickListener shopRefundDenyListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						CuttDialog.createConfirmDialog(getActivity(),
								layoutInflater,
								getString(R.string.order_deny_refund_text), "",
								getString(R.string.btn_ok),
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View v) {
										showLoadingDialog(R.string.order_dealing_refund_text);
										orderAsyncTask
												.refundDeny(
														orderId,
														new GenericAsyncTask.Callback<ActionMessage>() {
															@Override
															public void onBegin() {
																findViewById(
																		R.id.header_progress)
																		.setVisibility(
																				View.VISIBLE);
															}

															@Override
															public void handle(
																	Exception e,
																	ActionMessage message,
																	int newCount) {
																findViewById(
																		R.id.header_progress)
																		.setVisibility(
																				View.GONE);
																if (loadingDialog != null) {
																	loadingDialog
																			.dismiss();
																}
																if (e != null
																		|| message == null
																		|| message
																				.getCode() != 0) {
																	String msg = getString(R.string.action_fail)
																			+ (e != null ? e
																					.getMessage()
																					: "")
																			+ (message != null ? message
																					.getMessage()
																					: "");
																	notice(msg);
																	return;
																} else {
																	currentTransactionId++;
																	reloadOrders();
																	notice(R.string.order_deny_refund_success);
																}
															}
														});
									}
								}, null);
					}
				}
			};
			// Opens the seller's review screen with the order's products. Its REQUEST_SHOW_REVIEW
			// result is not handled, so the list is not reloaded on return.
			View.OnClickListener shopShowReviewListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						ProductCommentShopActivity.start(getActivity(), orderId,
								order.getProducts(), REQUEST_SHOW_REVIEW);
					}
				}
			};
			// Cancels at once with no confirm dialog. Instead of a loading dialog it disables the
			// clicked button until the reply comes back, and a success shows no notice.
			View.OnClickListener shopCancleListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						v.setEnabled(false);
						orderAsyncTask.orderCancel(orderId, "", "",
								new GenericAsyncTask.Callback<ActionMessage>() {
									@Override
									public void onBegin() {
										findViewById(R.id.header_progress)
												.setVisibility(View.VISIBLE);
									}

									@Override
									public void handle(Exception e,
											ActionMessage message, int newCount) {
										findViewById(R.id.header_progress)
												.setVisibility(View.GONE);
										// The button is re-enabled before the result check, so it
										// is usable again after both success and failure.
										v.setEnabled(true);
										if (e != null
												|| message == null
												|| message.getCode() != 0) {
											String msg = getString(R.string.action_fail)
													+ (e != null ? e
															.getMessage() : "")
													+ (message != null ? message
															.getMessage() : "");
											notice(msg);
											return;
										} else {
											currentTransactionId++;
											reloadOrders();
										}
									}
								});
					}
				}
			};
			// Seller confirms an order. It both disables the button and shows a loading dialog.
			// The reply is an OrderOrderMeta whose getCode is checked the same way as an
			// ActionMessage.
			View.OnClickListener shopConfrimListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						v.setEnabled(false);

						showLoadingDialog(R.string.order_dealing_shop_text);
						orderAsyncTask
								.confirmOrder(
										orderId,
										new OrderAsyncTask.OrderOrderCallback() {
											@Override
											public void onBegin() {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.VISIBLE);
											}

											@Override
											public void handle(Exception e,
													OrderOrderMeta message) {
												findViewById(
														R.id.header_progress)
														.setVisibility(
																View.GONE);
												v.setEnabled(true);
												if (loadingDialog != null) {
													loadingDialog.dismiss();
												}
												// A null reply counts as a failure even when no
												// exception was raised.
												if (e != null
														|| message == null
														|| message.getCode() != 0) {
													String msg = getString(R.string.action_fail)
															+ (e != null ? e
																	.getMessage()
																	: "")
															+ (message != null ? message
																	.getMessage()
																	: "");
													notice(msg);
													return;
												} else {
													currentTransactionId++;
													reloadOrders();
													notice(R.string.order_confirmed_shop_text);
												}
											}
										});
					}
				}
			};
			// Buyer cancel, after a confirm dialog. It is the black button for online statuses 2
			// and 3 and for cash status 0.
			View.OnClickListener customOrderCancelListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						CuttDialog
								.createConfirmDialog(
										getActivity(),
										layoutInflater,
										getString(R.string.order_cancle_dialog_text),
										"",
										getString(R.string.order_cancel_text),
										new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View v) {
												showLoadingDialog(R.string.order_cancle_dialog_title);
												orderAsyncTask
														.orderCancel(
																orderId,
																"",
																"",
																new GenericAsyncTask.Callback<ActionMessage>() {
																	@Override
																	public void onBegin() {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.VISIBLE);
																	}

																	@Override
																	public void handle(
																			Exception e,
																			ActionMessage message,
																			int newCount) {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.GONE);
																		if (loadingDialog != null) {
																			loadingDialog
																					.dismiss();
																		}
																		if (e != null
																				|| message == null
																				|| message
																						.getCode() != 0) {
																			String msg = getString(R.string.action_fail)
																					+ (e != null ? e
																							.getMessage()
																							: "")
																					+ (message != null ? message
																							.getMessage()
																							: "");
																			notice(msg);
																			return;
																		} else {
																			currentTransactionId++;
																			reloadOrders();
																			notice(R.string.order_cancel_success_text);
																		}

																	}
																});
											}

										}, null);
					}
				}
			};
			// Opens the appeal screen for online status 22. getPay() is not null here, because
			// initButtons hides every button when the order has no pay info. Example: pay type 1
			// is passed as "1".
			View.OnClickListener customAppealListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						OrderCustomerAppealActivity.startForResult(
								getActivity(), orderId, Integer.valueOf(
										order.getPay().getType()).toString(),
								REQUEST_ORDER_APPEAL);
					}
				}
			};
			// OrderClosedDialog does the closing itself; this listener only reloads the list once
			// the dialog reports through onClosed.
			View.OnClickListener shopOrderCloseListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						new OrderClosedDialog(getActivity(), order,
								new OrderClosedDialog.CloseCallback() {
									@Override
									public void onClosed() {
										currentTransactionId++;
										reloadOrders();
									}
								}).show();
					}
				}
			};
			// Buyer asks for a refund through refundApply, after confirmation. It is the red
			// button for online statuses 1 and 10003.
			View.OnClickListener customRefundApplyListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						CuttDialog
								.createConfirmDialog(
										getActivity(),
										layoutInflater,
										getString(R.string.order_refund_customer_dialog_text),
										"",
										getString(R.string.order_refund_text),
										new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View v) {
												showLoadingDialog(R.string.order_dealing_refund_text);
												orderAsyncTask
														.refundApply(
																orderId,
																new GenericAsyncTask.Callback<ActionMessage>() {
																	@Override
																	public void onBegin() {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.VISIBLE);
																	}

																	@Override
																	public void handle(
																			Exception e,
																			ActionMessage message,
																			int newCount) {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.GONE);
																		if (loadingDialog != null) {
																			loadingDialog
																					.dismiss();
																		}
																		if (e != null
																				|| message == null
																				|| message
																						.getCode() != 0) {
																			String msg = getString(R.string.action_fail)
																					+ (e != null ? e
																							.getMessage()
																							: "")
																					+ (message != null ? message
																							.getMessage()
																							: "");
																			notice(msg);
																			return;
																		} else {
																			currentTransactionId++;
																			reloadOrders();
																			notice(R.string.order_applied_refund_text);
																		}

																	}
																});
											}

										}, null);
					}
				}
			};
			// Lets the buyer of a cash order contact the seller instead of closing directly. If
			// the order has no item, the phone, user id and user name all become empty strings.
			View.OnClickListener customCloseApplyListener = new View.OnClickListener() {
				@Override
				public void onClick(final View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						ViewUtils.setViewPause(v);
						final String orderId = order.getOrderId();
						final String shopTel = order.getItem() != null ? order
								.getItem().getOwnerTel() : "";
						final String shopUserId = order.getItem() != null ? order
								.getItem().getOwnerUserId() : "";
						final String shopUserName = order.getItem() != null ? order
								.getItem().getOwnerUserName() : "";

						CharSequence[] items = null;
						CharSequence[] nodeTel = new CharSequence[] {
								getString(R.string.order_contact_shop_tel),
								getString(R.string.order_contact_shop_message) };
						CharSequence[] noteMsg = new CharSequence[] { getString(R.string.order_contact_shop_message) };

						// The entries shown depend on what is available: a phone number gives two
						// entries (call, message); else a user id gives one entry (message); else
						// items is null.
						if (StringUtils.isNotBlank(shopTel)) {
							items = nodeTel;
						} else {
							if (StringUtils.isNotBlank(shopUserId))
								items = noteMsg;
							else
								items = null;
						}

						Dialog listDialog = CuttListDialog.createDialog(
								getActivity(),
								layoutInflater,
								getString(R.string.order_apply_colse),
								items,
								new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog,
											final int item) {
										// Indexes depend on which list was shown. Example: no
										// phone but user id "u" gives one entry, so index 0 means
										// "message", and case 0 therefore falls back to chatting
										// when the phone is blank.
										switch (item) {
										case 0:
											if (StringUtils
													.isNotBlank(shopTel)) {
												ViewUtils
														.callTelephone(
																getActivity(),
																"tel:" + shopTel);
											} else if (StringUtils
													.isNotBlank(shopUserId)) {
												doChatting(shopUserId,
														shopUserName);
											}
											dialog.dismiss();
											break;
										case 1:
											if (StringUtils
															.isNotBlank(shopUserId)) {
												doChatting(shopUserId,
														shopUserName);
											}
											dialog.dismiss();
											break;
										default:
											break;
										}
									}
								}, null);
						listDialog.show();
					}
				}
			};
			// Buyer confirms an online order through finishOrder, after a confirm dialog. It is
			// the yellow button for online status 1, and success shows order_paied_to_shop.
			View.OnClickListener customPayAndOrderCloseListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						CuttDialog
								.createConfirmDialog(
										getActivity(),
										layoutInflater,
										getString(R.string.order_confirm_customer_dialog_text),
										"",
										getString(R.string.order_confirm_text),
										new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View v) {
												showLoadingDialog(R.string.order_pay_fail_apli_doing);
												orderAsyncTask
														.finishOrder(
																orderId,
																new GenericAsyncTask.Callback<ActionMessage>() {
																	@Override
																	public void onBegin() {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.VISIBLE);
																	}

																	@Override
																	public void handle(
																			Exception e,
																			ActionMessage message,
																			int newCount) {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.GONE);
																		if (loadingDialog != null) {
																			loadingDialog
																					.dismiss();
																		}
																		if (e != null
																				|| message == null
																				|| message
																						.getCode() != 0) {
																			String msg = getString(R.string.action_fail)
																					+ (e != null ? e
																							.getMessage()
																							: "")
																					+ (message != null ? message
																							.getMessage()
																							: "");
																			notice(msg);
																			return;
																		} else {
																			currentTransactionId++;
																			reloadOrders();
																			notice(R.string.order_paied_to_shop);
																		}

																	}
																});
											}

										}, null);
					}
				}
			};
			// Makes the same finishOrder call as the online-confirm listener, with its own dialog
			// and notice texts. It is the yellow button for cash status 1.
			View.OnClickListener customFinishOrderListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						CuttDialog
								.createConfirmDialog(
										getActivity(),
										layoutInflater,
										getString(R.string.order_to_do_comfirm_customer),
										"",
										getString(R.string.order_confirm_order_close),
										new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View v) {
												showLoadingDialog(R.string.order_doing_deal_text);
												orderAsyncTask
														.finishOrder(
																orderId,
																new GenericAsyncTask.Callback<ActionMessage>() {
																	@Override
																	public void onBegin() {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.VISIBLE);
																	}

																	@Override
																	public void handle(
																			Exception e,
																			ActionMessage message,
																			int newCount) {
																		findViewById(
																				R.id.header_progress)
																				.setVisibility(
																						View.GONE);
																		if (loadingDialog != null) {
																			loadingDialog
																					.dismiss();
																		}
																		if (e != null
																				|| message == null
																				|| message
																						.getCode() != 0) {
																			String msg = getString(R.string.action_fail)
																					+ (e != null ? e
																							.getMessage()
																							: "")
																					+ (message != null ? message
																							.getMessage()
																							: "");
																			notice(msg);
																			return;
																		} else {
																			currentTransactionId++;
																			reloadOrders();
																			notice(R.string.order_done_text);
																		}
																	}
																});
											}

										}, null);
					}
				}
			};
			// Retry-payment button for online status 2. It opens the pay screen with the order's
			// amount as a float, and a RESULT_OK return refreshes the list.
			View.OnClickListener customPayOrderListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						ViewUtils.setViewPause(v);
						final String orderId = order.getOrderId();
						final float money = Float.valueOf(order.getAmount());

						OrderPayActivity.startForResult(getActivity(),
								orderId, money, REQUEST_ORDER_PAY);
					}
				}
			};
			// An order with exactly one product first loads that order's reviews, then opens the
			// single-product review screen. It passes the first review, or null when there is
			// none, and uses REQUEST_REVIEW_DETAIL. Any other product count opens the product list
			// screen with REQUEST_CODE_REVIEW. Both codes refresh the list on RESULT_OK.
			View.OnClickListener customReviewListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						if (order.getProducts().size() == 1) {
							// A fresh OrderAsyncTask is built here from the application model
							// rather than using the activity's loader.
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel()).getReviews(
									orderId, true, null, false,
									new OrderAsyncTask.ProductReviewListCallback() {
										@Override
										public void onBegin() {
											findViewById(R.id.header_progress)
													.setVisibility(View.VISIBLE);
										}

										@Override
										public void handle(
												Exception e,
												ProductReviewMetas result,
												int newCount, boolean hasMore) {
											findViewById(R.id.header_progress)
													.setVisibility(View.GONE);
											// Only an exception or a null result counts as a
											// failure here. The message joins action_fail and the
											// exception text with ":".
											if (e != null || result == null) {
												Notice.notice(
														getActivity(),
														getString(R.string.action_fail)
																+ ":"
																+ (e != null ? e
																		.getMessage()
																		: ""));
												return;
											}
											// An empty or null item list still opens the review
											// screen, with a null review.
											ProductReviewMeta meta = null;
											if (result.getItems() != null
													&& result.getItems().size() != 0) {
												meta = result.getItems().get(0);
											}
											ProductCommentCustomerActivity
													.start(getActivity(),
															order.getProducts()
																	.get(0),
															meta, orderId,
															REQUEST_REVIEW_DETAIL);
										}
									});
						} else {
							OrderProductCommentListActivity.start(
									getActivity(), order.getProducts(),
									order.getOrderId(), REQUEST_CODE_REVIEW);
						}

					}
				}
			};
			// Has the same body as customReviewListener. The tables attach it to status 15 with
			// the reviewed label, while customReviewListener goes with status 14 and the review
			// label.
			View.OnClickListener customShowReviewListener = new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					final OrderOrderMeta order = (OrderOrderMeta) getOrderMetaFromView(v);
					if (order != null) {
						final String orderId = order.getOrderId();
						ViewUtils.setViewPause(v);
						if (order.getProducts().size() == 1) {
							new OrderAsyncTask(
									((ZhiyueApplication) getApplication())
											.getZhiyueModel()).getReviews(
									orderId, true, null, false,
									new OrderAsyncTask.ProductReviewListCallback() {
										@Override
										public void onBegin() {
											findViewById(R.id.header_progress)
													.setVisibility(View.VISIBLE);
										}

										@Override
										public void handle(
												Exception e,
												ProductReviewMetas result,
												int newCount, boolean hasMore) {
											findViewById(R.id.header_progress)
													.setVisibility(View.GONE);
											if (e != null || result == null) {
												Notice.notice(
														getActivity(),
														getString(R.string.action_fail)
																+ ":"
																+ (e != null ? e
																		.getMessage()
																		: ""));
												return;
											}
											ProductReviewMeta meta = null;
											if (result.getItems() != null
													&& result.getItems().size() != 0) {
												meta = result.getItems().get(0);
											}
											ProductCommentCustomerActivity
													.start(getActivity(),
															order.getProducts()
																	.get(0),
															meta, orderId,
															REQUEST_REVIEW_DETAIL);
										}
									});
						} else {
							OrderProductCommentListActivity.start(
									getActivity(), order.getProducts(),
									order.getOrderId(), REQUEST_CODE_REVIEW);
						}

					}
				}
			};

			// Seller, online pay. Status 1 gives a red refund button. Status 3 gives a black close
			// and a yellow confirm. Status 20 gives a black refuse and a red refund. Statuses 14
			// and 15 give a black show-reviews button. Status 10003 gives a black close that runs
			// the refund-and-cancel action.
			optionMapForShoperOnline
					.put(1,
							new OrderButtonsOptionItem(
									null,
									new ButtonOptionItem(
											R.string.order_refund,
											shopRefundAndCloseListener),
									null));
			optionMapForShoperOnline
					.put(3,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.oreder_close_text,
											shopOrderCloseListener),
									null,
									new ButtonOptionItem(
											R.string.order_shop_confirm_text,
											shopConfrimListener)));
			optionMapForShoperOnline
					.put(20,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_refuse_refund,
											shopRefundDenyListener),
									new ButtonOptionItem(
											R.string.order_refund_to_customer,
											shopRefundConfirmListener), null));
			optionMapForShoperOnline
					.put(14,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_reivewed_text,
											shopShowReviewListener), null,
									null));
			optionMapForShoperOnline
					.put(15,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_reivewed_text,
											shopShowReviewListener), null, null));
			optionMapForShoperOnline
				.put(10003,
					new OrderButtonsOptionItem(
							new ButtonOptionItem(R.string.oreder_close_text,
									shopRefundAndCloseListener),
							null, null));
			// Seller, cash pay. Status 0 gives a black close and a yellow confirm. Status 1 gives
			// only the black close.
			optionMapForShoperCash
					.put(0,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.oreder_close_text,
											shopOrderCloseListener),
									null,
									new ButtonOptionItem(
											R.string.order_shop_confirm_text,
											shopConfrimListener)));
			optionMapForShoperCash
					.put(1,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.oreder_close_text,
											shopOrderCloseListener), null, null));

			// Buyer, online pay. Status 1 gives a red refund and a yellow confirm. Status 2 gives
			// a black cancel and a yellow pay again. Status 3 gives a black cancel. Statuses 14
			// and 15 give the black review buttons. Status 10003 gives a red refund. Status 22
			// gives a red appeal.
			optionMapForCustomerOnline
					.put(1,
							new OrderButtonsOptionItem(
									null,
									new ButtonOptionItem(
											R.string.order_refund_text,
											customRefundApplyListener),
									new ButtonOptionItem(
											R.string.order_confirm_text,
											customPayAndOrderCloseListener)));
			optionMapForCustomerOnline.put(2,
					new OrderButtonsOptionItem(new ButtonOptionItem(
							R.string.order_cancel_text,
							customOrderCancelListener),
							null,
							new ButtonOptionItem(
									R.string.order_pay_again,
									customPayOrderListener)));
			optionMapForCustomerOnline
					.put(3,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_cancel_text,
											customOrderCancelListener), null,
									null));
			optionMapForCustomerOnline
					.put(14,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_reivew_text,
											customReviewListener), null, null));
			optionMapForCustomerOnline
					.put(15,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_reivewed_text,
											customShowReviewListener), null,
									null));
			optionMapForCustomerOnline.put(10003,
					new OrderButtonsOptionItem(null, new ButtonOptionItem(
							R.string.order_refund_text,
							customRefundApplyListener), null));
			optionMapForCustomerOnline
					.put(22,
							new OrderButtonsOptionItem(null,
									new ButtonOptionItem(
											R.string.order_appeal_text,
											customAppealListener), null));

			// Buyer, cash pay. Status 0 gives a black cancel. Status 1 gives a red
			// contact-the-seller and a yellow finish. Statuses 14 and 15 give the black review
			// buttons.
			optionMapForCustomerCash
					.put(0,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_cancel_text,
											customOrderCancelListener), null,
									null));
			optionMapForCustomerCash
					.put(1,
							new OrderButtonsOptionItem(
									null,
									new ButtonOptionItem(
											R.string.order_apply_colse,
											customCloseApplyListener),
									new ButtonOptionItem(
											R.string.order_confirm_done,
											customFinishOrderListener)));
			optionMapForCustomerCash
					.put(14,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_reivew_text,
											customReviewListener), null, null));
			optionMapForCustomerCash
					.put(15,
							new OrderButtonsOptionItem(
									new ButtonOptionItem(
											R.string.order_reivewed_text,
											customShowReviewListener), null,
									null));
		}

		/**
		 * A button's label string resource together with the click listener it runs.
		 */
		private class ButtonOptionItem {
			int buttonTextId;
			View.OnClickListener listener;

			private ButtonOptionItem(int buttonTextId, View.OnClickListener listener) {
				this.buttonTextId = buttonTextId;
				this.listener = listener;
			}
		}

		/**
		 * The three slots map to the row's btn_black, btn_red and btn_yellow, and initButtons
		 * hides the button for any null slot.
		 */
		private class OrderButtonsOptionItem {
			ButtonOptionItem blackButtonItem;
			ButtonOptionItem redButtonItem;
			ButtonOptionItem yellowButtonItem;

			private OrderButtonsOptionItem(ButtonOptionItem blackButtonItem,
					ButtonOptionItem redButtonItem,
					ButtonOptionItem yellowButtonItem) {
				this.blackButtonItem = blackButtonItem;
				this.redButtonItem = redButtonItem;
				this.yellowButtonItem = yellowButtonItem;
			}
		}

		/**
		 * Refuses to chat with oneself and shows a notice instead. Otherwise it returns silently
		 * when the seller's id or name is blank, and only with both present opens the chat.
		 */
		private void doChatting(String shopUserId, String shopUserName) {
			ZhiyueApplication app = (ZhiyueApplication) getApplication();
			final String myUserId = app.getZhiyueModel().getUserId();
			if (StringUtils.equals(myUserId, shopUserId)) {
				notice(R.string.error_dont_send_to_self);
				return;
			}

			if (StringUtils.isBlank(shopUserId)
					|| StringUtils.isBlank(shopUserName))
				return;

			ChattingActivityFactory.startChatting(getActivity(), shopUserName,
					shopUserId);
		}

		/**
		 * Appends to the current orderList, skipping null entries. A null or empty input does
		 * nothing.
		 */
		private void addListData(List<OrderOrderMeta> newList){
			if(newList == null || newList.size() == 0)
				return ;
			for(OrderOrderMeta itemMeta : newList){
				if(itemMeta != null){
					orderList.add(itemMeta);
				}
			}
		}
		
		/**
		 * The placeholder view is inflated once and reused, and its height is fixed on the first
		 * call.
		 */
		View emptyView;
		
		private View createEmptyView(){
			if(emptyView == null){
				emptyView = layoutInflater.inflate(R.layout.order_manager_list_empty_item, null);
				
				// The placeholder fills the screen below the header and tag bar, minus 200dp.
				// Example: density 2, heightPixels 1920, header 96 plus tag bar 88 gives
				// appealHeight (int)(400.5)=400 and emptyHeight 1920-184-400=1336. Views not laid
				// out yet report height 0.
				int tagHeight = findViewById(R.id.header).getHeight()+findViewById(R.id.lay_tag).getHeight();
				int appealHeight = (int)(200 * ((ZhiyueApplication)getApplication()).getDisplayMetrics().density + 0.5);
				int emptyHeight= ((ZhiyueApplication)getApplication()).getDisplayMetrics().heightPixels- tagHeight- appealHeight;
				AbsListView.LayoutParams param = new AbsListView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, emptyHeight);
				emptyView.setLayoutParams(param);
			}
			return emptyView;
		}
		
		/**
		 * The holder is stored as the view's tag, and getView relies on that tag to tell a
		 * reusable order row from the placeholder.
		 */
		private View createView(){
			View view = layoutInflater.inflate(R.layout.order_manager_list_item, null);
			ViewHolder holder = new ViewHolder(view);
			view.setTag(holder);
			return view;
		}
		
		/**
		 * Bitmaps in the recycled view are freed before reuse. The placeholder row always gets the
		 * cached empty view. A real row reuses convertView only when it carries a ViewHolder tag.
		 * The empty view never gets a tag, so recycling it for an order row inflates a fresh row
		 * instead.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final OrderOrderMeta orderOrderMeta = orderList.get(position);
			View view = convertView;
			ImageWorker.recycleImageViewChilds(convertView);
			if(StringUtils.equals(orderOrderMeta.getOrderId(), LoaderCallback.INVALID_ORDER_ID)){
				view = createEmptyView();
			} else {
				if(view == null || view.getTag() == null){
					view = createView();
				}
				ViewHolder holder = (ViewHolder) view.getTag();
				holder.setData(orderOrderMeta);
			}
			return view;
		}
		
		/**
		 * Looks up each child view once per inflated row, so rebinding a recycled row costs no
		 * further findViewById calls for these fields.
		 */
		class ViewHolder{
			public ViewHolder(View view){
				this.view = view;
				text_shop_name = (TextView) view.findViewById(R.id.text_shop_name);
				order_state_shop_text = (TextView) view.findViewById(R.id.order_state_shop_text);
				order_list_count = (TextView) view.findViewById(R.id.order_list_count);
				order_all_price = (TextView) view.findViewById(R.id.order_all_price);
				order_status_pay_text = (TextView) view.findViewById(R.id.order_status_pay_text);
				lay_shop_info = view.findViewById(R.id.lay_shop_info);
				btnBlack = (Button) view.findViewById(R.id.btn_black);
				btnRed = (Button) view.findViewById(R.id.btn_red);
				btnYellow = (Button) view.findViewById(R.id.btn_yellow);
				img_order_group = (ImageView) view.findViewById(R.id.imag_group_product);
				img_shop_order = (ImageView) view.findViewById(R.id.imag_product_group);
				lay_custmer_info = view.findViewById(R.id.lay_custmer_info);
				lay_call_custmer = view.findViewById(R.id.lay_call_custmer);
				text_customer_name = (TextView) view.findViewById(R.id.text_customer_name);
				text_customer_address = (TextView) view.findViewById(R.id.text_customer_address);
			}
			
			View view;
			TextView text_shop_name;
			TextView order_state_shop_text;
			TextView order_list_count;
			TextView order_all_price;
			TextView order_status_pay_text;
			View lay_shop_info;
			
			Button btnBlack;
			Button btnRed;
			Button btnYellow;
			
			ImageView img_order_group;
			ImageView img_shop_order;
			
			View lay_custmer_info;
			View lay_call_custmer;
			TextView text_customer_name;
			TextView text_customer_address;
			
			/**
			 * Rebinds every field for the order because the row may be recycled. The whole row
			 * opens the detail screen with REQUEST_SHOW_DETAIL, and a RESULT_OK return reloads the
			 * list.
			 */
			public void setData(OrderOrderMeta orderOrderMeta){
				// getItem() is read without a null check here, unlike the contact listener which
				// checks it.
				text_shop_name.setText(orderOrderMeta.getItem().getTitle());
				order_state_shop_text.setText(orderOrderMeta.getStatusMessage());
				// The amount is shown followed by the pay_account_unit string.
				order_all_price.setText(orderOrderMeta.getAmount()+ getString(R.string.pay_account_unit));
				order_status_pay_text.setText(orderOrderMeta.getNotice());
				
				initProductInfo(orderOrderMeta);
				initButtons(btnBlack, btnRed, btnYellow, orderOrderMeta);
				
				view.setOnClickListener(new View.OnClickListener(){
					@Override
						public void onClick(View arg0) {
						OrderPlacedDetailActivity.startForResult(getActivity(), orderOrderMeta.getOrderId(), type, REQUEST_SHOW_DETAIL);
					}
				});
				
				// Received orders hide the shop header, show a marker image when getType() is 2,
				// and show the buyer block only when both buyer and data are present. Placed
				// orders make the shop header open the item preview and show their own marker for
				// type 2. Each branch sets only its own views.
				if(isReceivedOrder(type)){
					lay_shop_info.setVisibility(View.GONE);
					if(orderOrderMeta.getType() == 2){
						img_shop_order.setVisibility(View.VISIBLE);
					}else{
						img_shop_order.setVisibility(View.GONE);
					}
					if(orderOrderMeta.getBuyer() != null && orderOrderMeta.getData()!= null){
						lay_custmer_info.setVisibility(View.VISIBLE);
						text_customer_name.setText(orderOrderMeta.getBuyer().getName());
						text_customer_address.setText(orderOrderMeta.getData().get("addr"));
						
						// Tapping the buyer block first shows a confirm dialog with the number
						// from data "tel", and dials only after confirmation.
						lay_call_custmer.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(), 
										getString(R.string.called_action_title), 
										String.format(getString(R.string.called_action_content), orderOrderMeta.getData().get("tel")), 
										getString(R.string.called_action), true, new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View v) {
												ViewUtils.callTelephone(getActivity(), "tel:"+orderOrderMeta.getData().get("tel"));
											}
										});
							}
						});
					}else{
						lay_custmer_info.setVisibility(View.GONE);
					}
					
				}else{
					lay_shop_info.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderPreviewActivityFactory.start(getActivity(),orderOrderMeta.getItem());
						}
					});
					
					if(orderOrderMeta.getType() == 2){
						img_order_group.setVisibility(View.VISIBLE);
					}else{
						img_order_group.setVisibility(View.GONE);
					}
				}
			}
			
			/**
			 * Picks a table by side and pay type, then an entry by status. Example: a received
			 * order with pay type 1 and status 20 uses optionMapForShoperOnline.get(20), which
			 * shows black refuse, red refund and hides yellow. A missing pay object, a pay type
			 * other than 0 or 1, or an unlisted status hides all three buttons.
			 */
			private void initButtons(Button btnBlack,Button btnRed,Button btnYellow, OrderOrderMeta orderOrderMeta){
				TreeMap<Integer, OrderButtonsOptionItem> orderButtonsOptionMap = null;
				if(orderOrderMeta.getPay() == null){
					btnBlack.setVisibility(View.GONE);
					btnRed.setVisibility(View.GONE);
					btnYellow.setVisibility(View.GONE);
					return;
				}
				// pay type 0 is cash, 1 is online
				if (isReceivedOrder(type)) {
					if (orderOrderMeta.getPay().getType() == 0) {
						orderButtonsOptionMap = optionMapForShoperCash;
					} else if (orderOrderMeta.getPay().getType() == 1) {
						orderButtonsOptionMap = optionMapForShoperOnline;
					}
				} else {
					if (orderOrderMeta.getPay().getType() == 0) {
						orderButtonsOptionMap = optionMapForCustomerCash;
					} else if (orderOrderMeta.getPay().getType() == 1) {
						orderButtonsOptionMap = optionMapForCustomerOnline;
					}
				}
				if(orderButtonsOptionMap == null){
					btnBlack.setVisibility(View.GONE);
					btnRed.setVisibility(View.GONE);
					btnYellow.setVisibility(View.GONE);
					return;
				}
				OrderButtonsOptionItem itemMap = orderButtonsOptionMap
						.get(orderOrderMeta.getStatus());
				if (itemMap == null) {
					btnBlack.setVisibility(View.GONE);
					btnRed.setVisibility(View.GONE);
					btnYellow.setVisibility(View.GONE);
				} else {
					if (itemMap.blackButtonItem != null) {
						btnBlack.setVisibility(View.VISIBLE);
						btnBlack.setText(itemMap.blackButtonItem.buttonTextId);
						btnBlack.setOnClickListener(itemMap.blackButtonItem.listener);
						// Setting the order as the tag is what lets the shared listener find this
						// row's order through getOrderMetaFromView.
						btnBlack.setTag(orderOrderMeta);
					} else {
						btnBlack.setVisibility(View.GONE);
					}
					if(itemMap.redButtonItem != null){
						btnRed.setVisibility(View.VISIBLE);
						btnRed.setText(itemMap.redButtonItem.buttonTextId);
						btnRed.setOnClickListener(itemMap.redButtonItem.listener);
						btnRed.setTag(orderOrderMeta);
					}else {
						btnRed.setVisibility(View.GONE);
					}
					if(itemMap.yellowButtonItem != null){
						btnYellow.setVisibility(View.VISIBLE);
						btnYellow.setText(itemMap.yellowButtonItem.buttonTextId);
						btnYellow.setOnClickListener(itemMap.yellowButtonItem.listener);
						btnYellow.setTag(orderOrderMeta);
					}else {
						btnYellow.setVisibility(View.GONE);
					}
				}
			}

			/**
			 * Clears product rows left from a previous binding, inserts at most the first two
			 * products, and counts units over all of them. Example: quantities 2, 1 and 3 insert
			 * two rows and show a total of 6. A total of 0 hides the products block.
			 */
			private void initProductInfo(OrderOrderMeta orderOrderMeta){
				LinearLayout lay_products_root = ((LinearLayout)view.findViewById(R.id.lay_products_root));
				lay_products_root.removeAllViews();
				List<OrderProductCountMeta> products = orderOrderMeta.getProducts();
				int pro_count = 0;
				int index = 0;
				if (products != null ) {
					for (int i = 0; i < products.size(); i++) {
						OrderProductCountMeta orderProductCountMeta = products.get(i);
						if(index < 2){
							insertProduct(orderProductCountMeta, index == 0, orderOrderMeta.getStatusMessage());
							index++;
						}
						pro_count+= orderProductCountMeta.getNum();
					}

					order_list_count.setText(String.format(getString(R.string.order_shop_count), pro_count + ""));
					if (pro_count != 0) {
						((LinearLayout) view.findViewById(R.id.lay_products_info)).setVisibility(View.VISIBLE);
					} else {
						((LinearLayout) view.findViewById(R.id.lay_products_info)).setVisibility(View.GONE);
					}
				}
			}
		
			/**
			 * The first product row hides its top spacer, and on the received side also its
			 * divider line. Later rows show the spacer. The status message is set on a text view
			 * that is then made invisible.
			 */
			private void insertProduct(OrderProductCountMeta orderProductCountMeta, boolean isFirst, String statusMessage){
				View view = getLayoutInflater().inflate(R.layout.order_detail_shop_item, null);
				if(isFirst){
					view.findViewById(R.id.item_space).setVisibility(View.GONE);
					if(isReceivedOrder(type)){
						view.findViewById(R.id.line_product).setVisibility(View.GONE);
					}
				} else {
					view.findViewById(R.id.item_space).setVisibility(View.VISIBLE);
				}
				((TextView) view.findViewById(R.id.order_commodity_name)).setText(orderProductCountMeta.getName());
				((TextView) view.findViewById(R.id.order_state_invisible)).setText(statusMessage);
				((TextView) view.findViewById(R.id.order_state_invisible)).setVisibility(View.INVISIBLE);
				((TextView) view.findViewById(R.id.order_commodity_price)).setText(orderProductCountMeta.getPrice() + getString(R.string.pay_account_unit));
				((TextView) view.findViewById(R.id.order_commodity_count)).setText("x"+ Integer.valueOf(orderProductCountMeta.getNum()).toString());
				float density = ((ZhiyueApplication) getApplication()).getDisplayMetrics().density;//计算图片宽高
				// Thumbnails are 50dp square in pixels. Example: density 3 gives 150 by 150.
				int width = (int) (50 * density);
				// The blank check is made on getImage(), but the id loaded comes from the first
				// entry of getImages().
				if (StringUtils.isBlank(orderProductCountMeta.getImage())) {
					view.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
					view.findViewById(R.id._progress_bar).setVisibility(View.GONE);
				} else {
					// The id is written to the activity-level imageId field and then passed on at
					// once, so only the value just set is read.
					imageId = orderProductCountMeta.getImages()[0];
					
					initImageView((ImageView) view.findViewById(R.id.img_order_commodity_item), imageId, width, width);
				}
				
				((LinearLayout)this.view.findViewById(R.id.lay_products_root)).addView(view);
			}
			
			/**
			 * Does nothing for a blank id. Otherwise it builds a sized image URL and loads it into
			 * the view through a scoped fetcher, and the callback does nothing with the returned
			 * bitmap.
			 */
			private void initImageView(ImageView imageView, String imageId, int width, int height){
				if( StringUtils.isBlank(imageId) )
					return ;
				String imgUrl = ZhiyueUrl.genImageUrl0(imageId, width, height);
					((ZhiyueApplication) getApplication())
							.createScopedImageFetcher().loadImageByUrl(
									imgUrl, imageView,
								new ImageWorker.ImageQuery.Callback() {
									@Override
									public void handle(
										ImageWorker.ImageQuery query, Bitmap bitmap) {
									}
								});
			}
		}
	}
	
	/**
	 * Scratch field written by insertProduct just before each thumbnail load; it is shared by all
	 * rows.
	 */
	String imageId;
}
