/*
 * Shows one order's details and the actions its current status allows, with one layout of buttons
 * for received orders and another for the rest. onCreate reads the order id and list type from the
 * intent and looks for a cached OrderOrderMeta; it calls loadMeta only when nothing is cached, and
 * initActivityView then fills the order rows, the product rows and the buttons. Each action runs
 * an OrderAsyncTask call whose callback shows a notice, sets RESULT_OK with the order id and calls
 * reloadMeta, which fetches again and rebuilds only the buttons. For some non-received orders,
 * gotoPost re-fetches the order every 5 seconds; needLoop and notLoop let onPause, finish,
 * onDestroy and pull-to-refresh stop that polling and let onResume restart it.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.util.TypedValue;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.io.net.ZhiyueUrl;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderOrderMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductCountMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMeta;
import com.dormevio.zhiyue.android.model.meta.order.ProductReviewMetas;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.OrderClosedDialog;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;

import java.util.List;

public class OrderPlacedDetailActivity extends FrameActivity{
	
	/**
	 * Key into meta.getData() for the delivery address; it has the same value as FIELDS_ADDR.
	 */
	static final String ADD = "addr";
	static final String FIELDS_NAME = "name";
	static final String FIELDS_TEL = "tel";
	static final String FIELDS_ADDR = "addr";
	/**
	 * Key into meta.getData() for the phone number shown in the customer phone row and dialed from
	 * its call icon.
	 */
	static final String TEL = "tel";
	static final String CREATE_TIME = "CREATE_TIME";
	/** 自提功能标记，值为0，1 */
	private static final String SELF ="self";
	/** 送货功能标记，值为0，1*/
	private static final String TO_HOME ="toHome";
	
	/** 订单自提点地址 */
	private static final String ADDRESS = "fetchAddress";
	/** 最小拼单金额 */
	private static final String MINAMOUNT = "minAmount";
	/**
	 * Key into meta.getData() for the buyer's message; the message row is hidden when this value
	 * is blank.
	 */
	static final String MEMO = "memo";
	/**
	 * Intent extra key for the list type; it is read in onCreate and written by every start
	 * method.
	 */
	static final String Type = "type";
	/**
	 * Intent extra key for the order id, used both in the launch intents and in the result intent
	 * from buildResultIntent.
	 */
	static final String OrderId = "orderId";
	
	/**
	 * Replaced by each showLoadingDialog call and dismissed by ApplyOrderCallback and
	 * ConfirmOrderCallback, so each action calls showLoadingDialog before it starts its task.
	 */
	Dialog loadingDialog;
	/**
	 * Current order; replaced by the results of loadMeta, reloadMeta and the polling callback, and
	 * read by every init method.
	 */
	OrderOrderMeta meta;
	/**
	 * Comes from the launch intent and is reset to meta.getOrderId() on each initBtn call; every
	 * server action uses it.
	 */
	String orderId;
	/**
	 * Passed to findOrder and to OrderPlacedListActivity.isReceivedOrder; the second call decides
	 * which of the two button layouts initBtn builds.
	 */
	String type;
	Button btnApplyOrder;
	Button btnCancelOrder;
	Button btnConfirmOrder;
	/**
	 * Set in initOrderInfo and read by initBtn to show or hide the call icon, so initOrderInfo has
	 * to run before the first initBtn.
	 */
	View customerTel;
	/**
	 * Set to true only when gotoPost is first started from initBtn; it is never reset here, so
	 * once true, onResume can restart polling.
	 */
	boolean needLoop = false;
	/**
	 * While true, no new poll request starts, and a poll result that is already on its way is
	 * ignored; stopPost sets it.
	 */
	boolean notLoop;
	/**
	 * Both are null when no poll is pending; stopPost clears them after it removes the callback.
	 */
	Handler handler;
	Runnable runnable;
	NLPullRefreshView refreshOrder;

	/**
	 * Request codes for the screens this activity opens; onActivityResult reacts to
	 * REQUEST_CODE_PAY, REQUEST_CODE_APPEAL, REQUEST_CODE_REVIEW and REQUEST_REVIEW_DETAIL.
	 */
	static final int REQUEST_REVIEW_SHOP = 5;
	static final int REQUEST_REVIEW_DETAIL = 6;
	static final int REQUEST_CODE_REVIEW = 7;
	static final int REQUEST_CODE_APPEAL =8;
	static final int REQUEST_CODE_PAY =9;
	
	/**
	 * Filled from meta.getProducts() in initProductInfo; the non-received status 14/15 case reads
	 * its size, so initProductInfo has to run first.
	 */
	List<OrderProductCountMeta> orderProductCountMetaList;
	/**
	 * Ends up holding the last product in the list after the loop in initProductInfo; when the
	 * order has one product, the single-product review path passes it on.
	 */
	OrderProductCountMeta countItem;
	/**
	 * First image id of the product row most recently inserted with an image.
	 */
	String imageId;
	
	/**
	 * Opens the detail screen for a given list type and expects a result; the caller can read the
	 * order id back with getOrderIdForResult.
	 */
	public static void startForResult(Activity context, String orderId,
			String type, int request) {
		Intent intent = new Intent(context, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);

		intent.putExtra(Type, type);
		context.startActivityForResult(intent, request);
	}
	public static void start(Activity context, String orderId, String type) {
		Intent intent = new Intent(context, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);

		intent.putExtra(Type, type);
		context.startActivity(intent);
	}
	/**
	 * Same as startForResult with the list type fixed to "0".
	 */
	public static void startForPlacedOrderForResult(Activity context,String orderId,int request) {
		Intent intent = new Intent(context, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, "0");
		context.startActivityForResult(intent,request);
	}
	/**
	 * Launches with the list type fixed to "1" and expects no result.
	 */
	public static void startForConfirmedOrder(Activity context,String orderId) {
		Intent intent = new Intent(context, OrderPlacedDetailActivity.class);
		intent.putExtra(OrderId, orderId);
		intent.putExtra(Type, "1");
		context.startActivity(intent);
	}
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
			
		setContentView(R.layout.order_detail_layout);
			
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		
		Intent intent = getIntent();
		orderId = intent.getStringExtra(OrderId);
		type = intent.getStringExtra(Type);
		
		// A cached order is shown at once with no network request; loadMeta runs only when the
		// cache has no match.
		meta = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getOrderManagers().getOrderPlacedListManager()
				.findOrder(type, orderId);
		
		refreshOrder = (NLPullRefreshView) findViewById(R.id.refresh_order);
		// Pull-to-refresh first stops any pending poll so that a late poll result cannot overwrite
		// the newly loaded order; initBtn can start polling again once loadMeta's result arrives.
		refreshOrder.setRefreshListener(new NLPullRefreshView.RefreshListener() {

			@Override
			public void onRefresh(NLPullRefreshView view) {
				if (needLoop) {
					notLoop = true;
					stopPost();
				}
				loadMeta();
			}
		});
			
		if (meta == null)
			loadMeta();
		else{
			initActivityView();
		}
		
	}
	
	@Override
	public void onDestroy(){
		super.onDestroy();
		if (needLoop)
			stopPost();
		View view = findViewById(R.id.order_detail_list);
		ImageWorker.recycleImageViewChilds(view);
		ImageWorker.recycleImageViewChilds(findViewById(R.id.qrcode_order));
	}

	/**
	 * Full load: onBegin shows the progress indicator and hides the order body and buttons. On
	 * success the whole view is rebuilt through initActivityView and the body is shown again; on
	 * failure only a notice appears and the body stays hidden until a refresh works.
	 */
	private void loadMeta() {
			
		ZhiyueApplication application = (ZhiyueApplication) getApplication();

		OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
				application.getZhiyueModel());
		
		orderAsyncTask.getOrderOrderInfo(orderId, new OrderAsyncTask.OrderOrderCallback() {
			
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.order_body).setVisibility(View.GONE);
				findViewById(R.id.lay_take_status).setVisibility(View.GONE);
			}
			
			@Override
			public void handle(Exception e, OrderOrderMeta message) {

				findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
				refreshOrder.finishRefresh();
				if (e == null && message != null) {
					meta = message;
					initActivityView();
					findViewById(R.id.order_body).setVisibility(View.VISIBLE);
				}else {
					Notice.noticeException(getActivity(), e);
				}
			}
		});	
	}
	/**
	 * The order of the calls matters: initOrderInfo sets customerTel and initProductInfo sets
	 * orderProductCountMetaList, and initBtn reads both.
	 */
	private void initActivityView() {	
		if (meta == null)
			return;
		initOrderInfo();
		initProductInfo();
		initBtn();
		findViewById(R.id.body).setVisibility(View.VISIBLE);
	}
	/**
	 * Each row is an included layout with a menu_name label and a menu_content value, so each row
	 * is filled through that pair of child views.
	 */
	private void initOrderInfo(){
		
		View id = findViewById(R.id.order_id);
		View createTime = findViewById(R.id.order_create_time);
		View customerName = findViewById(R.id.order_customer_name);
		View customerAddress = findViewById(R.id.order_customer_address);
		View customerMessage = findViewById(R.id.order_customer_message);
		View payWay = findViewById(R.id.order_pay_ways);
		customerTel =findViewById(R.id.order_customer_phone);
		View dispatchMode = findViewById(R.id.order_dispatch_ways);
		View fetchAddress = findViewById(R.id.order_fetch_address);
		View shopPhone = findViewById(R.id.order_shop_phone);
		
		((TextView) id.findViewById(R.id.menu_name)).setText(R.string.order_number);
		((TextView) id.findViewById(R.id.menu_content)).setText(meta.getOrderId());
		
		((TextView) createTime.findViewById(R.id.menu_name)).setText(R.string.order_time);
		((TextView) createTime.findViewById(R.id.menu_content)).setText(DateUtils.format(meta.getCreateTime()));
		
		((TextView) customerName.findViewById(R.id.menu_name)).setText(R.string.hint_username);
		((TextView) customerName.findViewById(R.id.menu_content)).setText(meta.getBuyer().getName());
		
		((TextView) customerTel.findViewById(R.id.menu_name)).setText(R.string.shop_phone);
		((TextView) customerTel.findViewById(R.id.menu_content)).setText(meta.getData().get(TEL));
		
		
		((TextView) customerAddress.findViewById(R.id.menu_name)).setText(R.string.admin_post_contact_title_address);
		((TextView) customerAddress.findViewById(R.id.menu_content)).setText(meta.getData().get(ADD));

		// The buyer message row is shown only when the memo is not blank; otherwise the whole row
		// is removed with GONE.
		if (StringUtils.isNotBlank(meta.getData().get(MEMO))) {
			
			((TextView) customerMessage.findViewById(R.id.menu_name)).setText(R.string.order_consumer_message);
			((TextView) customerMessage.findViewById(R.id.menu_content)).setText(meta.getData().get(MEMO));
		} else {
			customerMessage.setVisibility(View.GONE);
		}
		
		
		((TextView) payWay.findViewById(R.id.menu_name)).setText(R.string.order_pay_way);
		((TextView) payWay.findViewById(R.id.menu_content)).setText(meta.getPay().getPayStatusMessage());
		((TextView) payWay.findViewById(R.id.menu_content)).setTextColor(getActivity().getResources().getColor(R.color.iOS7_d0));
	
		((ImageView)customerTel.findViewById(R.id.img_call)).setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Dials whatever phone number the order data holds under "tel"; initBtn hides this
				// icon for non-received orders and when the number is blank.
				ViewUtils.callTelephone(getActivity(),"tel:" + meta.getData().get("tel"));
			}
		});
		// The dispatch rows are hidden only when both flags are absent. When both flags are "1",
		// the to-home block runs second, so its label wins and the pickup address stays hidden.
		// Example: self "1" with toHome "0" shows pickup and the fetchAddress value.
		if (meta.getData().get(SELF) != null || meta.getData().get(TO_HOME) != null) {
			
			if (meta.getData().get(SELF) !=null && "1".equals(meta.getData().get(SELF))) {
				((TextView)dispatchMode.findViewById(R.id.menu_name)).setText(R.string.order_dispatch_way);
				((TextView)dispatchMode.findViewById(R.id.menu_content)).setText(R.string.dispatch_self);
				
				fetchAddress.setVisibility(View.VISIBLE);
				((TextView)fetchAddress.findViewById(R.id.menu_name)).setText(R.string.order_dispatch_address);
				((TextView)fetchAddress.findViewById(R.id.menu_content)).setText((meta.getData().get(ADDRESS)));
			}
			if (meta.getData().get(TO_HOME) != null && "1".equals(meta.getData().get(TO_HOME))) {
				((TextView)dispatchMode.findViewById(R.id.menu_name)).setText(R.string.order_dispatch_way);
				((TextView)dispatchMode.findViewById(R.id.menu_content)).setText(R.string.dispatch_to_home);
				fetchAddress.setVisibility(View.GONE);
			}

		} else {
			dispatchMode.setVisibility(View.GONE);
			fetchAddress.setVisibility(View.GONE);
		}
		
		// The shop phone row needs a non-blank owner phone and an order that is not a received
		// order; any other case hides the row.
		if (StringUtils.isNotBlank(meta.getItem().getOwner().getTel())  && !OrderPlacedListActivity.isReceivedOrder(type)) {
			((TextView)shopPhone.findViewById(R.id.menu_name)).setText(R.string.order_shop_phone);
			((TextView)shopPhone.findViewById(R.id.menu_content)).setText(meta.getItem().getOwner().getTel());
		} else 
			shopPhone.setVisibility(View.GONE);
		
		// The group-buy block appears only for order type 2 with group data present. Its countdown
		// is filled once, from the close time, at the moment this method runs.
		if (meta.getType() == 2 && meta.getGroup() !=null) {
			
			findViewById(R.id.group_buy_info).setVisibility(View.VISIBLE);
			((TextView)findViewById(R.id.group_buying_time_begin)).setText(DateUtils.format(meta.getGroup().getStartTime()));
			((TextView)findViewById(R.id.group_buying_time_end)).setText(DateUtils.format(meta.getGroup().getCloseTime()));
			
			((TextView)findViewById(R.id.group_buying_amount_begin)).setText(meta.getGroup().getMinAmount());
			((TextView)findViewById(R.id.group_buying_amount_join)).setText(meta.getGroup().getSellAmount());
			toTransRemain(meta.getGroup().getCloseTime());
			((TextView)findViewById(R.id.warn_text)).setText(meta.getGroup().getNotice());
			
	
		} else
			findViewById(R.id.group_buy_info).setVisibility(View.GONE);
	}
	
	/**
	 * Rebuilds the product rows and totals; when getProducts() is null, the list and totals keep
	 * what they already show.
	 */
	private void initProductInfo(){
		orderProductCountMetaList = meta.getProducts();
		if (orderProductCountMetaList != null) {
			int count = 0;
			Double amount = new Double(0);
			// Recycles the old row bitmaps and removes the old rows first, so that running this
			// again after a reload does not stack duplicate rows.
			ImageWorker.recycleImageViewChilds (findViewById(R.id.order_detail_list));
			((LinearLayout)findViewById(R.id.order_detail_list)).removeAllViewsInLayout();
			for(int j = 0;j<orderProductCountMetaList.size();j++){
				countItem = orderProductCountMetaList.get(j);
				insertProduct(countItem);
				count += countItem.getNum();
				// Prices are strings parsed as doubles and multiplied by the quantity. Example: 2
				// × "3.50" plus 1 × "10" gives count 3 and amount 17.0, shown as "3件商品" and
				// "17.00元". A non-numeric price throws NumberFormatException here.
				amount += countItem.getNum() * Double.parseDouble(countItem.getPrice());
				
			}
			((TextView)findViewById(R.id.order_list_count)).setText(count + "件商品");
			((TextView)findViewById(R.id.order_all_price)).setText(String.format("%.2f", amount) + "元");
			// The list container is made visible only when at least one unit was counted.
			if (count !=0)
				findViewById(R.id.order_detail_list).setVisibility(View.VISIBLE);
		}
	}
	/**
	 * Requests a sized image URL for the id and loads it into imageView through a scoped fetcher.
	 * A blank id makes no request, and the completion callback does nothing.
	 */
	private void initImageView(ImageView imageView, String id, int width,
			int wantedStdDefnHeight) {

		if (StringUtils.isBlank(id)) {
			return;
		}

		String url = ZhiyueUrl.genImageUrl0(id, width, wantedStdDefnHeight);
		((ZhiyueApplication) getApplication()).createScopedImageFetcher()
				.loadImageByUrl(url, imageView,
				new ImageWorker.ImageQuery.Callback() {

					@Override
					public void handle(ImageWorker.ImageQuery query, Bitmap result) {
					}
				});

	}
	/**
	 * Runs on the first display and again after every reload or poll, and it attaches fresh click
	 * listeners each time. The seller note row always starts hidden and is shown again only when
	 * there is something to show.
	 */
	private void initBtn(){
		Intent intent = new Intent(getActivity(), OrderPlacedDetailActivity.class);
		orderId = meta.getOrderId();
		View orderButtonView = findViewById(R.id.lay_take_status);
		
		View shopMessage = findViewById(R.id.order_shop_messages);	
		
		shopMessage.setVisibility(View.GONE);

		// The reason and the seller memo are joined by one space. Example: reason "A" with memo
		// "B" shows "A B", and reason "A" alone shows "A ".
		if (StringUtils.isNotBlank(meta.getReason())) {
			((TextView)shopMessage.findViewById(R.id.menu_content)).setText(meta.getReason()+" ");
			if (StringUtils.isNotBlank(meta.getSellerMemo()))
			((TextView)shopMessage.findViewById(R.id.menu_content)).setText(meta.getReason()+" "+meta.getSellerMemo());
			shopMessage.setVisibility(View.VISIBLE);

		} else if (StringUtils.isNotBlank(meta.getSellerMemo())) {
			
			((TextView)shopMessage.findViewById(R.id.menu_content)).setText(meta.getSellerMemo());
			shopMessage.setVisibility(View.VISIBLE);
			
		}
		btnApplyOrder = (Button)orderButtonView.findViewById(R.id.btn_apply_order);
		btnCancelOrder =(Button)orderButtonView.findViewById(R.id.btn_cancel_order);
		btnConfirmOrder = (Button)orderButtonView.findViewById(R.id.btn_confirm_order);
	
		
		((TextView)findViewById(R.id.order_status)).setText(meta.getStatusMessage());
		// Received-order layout. The call icon is shown only when there is a number to call.
		if (OrderPlacedListActivity.isReceivedOrder(type)) {
			if (StringUtils.isNotBlank(meta.getData().get("tel")))
				((ImageView)customerTel.findViewById(R.id.img_call)).setVisibility(View.VISIBLE);
			else 
				((ImageView)customerTel.findViewById(R.id.img_call)).setVisibility(View.GONE);
			if (shopMessage.getVisibility() ==View.VISIBLE)
				((TextView)shopMessage.findViewById(R.id.menu_name)).setText(R.string.order_close_intro);
		
			// Statuses with no case of their own go to default, which changes nothing; the button
			// bar then keeps the visibility it had from the previous initBtn call or from the
			// layout.
			switch (meta.getStatus()) {

			// Statuses 0 and 3 offer a close button and a confirm button.
			case 0:
			case 3:
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.VISIBLE);
			
				
				btnCancelOrder.setText(R.string.oreder_close_text);
				btnConfirmOrder.setText(R.string.order_shop_confirm_text);
				

				btnCancelOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);

						// Closing goes through OrderClosedDialog; only its onClosed callback marks
						// the result and reloads, so dismissing the dialog any other way changes
						// nothing here.
						new OrderClosedDialog(getActivity(),meta,new OrderClosedDialog.CloseCallback() {
							
							@Override
							public void onClosed() {
								Intent resultIntent = buildResultIntent();
								setResult(RESULT_OK, resultIntent);
								reloadMeta();
							}
						}).show();
						
					}
				});
				btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						showLoadingDialog(R.string.order_dealing_shop_text);

						OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
								((ZhiyueApplication) getApplication()).getZhiyueModel());
						// Confirming shows a loading dialog first, because ConfirmOrderCallback
						// dismisses loadingDialog when the request finishes.
						orderAsyncTask.confirmOrder(orderId,new ConfirmOrderCallback(R.string.order_confirmed_shop_text));
					}
				});
		
				break;
			// Status 1 splits on pay type: pay type 1 gets a refund button, and any other pay type
			// gets a close button. Each branch ends with its own break, so control never falls
			// into case 2.
			case 1:
				orderButtonView.setVisibility(View.VISIBLE);
				if (1 == meta.getPay().getType()) {
					btnApplyOrder.setVisibility(View.VISIBLE);
					btnApplyOrder.setText(R.string.order_refund);
					btnCancelOrder.setVisibility(View.GONE);
					btnConfirmOrder.setVisibility(View.GONE);

					btnApplyOrder.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							
							CuttDialog.createConfirmDialog(OrderPlacedDetailActivity.this, 
									getLayoutInflater(), 
									getString(R.string.order_dialog_refund_text), 
									"", 
									getString(R.string.btn_ok), 
									true, new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View v) {
											showLoadingDialog(R.string.order_dealing_refund_text);
											OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
													((ZhiyueApplication) getApplication()).getZhiyueModel());
											// The refund is sent as orderCancel with two empty
											// strings, and its result is handled by
											// ApplyOrderCallback.
											orderAsyncTask.orderCancel(orderId, "", "", new ApplyOrderCallback(R.string.order_refund_success_from_shop));
										}
								});
						}
					});
					break;
				} else {
					

					btnApplyOrder.setVisibility(View.GONE);
					btnCancelOrder.setVisibility(View.VISIBLE);
					btnConfirmOrder.setVisibility(View.GONE);

					btnCancelOrder.setText(R.string.oreder_close_text);
					btnCancelOrder.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnCancelOrder);
							
							new OrderClosedDialog(getActivity(), meta, new OrderClosedDialog.CloseCallback() {
								
								@Override
								public void onClosed() {
									Intent resultIntent = buildResultIntent();
									setResult(RESULT_OK, resultIntent);
									reloadMeta();
								}
							}).show();
						}
					});
					break;
				}
				
			// These statuses hide the button bar completely.
			case 2:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 10:
			case 11:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 12:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 13:
				orderButtonView.setVisibility(View.GONE);
				break;
			// Statuses 14 and 15 offer a single button that opens the shop's comment view for all
			// products of the order.
			case 14:	
			case 15:
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);

				btnCancelOrder.setText(R.string.product_comment_details_title);
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ProductCommentShopActivity.start(getActivity(), meta.getOrderId(), meta.getProducts(), REQUEST_REVIEW_SHOP);
					}
				});
				break;
			// Status 20 colors the status text and offers two buttons, one that denies the refund
			// and one that grants it. Each goes through a confirm dialog before the request is
			// sent.
			case 20:
				orderButtonView.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.order_status)).setTextColor(getActivity().getResources().getColor(R.color.iOS7_f0));
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.VISIBLE);

				btnCancelOrder.setText(R.string.order_refuse_refund);
				btnConfirmOrder.setText(R.string.order_refund_to_customer);
					
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);

						CuttDialog.createConfirmDialog(OrderPlacedDetailActivity.this, 
								getLayoutInflater(), 
								getString(R.string.order_deny_refund_text), 
								"", 
								getString(R.string.btn_ok), 
								true, new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {
										showLoadingDialog(R.string.order_dealing_refund_text);
										OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
												((ZhiyueApplication) getApplication()).getZhiyueModel());
										orderAsyncTask.refundDeny(orderId,  new ApplyOrderCallback(R.string.order_deny_refund_success));
									}
							});
					}
				});
				btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						CuttDialog.createConfirmDialog(OrderPlacedDetailActivity.this, 
								getLayoutInflater(), 
								getString(R.string.order_dialog_refund_text), 
								"", 
								getString(R.string.btn_ok), 
								true, new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View v) {
										showLoadingDialog(R.string.order_dealing_refund_text);
										OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
												((ZhiyueApplication) getApplication()).getZhiyueModel());
										orderAsyncTask.refundConfirm(orderId,  new ApplyOrderCallback(R.string.order_refund_success_from_shop));
									}
							});
					}
				});
				break;
			case 21:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 22:
				orderButtonView.setVisibility(View.GONE);
				break; 
			case 23:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 24:
			case 25:
				orderButtonView.setVisibility(View.GONE);
				break; 		
			case 26:
				orderButtonView.setVisibility(View.GONE);
				break;
			// Status 10003 offers only the close action, built the same way as the close action
			// for statuses 0 and 3.
			case 10003:
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
				
				btnCancelOrder.setText(R.string.oreder_close_text);
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);

						new OrderClosedDialog(getActivity(), meta, new OrderClosedDialog.CloseCallback() {
							
							@Override
							public void onClosed() {
								Intent resultIntent = buildResultIntent();
								setResult(RESULT_OK, resultIntent);
								reloadMeta();
							}
						}).show();
					}
				});
				break;
			default:
				 break;
			}
		} else {
			((ImageView)customerTel.findViewById(R.id.img_call)).setVisibility(View.GONE);
			// The payment notice is shown only for status 2 with pay type 1; getPay() is checked
			// for null first.
			if (meta.getStatus() == 2 && meta.getPay()!=null &&
					1 == meta.getPay().getType()) {
				((TextView)findViewById(R.id.text_order_notice)).setText(meta.getNotice());
				((TextView)findViewById(R.id.text_order_notice)).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_order_notice).setVisibility(View.VISIBLE);
			} else {
				((TextView)findViewById(R.id.text_order_notice)).setVisibility(View.GONE);
				findViewById(R.id.lay_order_notice).setVisibility(View.GONE);
			}
			if (meta.getType() == 1 || meta.getType() == 2) {
				Bitmap qrCodeBitmap = null;
				try {
					
					if (StringUtils.isNotBlank(meta.getNum())) {
						((TextView)findViewById(R.id.text_order_code)).setText(meta.getNum());
						int lineLength = (int)(((ZhiyueApplication) getApplication()).getSystemManager().getDisplayMetrics().density * 108f);
						qrCodeBitmap = ImageUtils.create2DCode("order://" + meta.getNum(), lineLength, lineLength);
					}
				} catch (Exception err) {
				
				} finally {
					
					if (qrCodeBitmap == null) {
						findViewById(R.id.qrcode_order).setVisibility(View.GONE);	
					} else {
						// Status 2 never shows the code; the new bitmap is recycled right away
						// because nothing holds it.
						if (meta.getStatus() == 2) {
							findViewById(R.id.qrcode_order).setVisibility(View.GONE);
							qrCodeBitmap.recycle();
						} 
						else {
							// Recycles the previous QR bitmap before the new one is set, since
							// initBtn can run many times on the same view.
							ImageWorker.recycleImageViewChilds (findViewById(R.id.qrcode_order));
							findViewById(R.id.qrcode_order).setVisibility(View.VISIBLE);	
							((ImageView) findViewById(R.id.qrcode)).setImageBitmap(qrCodeBitmap);	
							// Polling starts only while the status is 3 or 1. Each poll result
							// runs initBtn again, which reaches this point and schedules the next
							// poll, so polling goes on every 5 seconds until the status changes.
							if ((meta.getType() == 1 || meta.getType() == 2)
									&& (meta.getStatus() == 3
											|| meta.getStatus() == 1)) {
								needLoop = true;
								notLoop = false;
								gotoPost();											
							}
						}
					}
				}
			}
			if (shopMessage.getVisibility() ==View.VISIBLE)
				((TextView)shopMessage.findViewById(R.id.menu_name)).setText(R.string.order_shop_message);
		
			// The status cases below build this layout's buttons.
			switch (meta.getStatus()) {
			// Statuses 0 and 3 offer cancel only, sent as orderCancel after a confirm dialog.
			case 0:
			case 3:
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
			
					
				btnCancelOrder.setText(R.string.order_cancel_text);
					
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);

						CuttDialog.createConfirmDialog(getActivity(), 
								getLayoutInflater(), 
								getString(R.string.order_cancle_dialog_text), 
								"", 
								getString(R.string.btn_ok), 
								false,
								new CuttDialog.ConfirmCallback() {

											@Override
											public void onClick(View v) {
												showLoadingDialog(R.string.order_cancle_dialog_title);
												OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
														((ZhiyueApplication) getApplication()).getZhiyueModel());
												orderAsyncTask.orderCancel(orderId, "", "", new ApplyOrderCallback(R.string.order_cancel_success_text));
											}
									});
					}
				});
				break;
			// Status 1 with pay type 1 offers a refund request and a confirm-received action;
			// other pay types offer an apply-to-close action and a confirm-done action. Both
			// branches break before case 2.
			case 1:
				orderButtonView.setVisibility(View.VISIBLE);
				if (1 == meta.getPay().getType()) {
					btnApplyOrder.setVisibility(View.VISIBLE);
					btnCancelOrder.setVisibility(View.GONE);
					btnConfirmOrder.setVisibility(View.VISIBLE);
					
					btnApplyOrder.setText(R.string.order_refund_text);
					btnConfirmOrder.setText(R.string.order_confirm_text);
					
					btnApplyOrder.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);

							CuttDialog.createConfirmDialog(getActivity(), 
									getLayoutInflater(), 
									getString(R.string.order_refund_customer_dialog_text), 
									"", 
									getString(R.string.region_confirm_btn), 
									false, new CuttDialog.ConfirmCallback() {
										
										@Override
										public void onClick(View v) {
											showLoadingDialog(R.string.order_dealing_refund_text);
											OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
													((ZhiyueApplication) getApplication()).getZhiyueModel());
											orderAsyncTask.refundApply(orderId, new ApplyOrderCallback(R.string.order_applied_refund_text));
										}
									});
						}
					});
					btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);
							CuttDialog.createConfirmDialog(getActivity(), 
									getLayoutInflater(), 
									getString(R.string.order_confirm_text), 
									getString(R.string.order_confirm_customer_dialog_text), 
									getString(R.string.region_confirm_btn), 
									false, new CuttDialog.ConfirmCallback() {
										
										@Override
										public void onClick(View v) {
											showLoadingDialog(R.string.order_pay_fail_apli_doing);
											OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
													((ZhiyueApplication) getApplication()).getZhiyueModel());
											orderAsyncTask.finishOrder(orderId, new ApplyOrderCallback(R.string.order_paied_to_shop));
										}
									});
						}
					});
					break;
				} else {
					

					btnApplyOrder.setVisibility(View.VISIBLE);
					btnCancelOrder.setVisibility(View.GONE);
					btnConfirmOrder.setVisibility(View.VISIBLE);

					btnApplyOrder.setText(R.string.order_apply_colse);
					btnConfirmOrder.setText(R.string.order_confirm_done);
					btnApplyOrder.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);

							// Offers ways to reach the shop rather than closing the order
							// directly; see showConfirmDialog.
							showConfirmDialog(meta.getItem().getOwnerTel());
	
						}
					});
					
					btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
						
						@Override
						public void onClick(View v) {
							ViewUtils.setViewPause(btnApplyOrder);
							ViewUtils.setViewPause(btnConfirmOrder);
							
							CuttDialog.createConfirmDialog(getActivity(), 
									getLayoutInflater(), 
									getString(R.string.order_to_do_comfirm_customer), 
									"", 
									getString(R.string.region_confirm_btn), 
									false, new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View v) {
											showLoadingDialog(R.string.order_doing_deal_text);
											OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
													((ZhiyueApplication) getApplication()).getZhiyueModel());
											orderAsyncTask.finishOrder(orderId, new ApplyOrderCallback(R.string.order_done_text));
										}
								});
						}
					});
					break;
				}
			// Status 2 offers to give up the order or to pay again.
			case 2:
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.VISIBLE);
			
				
				btnCancelOrder.setText(R.string.order_give_up);
				btnConfirmOrder.setText(R.string.order_pay_again);
				
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);

						CuttDialog.createConfirmDialog(getActivity(), 
								getLayoutInflater(), 
								getString(R.string.order_cancle_dialog_text), 
								"", 
								getString(R.string.btn_ok), 
								false,
								new CuttDialog.ConfirmCallback() {
												
												@Override
												public void onClick(View v) {
													showLoadingDialog(R.string.order_cancle_dialog_title);
													OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
															((ZhiyueApplication) getApplication()).getZhiyueModel());
													orderAsyncTask.orderCancel(orderId, "", "", new ApplyOrderCallback(R.string.order_cancel_success_text));
												}
										});
					}
				});
				btnConfirmOrder.setOnClickListener(new View.OnClickListener() {
							
					@Override
					public void onClick(View v) {

						ViewUtils.setViewPause(btnCancelOrder);
						ViewUtils.setViewPause(btnConfirmOrder);

						// The amount string is parsed with Float.valueOf, and a bad value throws
						// here. When the payment screen returns RESULT_OK under REQUEST_CODE_PAY,
						// onActivityResult reloads the order.
						OrderPayActivity.startForResult(getActivity(),orderId,Float.valueOf(meta.getAmount()),REQUEST_CODE_PAY);
					}
				});
				break;
			case 10:	
			case 11:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 12:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 13:
				orderButtonView.setVisibility(View.GONE);
				break;
			// Statuses 14 and 15: an order with exactly one product looks up its review, and any
			// other count opens the review list. The break inside the if is what stops the
			// one-product path from reaching the list setup below.
			case 14:
			case 15:
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.GONE);
				btnCancelOrder.setVisibility(View.VISIBLE);
				btnConfirmOrder.setVisibility(View.GONE);
				// 只有一个product只进行商品的评论
				if (orderProductCountMetaList.size() == 1) {
					ZhiyueApplication application = (ZhiyueApplication) getApplication();
					OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
							application.getZhiyueModel());
					
					// While the review lookup is running, the button still carries the text and
					// listener from the layout or from an earlier initBtn call.
					orderAsyncTask.getReviews(orderId,true,null,false,new OrderAsyncTask.ProductReviewListCallback() {
						
						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						}

						@Override
						public void handle(Exception e,
								ProductReviewMetas result, int newCount,boolean hasMore) {
							findViewById(R.id.header_progress).setVisibility(View.GONE);

							if (e == null && result != null) {
								// This local meta shadows the activity's order field and holds the
								// first review, or null when there is none. The button text tells
								// the two cases apart, and the review screen gets null when no
								// review exists.
								ProductReviewMeta meta = null;
								if (result.getItems()!=null && result.getItems().size() !=0) {
								 meta = result.getItems().get(0);
								 btnCancelOrder.setText(R.string.product_comment_details_title);

								} else { 
									btnCancelOrder.setText(R.string.product_commnet_goto);

								}
								final ProductReviewMeta meta1 = meta;
								btnCancelOrder.setOnClickListener(new View.OnClickListener() {
									
									@Override
									public void onClick(View v) {
										// countItem is the order's only product here, because this
										// path runs only when the list has size 1.
										ProductCommentCustomerActivity.start(getActivity(), countItem, meta1,orderId, REQUEST_REVIEW_DETAIL);
									}
								});
							} else {
								Notice.notice(getActivity(), getString(R.string.error_core_error)+":"+(e!=null?e.getMessage():""));
							}
						}
					

					});

					break;

				}
				
				btnCancelOrder.setText(R.string.product_comment_details_title);
				btnCancelOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						// With several products, the review list screen opens under
						// REQUEST_CODE_REVIEW, and a RESULT_OK from it makes onActivityResult
						// reload the order.
						OrderProductCommentListActivity.start(getActivity(), meta.getProducts(), meta.getOrderId(), REQUEST_CODE_REVIEW);
						
					}
				});
		
				break;
		
			// Status 20 only colors the status text and shows no buttons in this layout.
			case 20:
				((TextView)findViewById(R.id.order_status)).setTextColor(getActivity().getResources().getColor(R.color.iOS7_f0));

				orderButtonView.setVisibility(View.GONE);
				break;
			case 21:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 22:
				// Status 22 offers an appeal.
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.VISIBLE);
				btnCancelOrder.setVisibility(View.GONE);
				btnConfirmOrder.setVisibility(View.GONE);
			
				btnApplyOrder.setText(R.string.order_appeal_text);
				btnApplyOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnApplyOrder);

						intent.putExtra(OrderId, orderId);
						intent.putExtra(Type, meta.getPay().getType());
						intent.setClass(OrderPlacedDetailActivity.this, OrderCustomerAppealActivity.class);
						// The appeal screen is opened with the pay type as a string; a RESULT_OK
						// from it under REQUEST_CODE_APPEAL reloads the order.
						OrderCustomerAppealActivity.startForResult(getActivity(), orderId, Integer.valueOf(meta.getPay().getType()).toString(), REQUEST_CODE_APPEAL);

					}
				});
				
				break;
			case 23:
				orderButtonView.setVisibility(View.GONE);
				break;
			case 24:
			case 25:
				orderButtonView.setVisibility(View.GONE);
				break;		
			// Status 10003 offers only a refund request, sent with refundApply after a confirm
			// dialog.
			case 10003:
				orderButtonView.setVisibility(View.VISIBLE);
				
				btnApplyOrder.setVisibility(View.VISIBLE);
				btnCancelOrder.setVisibility(View.GONE);
				btnConfirmOrder.setVisibility(View.GONE);
			
				btnApplyOrder.setText(R.string.order_refund_text);
				btnApplyOrder.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						ViewUtils.setViewPause(btnApplyOrder);
						ViewUtils.setViewPause(btnConfirmOrder);
						CuttDialog.createConfirmDialog(getActivity(), 
								getLayoutInflater(), 
								getString(R.string.order_refund_customer_dialog_text), 
								"", 
								getString(R.string.region_confirm_btn), 
								false, new CuttDialog.ConfirmCallback() {
									
									@Override
									public void onClick(View v) {
										showLoadingDialog(R.string.order_dealing_refund_text);
										OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
												((ZhiyueApplication) getApplication()).getZhiyueModel());
										orderAsyncTask.refundApply(orderId, new ApplyOrderCallback(R.string.order_applied_refund_text));
									}
								});
					}
				});
				break;	
			default:
				break;
			}
		}
	}
	@Override
	public void finish() {
		if (needLoop) 
			stopPost();
		super.finish();
	}
	/**
	 * notLoop is set before anything is removed, so a request that is already on its way is
	 * ignored when it returns. needLoop stays true, which lets onResume restart polling.
	 */
	private void stopPost(){
		notLoop = true;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}
	/**
	 * Schedules one fetch 5000 ms later on the thread that calls this method. The fetch is skipped
	 * if polling was stopped in the meantime.
	 */
	private void gotoPost(){

		handler = new Handler();
		runnable = new Runnable() {
	 
			public void run() {

				if (!notLoop && needLoop) {
					OrderAsyncTask orderAsyncTask = new OrderAsyncTask(
							((ZhiyueApplication) getApplication()).getZhiyueModel());
					orderAsyncTask.getOrderOrderInfo(orderId, new OrderAsyncTask.OrderOrderCallback() {
						
						@Override
						public void onBegin() {
							findViewById(R.id.body).setVisibility(View.VISIBLE);
							findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							
							// Confirm is disabled while the fetch runs and enabled again when it
							// finishes, whatever the outcome.
							btnConfirmOrder.setEnabled(false);
						}
						
						@Override
						public void handle(Exception e, OrderOrderMeta message) {
							refreshOrder.finishRefresh();
							btnConfirmOrder.setEnabled(true);
							findViewById(R.id.header_progress).setVisibility(View.GONE);	
							// A result that arrives after stopPost is dropped, so the rest of the
							// handler does not run, but the progress indicator is still hidden
							// first.
							if (notLoop)
								return;
							if (e == null &&  message != null) {
								meta = message;
								// For type 1 or 2, status 14 shows an alert. The initBtn call that
								// follows will not schedule another poll, because polling needs
								// status 1 or 3, so polling ends here.
								if ((meta.getType() == 1 || meta.getType() == 2)  &&meta.getStatus() == 14){
									CuttDialog.createAlertDialog(getActivity(), 
											getLayoutInflater(), 
											getString(R.string.order_uesed_payed), 
											"", 
											getString(R.string.street_add_group_alert_btn), 
											false,
											false,
											null);
								}
								initBtn();
							} else {
								Notice.noticeException(getActivity(), e);
							}
							findViewById(R.id.body).setVisibility(View.VISIBLE);
						}
					});	
				}
			}
		};
		handler.postDelayed(runnable, 5000);
	}
	/**
	 * Builds the contact options. A non-blank shop phone gives two items, call and message;
	 * otherwise an owner user id gives a single item, message; with neither, items stays null.
	 */
	private void showConfirmDialog(final String shopTel) {
		String[] items = null;
		final String[] itemsAll={getString(R.string.order_contact_shop_tel),
			getString(R.string.order_contact_shop_message)};
		final String[] itemsSingel={getString(R.string.order_contact_shop_message)};
		if (StringUtils.isNotBlank(shopTel))
			items = itemsAll;
		else if (StringUtils.isNotBlank(meta.getItem().getOwnerUserId()))
			items = itemsSingel;
		Dialog closeApplyDialog = CuttListDialog.createDialog(
				getActivity(),
				getLayoutInflater(),
				getString(R.string.order_apply_colse),
				items,
				
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int item) {
						// The index depends on how many items were shown. With one item, its index
						// is 0, and case 0 then finds the phone blank and opens the chat instead.
						switch(item){
						case 0:
							if (StringUtils.isNotBlank(shopTel))
								ViewUtils.callTelephone(getActivity(),"tel:" + shopTel);
							else if (StringUtils.isNotBlank(meta.getItem().getOwnerUserId()))
								doChatting(meta.getItem().getOwnerUserId(), meta.getItem().getOwnerName());
							dialog.dismiss();
							break;
						case 1:
							if (StringUtils.isNotBlank(meta.getItem().getOwnerUserId()))
							doChatting(meta.getItem().getOwnerUserId(), meta.getItem().getOwnerName());
							dialog.dismiss();
							break;
						default:
							break;
						}
					}
				},
				null);
		closeApplyDialog.show();
	}	
	/**
	 * Chatting with oneself shows an error notice. A blank owner id or nickname returns without
	 * any message.
	 */
	private void doChatting(String ownerId, String ownerNickName) {
		ZhiyueApplication application = (ZhiyueApplication) getApplication();
		String userId = application.getZhiyueModel().getUserId();
		if (StringUtils.equals(userId, ownerId)) {
			notice(R.string.error_dont_send_to_self);
			return;
		}else if (StringUtils.isBlank(ownerId) || (StringUtils.isBlank(ownerNickName))) {
			return;
		}
		ChattingActivityFactory.startChatting(getActivity(), ownerNickName, ownerId);
	}

	/**
	 * The result carries only the order id under OrderId; hasOrderIdForResult and
	 * getOrderIdForResult let the caller read it back.
	 */
	public Intent buildResultIntent() {
		Intent intent = new Intent();
		intent.putExtra(OrderId, orderId);
		return intent;
	}

	public static boolean hasOrderIdForResult(Intent intent) {
		return intent.hasExtra(OrderId);
	}

	public static String getOrderIdForResult(Intent intent) {
		return intent.getStringExtra(OrderId);
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// A successful payment or appeal passes the result on to this activity's caller and
		// refreshes the order.
		if ((requestCode == REQUEST_CODE_PAY || requestCode == REQUEST_CODE_APPEAL)  && resultCode == RESULT_OK) {
			Intent intent = buildResultIntent();
			setResult(RESULT_OK, intent);
			reloadMeta();
		}

		// A successful review from the detail screen or the list screen has the same effect.
		if ((requestCode == REQUEST_CODE_REVIEW || requestCode == REQUEST_REVIEW_DETAIL ) && resultCode == RESULT_OK) {
			Intent intent = buildResultIntent();
			setResult(RESULT_OK, intent);
			reloadMeta();

		}
	}
	
	/**
	 * Lighter than loadMeta: it keeps the body visible and rebuilds only the buttons, not the
	 * order rows or product rows. It also enables all three buttons, because initBtn never changes
	 * their enabled state.
	 */
	private void reloadMeta() {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
		.getOrderOrderInfo(orderId, new OrderAsyncTask.OrderOrderCallback() {
			
			@Override
			public void onBegin() {
				findViewById(R.id.body).setVisibility(View.VISIBLE);
			}
			
			@Override
			public void handle(Exception e, OrderOrderMeta message) {
				refreshOrder.finishRefresh();
				if (e == null && message != null) {
					meta = message;
					 
					initBtn();
					btnApplyOrder.setEnabled(true);
					btnCancelOrder.setEnabled(true);
					btnConfirmOrder.setEnabled(true);
							
				} else {
					// On failure only a notice is shown; the buttons keep whatever enabled state
					// they had.
					Notice.noticeException(getActivity(), e);
				}
				findViewById(R.id.body).setVisibility(View.VISIBLE);
			}
		});	
	}
	private void insertProduct(final OrderProductCountMeta productCountMeta) {

		// Each row is inflated with a null parent, so its margins come only from the LayoutParams
		// set below.
		View view = getLayoutInflater().inflate(R.layout.order_detail_shop_item, null);
		((TextView) view.findViewById(R.id.order_commodity_name)).setText(productCountMeta.getName());
		((TextView) view.findViewById(R.id.order_commodity_price)).setText(productCountMeta.getPrice() + "元");
		((TextView) view.findViewById(R.id.order_commodity_count)).setText("×" + Integer.valueOf(productCountMeta.getNum()).toString());
		// The thumbnail is 50 dp square; at density 3.0 that is 150 by 150 px.
		int widthPixels = (int) (50 * (((ZhiyueApplication) getApplication()).getDisplayMetrics().density));
		
		// A blank getImage() shows the placeholder; otherwise the first entry of getImages() is
		// loaded into the thumbnail.
		if (StringUtils.isBlank(productCountMeta.getImage())) {
			view.findViewById(R.id.no_img_order_item).setVisibility(View.VISIBLE);
		} else {
			imageId = productCountMeta.getImages()[0];
			initImageView((ImageView) view.findViewById(R.id.img_order_commodity_item),imageId,widthPixels,widthPixels);
		}

		view.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Tapping a row opens that product's detail screen.
				OrderProductDetailInfoActivity.start(getActivity(), productCountMeta.getId(),false,false);
			}
		});
		LinearLayout.LayoutParams layParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		// Adds a 10 dp bottom margin after each product row.
		layParams.setMargins(0, 0, 0, dipToPixels(10));
		view.setLayoutParams(layParams);
		((LinearLayout) findViewById(R.id.order_detail_list)).addView(view);
	}
	
	/**
	 * Converts dp to pixels with the screen's density and truncates the result; 10 dp at density
	 * 1.5 gives 15 px.
	 */
	private int dipToPixels(int dipValue) {
		Resources r = getResources();
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP,dipValue, r.getDisplayMetrics());
		return (int) px;
	}
		
	private void showLoadingDialog(int textId){
		// Each call replaces the stored dialog, and the request callbacks dismiss whichever dialog
		// was stored last.
		loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), textId);
		loadingDialog.show();
	}
	/**
	 * Second counts for one day, one hour and one minute, used to split the remaining time.
	 */
	static final long DayToSecond = 86400;
	static final long HourToSecond =3600;
	static final long MiniteToSecond=60;
	/**
	 * endTime is in epoch milliseconds; a time already past gives zero in every field. Example:
	 * 90,061,000 ms left is 90,061 s, which splits into 1 day, 1 hour, 1 minute and 1 second,
	 * shown as "01". Values below 10 get a leading zero, and a day count of 100 or more is shown
	 * in full.
	 */
	private void toTransRemain(long endTime){
		long currTime = System.currentTimeMillis();
		long intervalTime = 0 ;
		if(endTime > currTime){
			intervalTime = endTime - currTime;
		}
		long waitTimeSecond = intervalTime/1000;
		long day = waitTimeSecond/DayToSecond;
		long hour = waitTimeSecond % DayToSecond/HourToSecond;
		long minite = waitTimeSecond % HourToSecond/MiniteToSecond;
		long second = waitTimeSecond % MiniteToSecond;
		((TextView)findViewById(R.id.group_buying_time_day)).setText((day < 10) ? ("0"+Long.toString(day)) : Long.toString(day));
		((TextView)findViewById(R.id.group_buying_time_hours)).setText((hour < 10) ? ("0"+Long.toString(hour)) : Long.toString(hour));
		((TextView)findViewById(R.id.group_buying_time_minite)).setText((minite < 10) ? ("0"+Long.toString(minite)) : Long.toString(minite));
		((TextView)findViewById(R.id.group_buying_time_second)).setText((second < 10) ? ("0"+Long.toString(second)) : Long.toString(second));
	}
	@Override
	protected void onPause() {
		super.onPause();
		if (needLoop)
			stopPost();
    }
    @Override
    protected void onResume() {
        super.onResume();
        if (needLoop && notLoop) {
        	notLoop = false;
        	gotoPost();
        }
    }
    /**
     * Result handler for the actions that return an ActionMessage. It disables all three buttons
     * while the request runs.
     */
    class ApplyOrderCallback implements GenericAsyncTask.Callback<ActionMessage> {

		int noticeText;
		
		public  ApplyOrderCallback(int noticeText){
			this.noticeText = noticeText;
		}
		@Override
	    public void onBegin() {
			btnApplyOrder.setEnabled(false);
			btnCancelOrder.setEnabled(false);
			btnConfirmOrder.setEnabled(false);
	    }

	    @Override
	    public void handle(Exception e, ActionMessage result,
	            int newCount) {
	    	loadingDialog.dismiss();
	        // Success needs no exception, a non-null result and code 0. On success, reloadMeta
	        // enables the buttons again; on failure this handler enables them itself and shows the
	        // error together with any server message.
	        if (e==null && result !=null && result.getCode() == 0) {
	        	notice(getString(noticeText));
	        	Intent intent = buildResultIntent();
				setResult(RESULT_OK, intent);
	        	reloadMeta();
	      
	        } else {
	        	Notice.notice(getActivity(), getString(R.string.error_core_error)+":"+(e!=null?e.getMessage():"")
	        			+(result!=null?result.getMessage():""));
	        	btnApplyOrder.setEnabled(true);
				btnCancelOrder.setEnabled(true);
				btnConfirmOrder.setEnabled(true);
	        }
	   }
	}
    /**
     * Result handler for the shop's confirm action. Success means only that no exception came
     * back; the returned order is not used, and reloadMeta fetches the order again instead.
     */
    class ConfirmOrderCallback implements OrderAsyncTask.OrderOrderCallback {

		int noticeText;
		
		public ConfirmOrderCallback(int noticeText){
			this.noticeText = noticeText;
		}
		@Override
	    public void onBegin() {
			btnApplyOrder.setEnabled(false);
			btnCancelOrder.setEnabled(false);
			btnConfirmOrder.setEnabled(false);
	    }

	    @Override
	    public void handle(Exception e, OrderOrderMeta result) {
	    	loadingDialog.dismiss();
	        if (e!=null) {
	        	btnApplyOrder.setEnabled(true);
				btnCancelOrder.setEnabled(true);
				btnConfirmOrder.setEnabled(true);
				notice(getString(R.string.order_failed_confirm_text)+ ":"+e.getMessage());
	        } else {
	        	notice(noticeText);
	        	Intent intent = buildResultIntent();
				setResult(RESULT_OK, intent);
	        	reloadMeta();
	        }
	   }
	}
}
