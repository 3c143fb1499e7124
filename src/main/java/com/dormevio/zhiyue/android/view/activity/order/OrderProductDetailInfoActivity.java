/*
 * Shows one shop product. The activity reads a product id and display flags from its intent,
 * fetches the product and its shop through OrderAsyncTask, and hands the data to ProductDetailView
 * for rendering. Pull-to-refresh reruns the same load and puts the previous data back if it fails.
 * For group and rush products, a one-second Handler loop re-renders the sale status and rebinds
 * the buy button until the client end time passes; loadMeta and onDestroy stop that loop first.
 * Buying goes through OrderProductDetailPlaceDialog and, after login, on to the confirm screen,
 * while deleted or sold-out products show a list of related products instead.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.NumberUtils;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;
import com.dormevio.zhiyue.android.view.widget.NLPullRefreshView;

import java.util.List;
import java.util.TreeMap;

public class OrderProductDetailInfoActivity extends FrameActivity {

	/**
	 * Keys looked up in the shop's params map when the purchase is forwarded to the confirm
	 * screen.
	 */
	private static final String MINAMOUNT = "minAmount";
	private static final String ADDRESS = "address";
	private static final String TO_HOME = "toHome";
	private static final String SELF = "self";
	/**
	 * Request code for the confirm screen; a RESULT_OK reply to it finishes this activity as well.
	 */
	final static int REQUEST_PLACE = 10;
	static final int REQUEST_LOGIN_FOR_CONFIRM = 0;// 立即团购登陆
	static final int REQUEST_LOGIN_FOR_NOTICE = 1;// 登陆后请求加入提醒列表

	/**
	 * Intent extra keys written by buildIntent and read back in onCreate.
	 */
	static final String ProductId = "productId";
	static final String ShowAsNormalProduct = "showAsNormalProduct";
	static final String FromShop = "fromShop";
	static final String FromStreet = "fromStreet";

	/**
	 * Replaced each time the buy button opens the order dialog; onActivityResult dismisses it
	 * after login, so that path expects a dialog to have been opened first.
	 */
	OrderProductDetailPlaceDialog dialog;
	Dialog loadingDialog;
	/**
	 * Handed over by the dialog's close callback and read in onActivityResult to build the cart
	 * item and check the group limit.
	 */
	IncreaseDecreaseCountView countView;
	String itemId, productId;
	/**
	 * Both are null while a load is running; loadMeta clears them and restores the old pair if the
	 * load fails.
	 */
	OrderProductMeta productMeta;
	OrderItemMeta orderItemMeta;
	OrderAsyncTask orderAsyncTask;
	ProductDetailView productDetailView;
	/**
	 * Timer state for the group and rush countdown. handler and runnable are non-null only while
	 * the loop runs, and cancel makes a tick that still runs do nothing once stopTimeChange has
	 * set it.
	 */
	Handler handler;
	Runnable runnable;
	boolean cancel;
	NLPullRefreshView mRefreshableView;
	ZhiyueScopedImageFetcher imageFetcher;
	DisplayMetrics displayMetrics;

	/**
	 * Set by pull-to-refresh and passed to ProductDetailView; once set it stays true for every
	 * later load.
	 */
	boolean reload = false;
	boolean fromShop = false; // 是否是商品明细
	boolean fromStreet = false; // 是否是道商详
	boolean showReview = true; // true显示配送，false不显示
	boolean showAsNormalProduct = false;// 是否强制显示为普通商品
	/**
	 * Quantity shown when the order dialog opens; the dialog's count callback keeps it current, so
	 * a reopened dialog starts at the last chosen count.
	 */
	int buyCount = 1;

	/**
	 * Opens the detail screen with a slide-in animation, using the intent from buildIntent.
	 */
	public static void start(final Activity activity, final String productId,
			boolean fromShop, boolean showAsNormalProduct, boolean fromStreet) {
		Intent intent = buildIntent(activity, productId, fromShop,
				showAsNormalProduct, fromStreet);
		activity.startActivity(intent);
		activity.overridePendingTransition(R.anim.push_right_in, R.anim.fade_out);
	}

	/**
	 * Shorthand that never forces the normal-product display.
	 */
	public static void start(final Activity activity, final String productId,
			boolean fromShop, boolean fromStreet) {
		start(activity, productId, fromShop, false, fromStreet);
	}

	/**
	 * Returns null when productId is blank; otherwise returns an intent carrying the id and the
	 * three flags as extras.
	 */
	public static Intent buildIntent(final Context context,
			final String productId, boolean fromShop,
			boolean showAsNormalProduct, boolean fromStreet) {
		if (StringUtils.isBlank(productId))
			return null;

		Intent intent = new Intent(context,
				OrderProductDetailInfoActivity.class);
		intent.putExtra(ProductId, productId);
		intent.putExtra(FromShop, fromShop);
		intent.putExtra(ShowAsNormalProduct, showAsNormalProduct);
		intent.putExtra(FromStreet, fromStreet);
		return intent;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_detail_info);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		Intent intent = getIntent();
		productId = intent.getStringExtra(ProductId);
		fromShop = intent.getBooleanExtra(FromShop, false);
		fromStreet = intent.getBooleanExtra(FromStreet, false);
		// Entry from the street hides the delivery review section; any other entry shows it.
		showReview = fromStreet ? false : true;
		showAsNormalProduct = intent
				.getBooleanExtra(ShowAsNormalProduct, false);
		imageFetcher = ((ZhiyueApplication) getApplication())
				.createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();

		// Every load and notice request goes through this task, which wraps the application's
		// shared model.
		orderAsyncTask = new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel());
		mRefreshableView = (NLPullRefreshView) findViewById(R.id.refresh_root);
		// A refresh marks the load as a reload and refetches; initViewData installs an equivalent
		// listener after each successful load.
		mRefreshableView.setRefreshListener(new NLPullRefreshView.RefreshListener() {

			@Override
			public void onRefresh(NLPullRefreshView view) {
				reload = true;
				loadMeta();
			}
		});

		// On a fresh instance both metas are still null, so the detail body and the buy button
		// stay hidden until the first load succeeds.
		if (productMeta == null || orderItemMeta == null) {
			findViewById(R.id.product_detail).setVisibility(View.GONE);
			findViewById(R.id.btn_buy).setVisibility(View.INVISIBLE);
			loadMeta();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Stopping the countdown leaves the Handler with no pending tick after destruction.
		if (productDetailView != null) {
			productDetailView.onDetroy();
		}
		stopTimeChange();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful order from the confirm screen also closes this screen.
		if (requestCode == REQUEST_PLACE && resultCode == Activity.RESULT_OK) {
			finish();
		}
		// Login result code 1 continues the purchase that the dialog started. The cart holds only
		// this product, keyed by its id, with the count taken from the dialog's count view.
		if (requestCode == REQUEST_LOGIN_FOR_CONFIRM
				&& resultCode == 1) {
			dialog.dismiss();
			TreeMap<String, ShopCartItem> shopCartProductInfo = new TreeMap<String, ShopCartItem>();
			ShopCartItem item = new ShopCartItem(countView, productMeta);
			shopCartProductInfo.put(productMeta.getId(), item);

			// Group or rush items with a positive limit reject larger counts. For example, a limit
			// of 5 and a count of 6 shows the notice and stops here, while a limit of 0 skips the
			// check.
			if (productMeta.getProductTypeGroupOrRush()
					&& productMeta.getGroupLimit() > 0
					&& countView.getCount() > productMeta.getGroupLimit()) {
				notice(String.format(
						getString(R.string.group_limit_notice),
						productMeta.getGroupLimit() + ""));
				return;
			}

			// The shop's params supply the self-pickup, delivery and minimum amount values; the
			// address falls back to the owner's address when the params hold none.
			OrderProductPlaceConfirmActivity.startForResult(
					getActivity(),
					orderItemMeta.getItemId(),
					orderItemMeta.getRev(),
					orderItemMeta.getTitle(),
					orderItemMeta.getOwnerName(),
					orderItemMeta.canPay(),
					(String) orderItemMeta.getParams()
							.get(SELF),
					(String) (orderItemMeta.getParams().get(ADDRESS) == null ? orderItemMeta
							.getOwner().getAddress() : orderItemMeta
							.getParams().get(ADDRESS)),
					(String) orderItemMeta.getParams().get(TO_HOME),
					(String) orderItemMeta.getParams().get(MINAMOUNT),
					shopCartProductInfo, REQUEST_PLACE);
		}

		// A login made for a notice request resumes the toggle that the anonymous user started
		// from the preheat button.
		if (requestCode == REQUEST_LOGIN_FOR_NOTICE
				&& resultCode == 1) {
			doRequestNotice();
		}
	}

	public void onFinishClick(View v) {
		finish();
	}

	/**
	 * The current pair is kept so that a failed load can put it back. The fields are cleared so
	 * that code checking them, such as initGroupStatus and doRequestNotice, treats the screen as
	 * empty in the meantime. The countdown stops first because it reads productMeta.
	 */
	private void loadMeta() {
		final OrderProductMeta oldProductMeta = productMeta;
		final OrderItemMeta oldOrderItemMeta = orderItemMeta;
		productMeta = null;
		orderItemMeta = null;
		stopTimeChange();
		orderAsyncTask.productInfo(productId,
				new GenericAsyncTask.Callback<OrderProductMeta>() {

					@Override
					public void onBegin() {
						showLoadingDialog(R.string.loading);
					}

					@Override
					public void handle(Exception e, OrderProductMeta result,
							int newCount) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						// A product without a shop counts as a failure, just like an exception,
						// because every view step needs both; the exception message, if there is
						// one, is appended to the notice.
						if (e != null || result == null
								|| result.getShop() == null) {
							notice(getString(R.string.load_data_failed)
									+ ((e != null) ? e.getMessage() : ""));
							productMeta = oldProductMeta;
							orderItemMeta = oldOrderItemMeta;
							// finishRefresh is called on the failure path and on the success path,
							// so the pull indicator closes whether or not the load worked.
							mRefreshableView.finishRefresh();
							return;
						}
						productMeta = result;
						orderItemMeta = result.getShop();
						if (productMeta == null || orderItemMeta == null) {
							return;
						}
						mRefreshableView.finishRefresh();
						// The detail body is made visible only after initActivityView has filled
						// it, which keeps a half-filled screen hidden on the first load.
						initActivityView();
						findViewById(R.id.product_detail).setVisibility(
								View.VISIBLE);
						findViewById(R.id.btn_buy).setVisibility(View.VISIBLE);
					}
				});
	}

	/**
	 * Each call creates a new dialog and replaces the field, so the callbacks can dismiss only the
	 * latest one.
	 */
	private void showLoadingDialog(int id) {
		loadingDialog = CuttDialog.createLoadingDialog(
				getActivity(), getActivity().getLayoutInflater(), id);
		loadingDialog.show();
	}

	private void initActivityView() {
		initViewData();
	}

	private void initViewData() {
		// The detail view is created once and reused across reloads; later loads only call
		// initView again.
		if (productDetailView == null) {
			productDetailView = new ProductDetailView(productId,
					getActivity(), imageFetcher);
		}

		if (productMeta == null || orderItemMeta == null) {
			return;
		}

		productDetailView
				.initView(productMeta.getName(), productMeta.getDesc(),
						productMeta.getPrice(),
						productMeta.getRegularPrice(),
						productMeta.getStat().getFinishTotal() + "",
						productMeta.getStat().getTotal() + "",
						productMeta.getStat().getRate(),
						orderItemMeta.getOwnerAvatar(),
						orderItemMeta.getOwnerUserName(),
						orderItemMeta.getSellStat().getSells() + "",
						orderItemMeta.getSellStat().getRate(),
						orderItemMeta.getOwnerAddress(), productMeta.getStat()
								.getReviews(), productMeta.getStat()
								.getComments(), productMeta.getReviews(),
						productMeta.getImages(), productMeta.getComments(),
						null, reload, false, showReview, productMeta.getType(),
						productMeta.getGroupPrice(),
						productMeta.getGroupStartTime(),
						productMeta.getGroupCloseTime(),
						productMeta.getGroupMinAmount(),
						productMeta.getGroupNotice(),
						productMeta.getCurrentGroupStatus(),
						productMeta.getGroupWantAmount(),
						productMeta.getGroupSellAmount(),
						productMeta.getClientStartTime(),
						productMeta.getClientEndTime(),
						productMeta.getRecommend(), showAsNormalProduct,
						fromStreet);

		// Tapping the shop returns to the previous screen when this screen was opened from the
		// shop, and otherwise opens the shop's preview.
		productDetailView.setShopInfoListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (fromShop) {
					finish();
				} else {
					OrderPreviewActivityFactory.start(getActivity(),
							orderItemMeta);
				}
			}
		});

		// Default buy flow: while stock remains, opens the order dialog seeded with buyCount. For
		// group and rush products, initGroupStatus may replace this listener.
		productDetailView.setBuyButtonListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (productMeta.getStock() > 0) {
					dialog = new OrderProductDetailPlaceDialog(
							getActivity(), productMeta, orderItemMeta,
							REQUEST_PLACE, REQUEST_LOGIN_FOR_CONFIRM);
					dialog.createDialog(
							getActivity().getLayoutInflater(), imageFetcher,
							buyCount,
							new IncreaseDecreaseCountView.CountViewCallback() {

								@Override
								public void handle(int count) {
									buyCount = count;
								}
							});
					dialog.intitBtn(new OrderProductDetailPlaceDialog.CloseCallback() {

						@Override
						public void onClosed(
								IncreaseDecreaseCountView countView) {
							OrderProductDetailInfoActivity.this.countView = countView;
						}
					});
				} else {
					notice(R.string.product_stock_not_enough);
				}
			}
		});

		mRefreshableView.setRefreshListener(new NLPullRefreshView.RefreshListener() {

			@Override
			public void onRefresh(NLPullRefreshView view) {
				reload = true;
				loadMeta();
			}
		});

		// The shades run in order and each one overwrites the shade text, so the last match wins;
		// a deleted item that is also sold out shows the sold-out text.
		if (NumberUtils.getHaveFlag(productMeta.getStatus(), 1)) {
			// 已删除
			showImageShade(getString(R.string.product_del_text));
		}

		// Status 3 shades only group and rush items, and the text depends on which of the two
		// types the product is.
		if (productMeta.getProductTypeGroupOrRush()
				&& productMeta.getCurrentGroupStatus() == 3) {
			// 拼团已结束
			if (productMeta.getProductTypeGroup()) {
				showImageShade(getString(R.string.product_group_end));
			}
			if (productMeta.getProductTypeRush()) {
				showImageShade(getString(R.string.product_rush_end));
			}
		}
		if (productMeta.isSellOut()) {
			// 已售完
			showImageShade(getString(R.string.product_sell_out));
		}

		// Deleted or sold-out items swap the product body for the related-products list and
		// disable buying.
		if (NumberUtils.getHaveFlag(productMeta.getStatus(), 1)
				|| productMeta.isSellOut()) {
			initOffView();
		}
		// Only group and rush items not forced into normal display get the countdown, which also
		// rebinds the buy button.
		if (productMeta.getProductTypeGroupOrRush() && !showAsNormalProduct) {
			doTimeChange();
		}
	}

	/**
	 * 显示遮罩层
	 * 
	 * @param text
	 */
	private void showImageShade(String text) {
		((TextView) findViewById(R.id.tv_shade)).setText(text);
		findViewById(R.id.images_root_shade).setVisibility(View.VISIBLE);
		// The shade is made square at the screen width; for example, a 1080 px wide screen gives a
		// 1080 by 1080 shade.
		int viewSize = displayMetrics.widthPixels;
		ViewGroup.LayoutParams lp = ((LinearLayout) findViewById(R.id.images_root_shade))
				.getLayoutParams();
		lp.height = viewSize;
		lp.width = viewSize;
		((LinearLayout) findViewById(R.id.images_root_shade))
				.setLayoutParams(lp);
	}

	/**
	 * Renders the status once, then starts a tick loop only if the client end time is still ahead.
	 * Any existing loop is torn down first, so repeated loads keep at most one loop.
	 */
	private void doTimeChange() {
		long currentTime = System.currentTimeMillis();
		initGroupStatus();
		if (currentTime < productMeta.getClientEndTime()) {
			stopTimeChange();
			cancel = false;
			// Handler() binds to the looper of the calling thread, and the ticks then run on that
			// thread.
			handler = new Handler();
			// Each tick re-renders the status and reschedules only while the current time is
			// before the end time, so the loop stops itself after its last render.
			runnable = new Runnable() {
				@Override
				public void run() {
					if (!cancel) {
						long currentTime = System.currentTimeMillis();
						initGroupStatus();
						if (currentTime < productMeta.getClientEndTime()) {
							onEachSecond();
						}
					}
				}
			};
			onEachSecond();
		}
	}

	/**
	 * Schedules the next tick one second later; once stopTimeChange has nulled the handler, this
	 * does nothing.
	 */
	private void onEachSecond() {
		if (handler != null && runnable != null) {
			handler.postDelayed(runnable, 1000);
		}
	}

	/**
	 * Can be called when no loop runs; cancel is still set in that case.
	 */
	private void stopTimeChange() {
		cancel = true;
		if (handler != null && runnable != null) {
			handler.removeCallbacks(runnable);
			handler = null;
			runnable = null;
		}
	}

	/**
	 * Rebinds the buy button and its label for statuses 1 to 3, and runs again on every tick.
	 * Sold-out items hide the status row instead, and any other status value leaves the button as
	 * initViewData set it.
	 */
	private void initGroupStatus() {
		if (productMeta == null) {
			return;
		}
		if (productMeta.isSellOut()) {
			// 先判断是否已售完
			findViewById(R.id.lay_group_status).setVisibility(View.GONE);
			return;
		}
		int groupStatus = productMeta.getCurrentGroupStatus();
		// 预热中
		if (groupStatus == 1) {
			productDetailView.initGroupStatusInfo(groupStatus,
					productMeta.getGroupWantAmount(),
					productMeta.getGroupSellAmount(),
					productMeta.getClientStartTime(),
					productMeta.getClientEndTime());
			// Anonymous or missing users get a login prompt whose result comes back as
			// REQUEST_LOGIN_FOR_NOTICE; logged-in users toggle the notice right away.
			productDetailView.setBuyButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					User user = ((ZhiyueApplication) getApplication())
							.getZhiyueModel().getUser();
					if (user == null || user.isAnonymous()) {
						CuttDialog
								.createConfirmDialog(
										getActivity(),
										getLayoutInflater(),
										getString(R.string.ask_login),
										getString(R.string.action_ask_login),
										getString(R.string.btn_login), true,
										new CuttDialog.ConfirmCallback() {
											@Override
											public void onClick(View v) {
												VipLoginActivity
														.startForResult(
																getActivity(),
																REQUEST_LOGIN_FOR_NOTICE);
											}
										});
					} else {
						doRequestNotice();
					}
				}
			});
			// 是否设置了提醒
			if (productMeta.isGroupWanted()) {
				productDetailView.setBuyButtonText(getString(R.string.group_notice_cancel));
			} else {
				productDetailView.setBuyButtonText(getString(R.string.group_notice_ask));
			}
		}
		// 销售中
		else if (groupStatus == 2) {
			productDetailView.initGroupStatusInfo(groupStatus,
					productMeta.getGroupWantAmount(),
					productMeta.getGroupSellAmount(),
					productMeta.getClientStartTime(),
					productMeta.getClientEndTime());
			// Same purchase flow as the default listener set in initViewData.
			productDetailView.setBuyButtonListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (productMeta.getStock() > 0) {
						dialog = new OrderProductDetailPlaceDialog(
								getActivity(), productMeta, orderItemMeta,
								REQUEST_PLACE, REQUEST_LOGIN_FOR_CONFIRM);
						dialog.createDialog(getActivity().getLayoutInflater(),
								imageFetcher, buyCount,
								new IncreaseDecreaseCountView.CountViewCallback() {
									@Override
									public void handle(int count) {
										buyCount = count;
									}
								});
						dialog.intitBtn(new OrderProductDetailPlaceDialog.CloseCallback() {

							@Override
							public void onClosed(
									IncreaseDecreaseCountView countView) {
								OrderProductDetailInfoActivity.this.countView = countView;
							}
						});
					} else {
						notice(R.string.product_stock_not_enough);
					}
				}
			});
			productDetailView.setBuyButtonText(getString(R.string.group_buy));
		}
		// 已结束
		else if (groupStatus == 3) {
			productDetailView.initGroupStatusInfo(groupStatus,
					productMeta.getGroupWantAmount(),
					productMeta.getGroupSellAmount(),
					productMeta.getClientStartTime(),
					productMeta.getClientEndTime());
			// An ended rush item that references another product opens that product in normal
			// display and closes this screen; without a reference, the tap does nothing.
			if (productMeta.getProductTypeRush()) {
				productDetailView.setBuyButtonListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (StringUtils.isNotBlank(productMeta.getRefId())) {
							start(getActivity(), productMeta.getRefId(),
									fromShop, true, false);
							finish();
						}
					}
				});
				productDetailView.setBuyButtonText(getString(R.string.rush_buy_closed));
			} else if (productMeta.getProductTypeGroup()) {
				// An ended group item gets no listener and a disabled button.
				productDetailView.setBuyButtonListener(null);
				productDetailView.setBuyButtonEnable(false);
				productDetailView.setBuyButtonText(getString(R.string.group_buy_closed));
			}
		}
	}

	/**
	 * Toggles the current user's notice for this product. It does nothing without a user, a loaded
	 * product or a shop, and it refuses the shop owner's own product.
	 */
	private void doRequestNotice() {
		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel()
				.getUser();
		if (user == null || productMeta == null) {
			return;
		}
		OrderItemMeta orderItemMeta = productMeta.getShop();
		if (orderItemMeta == null) {
			return;
		}
		if (StringUtils.equals(user.getId(), orderItemMeta.getOwnerUserId())) {
			notice(R.string.group_buy_mine_notice);
			return;
		}

		// Action 0 removes an existing notice and action 1 adds one.
		final int action = productMeta.isGroupWanted() ? 0 : 1;
		orderAsyncTask.productRequestNotice(productMeta.getId(), action,
				new GenericAsyncTask.Callback<ActionMessage>() {

					@Override
					public void onBegin() {
						showLoadingDialog(R.string.order_doing_deal_text);
					}

					@Override
					public void handle(Exception e, ActionMessage result,
							int newCount) {
						if (loadingDialog != null) {
							loadingDialog.dismiss();
						}
						// A non-zero result code counts as failure, and the notice joins the
						// exception message and the server message.
						if (e != null || result == null
								|| result.getCode() != 0) {
							notice(getString(R.string.action_fail)
									+ ((e != null) ? e.getMessage() : "")
									+ ((result != null) ? result.getMessage()
											: ""));
							return;
						}
						// The local count is adjusted instead of reloading the product. For
						// example, a want amount of 7 becomes 8 on add and 6 on remove, and
						// removal never goes below 0.
						if (productMeta != null) {
							int amount = 0;
							if (action == 1) {
								amount = productMeta.getGroupWantAmount() + 1;
								CuttDialog.createAlertDialog(getActivity(),
										getLayoutInflater(),
										getString(R.string.group_rss_notice),
										"",
										getString(R.string.msg_ok),
										false, true, null);
							} else {
								amount = productMeta.getGroupWantAmount() - 1;
								CuttDialog.createAlertDialog(getActivity(),
										getLayoutInflater(),
										getString(R.string.group_rss_unnotice),
										"",
										getString(R.string.msg_ok),
										false, true, null);
								amount = amount < 0 ? 0 : amount;
							}
							productMeta.setGroupWantAmount(amount);
							// Storing the action as the wanted flag and then re-rendering updates
							// the button label to match.
							productMeta.setGroupWanted(action);
							initGroupStatus();
						}
					}
				});
	}

	/**
	 * 初始化其他商品表单view
	 */
	private void initOffView() {
		// The buy button is disabled and greyed here because this path handles deleted or sold-out
		// items.
		findViewById(R.id.lay_other_product).setVisibility(View.VISIBLE);
		findViewById(R.id.product_info_body).setVisibility(View.GONE);
		findViewById(R.id.btn_buy).setEnabled(false);
		findViewById(R.id.btn_buy).setBackgroundResource(R.color.iOS7_c);
		List<OrderProductMeta> orderProductMetaList = productMeta
				.getRelatedProducts();
		// Recycling images before clearing the rows frees bitmaps from a previous load and keeps
		// reloads from stacking duplicate rows.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.lay_other_product));
		((LinearLayout) findViewById(R.id.order_other_list))
				.removeAllViewsInLayout();
		// A null or empty list shows the placeholder instead.
		if (orderProductMetaList != null && orderProductMetaList.size() > 0) {
			for (int i = 0; i < orderProductMetaList.size(); i++) {
				OrderProductMeta orderProductMeta = orderProductMetaList.get(i);
				// 插入orderProductMeta
				insertProduct(orderProductMeta);
			}
		} else {
			findViewById(R.id.order_other_none).setVisibility(View.VISIBLE);
		}

	}

	/**
	 * 动态list
	 * 
	 * @param orderProductMeta
	 */
	private void insertProduct(final OrderProductMeta orderProductMeta) {
		// Inflated without a parent, so layout attributes on the item's root view are ignored.
		View view = (getLayoutInflater()
				.inflate(R.layout.product_list_item, null));
		// A null product adds no row.
		if (orderProductMeta != null) {
			((TextView) view.findViewById(R.id.text_product_name))
					.setText(orderProductMeta.getName());
			((TextView) view.findViewById(R.id.text_product_price)).setText(String
					.format(getActivity().getString(
							R.string.order_shop_amount),
							orderProductMeta.getPrice()));
			// The struck-through original price appears only when it is set and differs from the
			// current price.
			if (StringUtils.isNotBlank(orderProductMeta.getRegularPrice())
					&& !StringUtils.equals(orderProductMeta.getPrice(),
							orderProductMeta.getRegularPrice())) {
				((TextView) view.findViewById(R.id.text_product_original_price))
						.setText(String
								.format(getActivity().getString(
										R.string.order_shop_amount),
										orderProductMeta.getRegularPrice()));
				((TextView) view.findViewById(R.id.text_product_original_price))
						.getPaint().setFlags(Paint.STRIKE_THRU_TEXT_FLAG);
				((TextView) view.findViewById(R.id.text_product_original_price))
						.setVisibility(View.VISIBLE);
			} else {
				((TextView) view.findViewById(R.id.text_product_original_price))
						.setVisibility(View.GONE);
			}

			((TextView) view.findViewById(R.id.text_product_sell_count))
					.setText(orderProductMeta.getStat().getFinishTotal() + "");
			// A blank rate shows the no-score title with an empty value.
			if (StringUtils.isBlank(orderProductMeta.getStat().getRate())) {
				((TextView) view.findViewById(R.id.text_product_rate))
						.setText("");
				((TextView) view.findViewById(R.id.text_product_title))
						.setText(R.string.product_none_score);
			} else {
				((TextView) view.findViewById(R.id.text_product_rate))
						.setText(orderProductMeta.getStat().getRate());
				((TextView) view.findViewById(R.id.text_product_title))
						.setText(R.string.product_score_title);
			}
			// 显示距离
			int distance = orderProductMeta.getDistance();
			String txt;
			// Values above 100 are shown in the larger unit with one decimal. Adding 50 and
			// dividing by 100 gives rounded tenths, so 1234 gives 12 and shows 1.2, and 101 gives
			// 1 and shows 0.1. Values of 100 and below are shown as they are.
			if (distance > 100) {
				// 四舍五入到0.1公里
				int tenths = (distance + 50) / 100;
				txt = String.format(
						getActivity().getString(
								R.string.product_distance_kmile),
						tenths / 10 + "." + tenths % 10);
			} else
				txt = String.format(getActivity().getString(
						R.string.product_distance_mile)
						+ "", distance + "");
			((TextView) view.findViewById(R.id.text_product_distance))
					.setText(txt);
			((TextView) view.findViewById(R.id.text_product_distance))
					.setVisibility(View.VISIBLE);

			// 加载图片
			if (orderProductMeta.getImages() != null
					&& orderProductMeta.getImages().size() > 0) {
				// Only the first image is loaded, at 150 by 150, and the progress bar hides when
				// the callback fires.
				view.findViewById(R.id.progress_bar).setVisibility(View.VISIBLE);
				view.findViewById(R.id.image_product).setVisibility(
						View.VISIBLE);
				view.findViewById(R.id.image_loading).setVisibility(View.GONE);
				view.findViewById(R.id.image_null).setVisibility(View.GONE);
				imageFetcher.loadImage(orderProductMeta.getImages().get(0)
						.getImageId(), 150, 150,
						((ImageView) view.findViewById(R.id.image_product)),
						new ImageWorker.ImageQuery.Callback() {

							@Override
							public void handle(ImageWorker.ImageQuery imageQuery,
									Bitmap result) {
								view.findViewById(R.id.progress_bar)
										.setVisibility(View.GONE);
							}
						});
			} else {
				view.findViewById(R.id.image_null).setVisibility(View.VISIBLE);
				view.findViewById(R.id.progress_bar).setVisibility(View.GONE);
				view.findViewById(R.id.image_product)
						.setVisibility(View.GONE);
			}
			// A related product opens its own detail screen, marked as coming neither from the
			// shop nor from the street.
			view.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					start(getActivity(), orderProductMeta.getId(),
							false, false);
				}
			});
			// The tag uses a drawable chosen by product type and status. An ended rush item reuses
			// the ended-group drawable, and other status values leave the layout's default image
			// visible.
			int currentGroupStatus = orderProductMeta.getCurrentGroupStatus();
			if (orderProductMeta.getProductTypeGroup()) {
				view.findViewById(R.id.image_tag).setVisibility(View.VISIBLE);
				if (currentGroupStatus == 1) {
					((ImageView) view.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_group_wait);
				}
				if (currentGroupStatus == 3) {
					((ImageView) view.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_group_over);
				}
				if (currentGroupStatus == 2) {
					((ImageView) view.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_group_selling);
				}
			} else if (orderProductMeta.getProductTypeRush()) {
				view.findViewById(R.id.image_tag).setVisibility(View.VISIBLE);
				if (currentGroupStatus == 1) {
					((ImageView) view.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_rush_wait);
				}
				if (currentGroupStatus == 2) {
					((ImageView) view.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_rush_selling);
				}
				if (currentGroupStatus == 3) {
					((ImageView) view.findViewById(R.id.image_tag))
							.setImageResource(R.drawable.img_group_over);
				}
			} else {
				view.findViewById(R.id.image_tag).setVisibility(View.GONE);
			}
			((LinearLayout) findViewById(R.id.order_other_list)).addView(view);
		}
	}
}
