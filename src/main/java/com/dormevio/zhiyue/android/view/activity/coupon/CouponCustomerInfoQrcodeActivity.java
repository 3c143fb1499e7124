/*
 * Displays one customer coupon with its shop and a QR code. The coupon arrives as JSON in the
 * launching intent or in saved state. Its shop info comes from the coupon-clip manager's cache,
 * else from the coupon's embedded shop, else from an async order lookup that writes the shop back
 * into the coupon. After the views are filled, a fresh copy of the coupon is fetched and its QR
 * value is drawn as a bitmap. Deleting the coupon, here or on the detail screen, sets the deleted
 * flag so finish() returns the coupon id with RESULT_OK. Request codes route the results of the
 * login, SNS-binding and detail screens back through onActivityResult.
 */
package com.dormevio.zhiyue.android.view.activity.coupon;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.ShopInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.chatting.ChattingActivityFactory;
import com.dormevio.zhiyue.android.view.activity.community.CouponShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.CouponAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.UserClickCommiter;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 优惠券展示界面
 */
public class CouponCustomerInfoQrcodeActivity extends FrameActivity {

	/**
	 * Codes 2 to 4 are handed to ShareAction both when starting account binding and when routing
	 * its result back, so both call sites must pass the same three values in the same order.
	 */
	static final int REQUEST_CODE_BIND_SINA = 2;
	static final int REQUEST_CODE_BIND_QQ_WEIBO = 3;
	static final int REQUEST_CODE_BIND_RENREN = 4;
	/**
	 * Used for the login screen opened from the chat button; its result resumes the chat with the
	 * stored shop owner.
	 */
	static final int REQUEST_CODE_LOGIN_FOR_CHATTING = 5;

	/**
	 * Coupon_Item_Meta keys both the intent extra and the saved-state entry; Coupon_Item_ID keys
	 * the coupon id in the result returned by finish().
	 */
	static final String Coupon_Item_ID = "couponItemId";
	static final String Coupon_Item_Meta = "couponItemMeta";
	static final String NeedJumpShop = "NeedJumpShop";

	/**
	 * Saved-state keys that keep the shop owner across recreation, so a login result arriving
	 * later can still open the chat.
	 */
	static final String ShopOwnerId = "ShopOwnerId";
	static final String ShopOwnerName = "ShopOwnerName";

	/**
	 * 图片处理
	 */
	ZhiyueScopedImageFetcher imageFetcher;

	/**
	 * Becomes true only after a successful delete here or a RESULT_OK from the detail screen;
	 * finish() reads it to pick the result.
	 */
	boolean deleted = false;
	/**
	 * Request code for the detail screen; a RESULT_OK from it is taken to mean the coupon was
	 * deleted there.
	 */
	static final int REQUEST_DETAIL = 1;
	CouponItemMeta couponItemMeta;

	/**
	 * Filled by initShopInfo from whichever shop source answered; they stay empty strings until
	 * then.
	 */
	String shopOwnerId = "";
	String shopOwnerName = "";

	DisplayMetrics displayMetrics;

	/**
	 * Serializes the coupon to JSON for the intent. If serialization throws, a data-format notice
	 * is shown and nothing is started. The caller gets the outcome in onActivityResult under
	 * requestCode.
	 */
	public static void start(Activity context, CouponItemMeta couponItemMeta,
			boolean needJumpShop, int requestCode) {
		Intent intent = new Intent(context,
				CouponCustomerInfoQrcodeActivity.class);
		try {
			String strCoupon = JsonWriter.writeValue(couponItemMeta);
			intent.putExtra(Coupon_Item_Meta, strCoupon);
			intent.putExtra(NeedJumpShop, needJumpShop);
		} catch (Exception e) {
			Notice.notice(context, R.string.error_data_format);
			return;
		}

		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Read from the intent on every call; it defaults to false when the extra is absent.
	 */
	private boolean needJumpShop() {
		return this.getIntent().getBooleanExtra(NeedJumpShop, false);
	}

	@Override
	public void finish() {
		// Both conditions are needed, because onCreate can call finish() with a null coupon; in
		// that case, or without a delete, the caller sees RESULT_CANCELED.
		if (deleted && couponItemMeta != null) {
			Intent intent = new Intent();
			intent.putExtra(Coupon_Item_ID, couponItemMeta.getId());
			// This replaces the bare setResult(RESULT_OK) made in RemoveCouponCallback, so the
			// caller always gets the coupon id with it.
			setResult(RESULT_OK, intent);
		} else {
			setResult(RESULT_CANCELED);
		}

		super.finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		// The saved copy may be the refreshed coupon from loadCouponItem or include a shop added
		// by the order lookup. If serialization throws, the entry is skipped and onCreate falls
		// back to the intent extra.
		try {
			if (couponItemMeta != null) {
				String strCouponItemMeta = JsonWriter
						.writeValue(couponItemMeta);
				outState.putString(Coupon_Item_Meta, strCouponItemMeta);
			}

		} catch (Exception e) {
		}

		outState.putString(ShopOwnerId, shopOwnerId);
		outState.putString(ShopOwnerName, shopOwnerName);

	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.coupon_customer_info_qrcode);
		super.initSlidingMenu(false);

		// Saved state is read first so that a restored, possibly refreshed coupon wins over the
		// original intent copy.
		if (savedInstanceState != null) {
			String strCouponItemMeta = savedInstanceState
					.getString(Coupon_Item_Meta);
			try {
				couponItemMeta = JsonParser.getValueEx(strCouponItemMeta,
						CouponItemMeta.class);
			} catch (Exception e) {
			}

			shopOwnerId = savedInstanceState.getString(ShopOwnerId);
			shopOwnerName = savedInstanceState.getString(ShopOwnerName);
		}
		String strCoupon = getIntent().getStringExtra(Coupon_Item_Meta);
		// The intent JSON is parsed only when nothing was restored; parse errors are swallowed and
		// caught by the null check below.
		if (couponItemMeta == null && StringUtils.isNotBlank(strCoupon)) {
			try {
				couponItemMeta = JsonParser.getValueEx(strCoupon,
						CouponItemMeta.class);
			} catch (Exception e) {
			}
		}

		// Without a coupon nothing can be shown. Here finish() sees deleted false and returns
		// RESULT_CANCELED.
		if (couponItemMeta == null) {
			Notice.notice(this, R.string.error_data_format);
			finish();
			return;
		}

		imageFetcher = (((ZhiyueApplication) getApplication()))
				.createScopedImageFetcher();
		displayMetrics = ((ZhiyueApplication) getApplication())
				.getDisplayMetrics();

		// Runs only after couponItemMeta is known to be non-null, since every view step
		// dereferences it.
		initActivityView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Frees the bitmaps held by image views under the coupon preview container once the
		// activity is gone.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.counpon_preview));
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case REQUEST_DETAIL:
			if (resultCode == RESULT_OK) {
				deleted = true;
				// Closes this screen too when the detail screen deleted the coupon; finish() then
				// returns the id.
				finish();
			}
			break;
		case REQUEST_CODE_BIND_SINA:
		case REQUEST_CODE_BIND_QQ_WEIBO:
		case REQUEST_CODE_BIND_RENREN:
			// Rebuilds the share info from the current coupon, so a share resumed after binding
			// uses the latest data.
			ShareAction.onActivityResult(requestCode, resultCode, data,
					getActivity(), getShareInfo(couponItemMeta),
					REQUEST_CODE_BIND_SINA, REQUEST_CODE_BIND_QQ_WEIBO,
					REQUEST_CODE_BIND_RENREN);
			break;
		case REQUEST_CODE_LOGIN_FOR_CHATTING:
			// Result code 1 (Activity.RESULT_FIRST_USER) is treated as a successful login; the
			// chat uses the owner kept in fields by initShopInfo.
			if (resultCode == 1) {
				doChatting(shopOwnerId, shopOwnerName);
			}
			break;
		}

	}

	private void initActivityView() {
		// Views are filled first from the coupon already in hand, so the screen shows content
		// while the refresh runs.
		this.initViewData();

		// 优惠券信息刷新
		loadCouponItem();
	}

	/**
	 * 刷新优惠券信息
	 */
	private void loadCouponItem() {
		// Asks the server for a fresh copy of the coupon, looked up by its number.
		new CouponAsyncTask(((ZhiyueApplication) getApplicationContext())
				.getZhiyueModel()).previewCoupon(couponItemMeta.getNum(),
				new CouponAsyncTask.CouponItemCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(final Exception e,
							final CouponItemMeta message) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						// A result of 0 counts as success. The fresh coupon replaces the field, so
						// later share, delete and saved state use it, but only the QR area is
						// redrawn from it.
						if (message != null && message.getResult() == 0) {
							couponItemMeta = message;

							Bitmap bm = null;
							boolean flag = false;
							try {
								if (StringUtils.isNotBlank(couponItemMeta.getQr()))
								{
									// Side length in pixels is density times 150; for example, a
									// density of 2.0 gives a 300 by 300 bitmap.
									int w = (int) (((ZhiyueApplication) getApplication())
											.getSystemManager().getDisplayMetrics().density * 150.0f);
									bm = ImageUtils.create2DCode("coupon://" + couponItemMeta.getQr(), w, w);
									// flag turns true only once a bitmap exists. A blank QR value,
									// a null bitmap or any exception leaves it false, and the
									// finally block then hides the QR area.
									if (bm != null) flag = true;
								}
							}
							catch (Exception e1) {
							}
							finally {
								// 二维码生成失败时隐藏二维码区域
								if (!flag)
								{
									findViewById(R.id.lay_qrcode).setVisibility(
											View.GONE);
								} else {
									findViewById(R.id.lay_qrcode).setVisibility(
											View.VISIBLE);
									((ImageView) findViewById(R.id.qrcode))
											.setImageBitmap(bm);
								}
							}
						} else {
							// On failure the QR area keeps its layout default and a load-failure
							// notice is shown.
							notice(R.string.load_fail);
						}

					}
				});

	}

	/**
	 * 初始化界面数据
	 */
	private void initViewData() {
		String shopItemId = couponItemMeta.getItemId();
		OrderItemMeta shopInfo = null;
		// The cached lookup is skipped when the coupon has no item id, which sends control to the
		// embedded shop or the async lookup.
		if (StringUtils.isNotBlank(shopItemId)) {
			shopInfo = ((ZhiyueApplication) getApplication()).getZhiyueModel()
					.getOrderManagers().getCouponClipManager()
					.getShopInfo(shopItemId);
		}

		if (shopInfo != null) {
			initShopInfo(shopInfo.getTitle(), shopInfo.getOwnerTel(),
					shopItemId, shopInfo.canMessage(),
					shopInfo.getOwnerUserId(), shopInfo.getOwnerUserName());
			initShopJump(shopInfo);
		} else if (couponItemMeta.getShop() != null) {
			initShopInfo(couponItemMeta.getShop().getName(), couponItemMeta
					.getShop().getTel(), shopItemId, couponItemMeta.getShop()
					.canMessage(), couponItemMeta.getShop().getOwnerId(),
					couponItemMeta.getShop().getOwnerName());

			// The embedded shop has no OrderItemMeta for initShopJump, so a tap here opens the
			// shop preview from its name and id instead.
			if (needJumpShop()) {
				findViewById(R.id.lay_shop).setOnClickListener(
						new View.OnClickListener() {
							@Override
							public void onClick(View view) {
								Intent intent = OrderPreviewActivityFactory
										.buildIntent(
												getActivity(),
												couponItemMeta.getShop()
														.getName(), shopItemId);
								startActivity(intent);
							}
						});
			}
		} else {

			// Last resort: fetch the order by item id. A null reply leaves the shop views
			// untouched, and the exception is not reported.
			new OrderAsyncTask(((ZhiyueApplication) getApplicationContext())
					.getZhiyueModel()).getOrderInfo(shopItemId, false,
					new OrderAsyncTask.OrderItemCallback() {

						@Override
						public void onBegin() {
							findViewById(R.id.header_progress).setVisibility(
									View.VISIBLE);
						}

						@Override
						public void handle(Exception e, OrderItemMeta message) {

							findViewById(R.id.header_progress).setVisibility(
									View.GONE);
							if (message != null) {
								initShopInfo(message.getTitle(),
										message.getOwnerTel(),
										message.getItemId(),
										message.canMessage(),
										message.getOwnerUserId(),
										message.getOwnerUserName());

								// Storing the shop in the coupon lets getShareInfo and the saved
								// state find the shop name without a further lookup.
								couponItemMeta.setShop(new ShopInfoMeta(
										message.getItemId(), message.getTitle(),
										message.getOwnerTel(), message
												.getOwnerUserId(), message
												.getOwnerUser(), message
												.getParams()));

								initShopJump(message);
							}
						}
					});
		}
		// 优惠券名称
		((TextView) findViewById(R.id.text_coupon_name)).setText(couponItemMeta
				.getTitle());
		// Opens the detail screen with REQUEST_DETAIL so that a delete made there also closes this
		// screen.
		findViewById(R.id.lay_coupon_name).setOnClickListener(
				new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						CouponCustomerDetailInfoActivity.start(getActivity(),
								couponItemMeta, needJumpShop(), REQUEST_DETAIL);
					}
				});

		// 优惠券绑定状况
		CouponUseStatusItemView statusView = new CouponUseStatusItemView(this);
		// Shows the coupon's use status together with its number.
		statusView.initView(couponItemMeta.getStatus(), couponItemMeta.getNum());

		// 未使用优惠券
		if (couponItemMeta.getStatus() == 0) {
			findViewById(R.id.btn_delete).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							CuttDialog.createDeleteDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.ask_coupon_delete),
									couponItemMeta.getTitle(),
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View view) {
											// The delete is sent only after the user confirms the
											// dialog showing the coupon title.
											doDelete();
										}
									});

						}
					});
		} else {
			findViewById(R.id.btn_delete).setVisibility(View.GONE);
		}

		findViewById(R.id.img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.img_share).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onShare(couponItemMeta);
			}
		});
	}

	/**
	 * The shop name comes from the embedded shop, else the cached shop info, else an empty string.
	 * The same name and the coupon's URL feed both the share text and the share object.
	 */
	private ShareInfo getShareInfo(CouponItemMeta item) {
		ZhiyueApplication zhiyueApplication = (ZhiyueApplication) getApplication();
		String shopName = "";
		if (item.getShop() != null) {
			shopName = item.getShop().getName();
		} else {
			OrderItemMeta shopInfo = ((ZhiyueApplication) getApplication())
					.getZhiyueModel().getOrderManagers().getCouponClipManager()
					.getShopInfo(item.getItemId());
			if (shopInfo != null) {
				shopName = shopInfo.getTitle();
			}
		}
		String shareText = ShareInfo.buildCouponShareText(getActivity(),
				item.getTitle(), shopName, item.getUrl(),
				zhiyueApplication.getBaseAppParams().appChName());
		ShareInfo shareInfo = new CouponShareInfo("", item.getTitle(), null,
				shareText, 0, item.getUrl(), item.getImages(), null,
				3, item.getDesc(), item.getId(),
				zhiyueApplication.getBaseAppParams().appChName());
		return shareInfo;
	}

	/**
	 * 数据分享
	 * 
	 */
	private void onShare(final CouponItemMeta item) {

		// Building ShareAction starts the share flow. When the chosen account is not yet bound,
		// the callback starts binding with the three request codes, and the result returns through
		// onActivityResult.
		ZhiyueApplication zhiyueApplication = ((ZhiyueApplication) getApplication());

		ShareInfo shareInfo = getShareInfo(item);
		new ShareAction(this, shareInfo,
				zhiyueApplication.createScopedImageFetcher(),
				zhiyueApplication.getZhiyueModel(),
				zhiyueApplication.getArticleContentTransform(),
				getLayoutInflater(), new ShareAction.WeiboNotBindOnShareCallback() {

					@Override
					public void onNotBind(ShareInfo shareInfo,
							String vendor_type) {
						ShareAction.gotoBindSns(getActivity(), vendor_type,
								REQUEST_CODE_BIND_SINA,
								REQUEST_CODE_BIND_QQ_WEIBO,
								REQUEST_CODE_BIND_RENREN);
					}
				});

	}

	private void initShopJump(final OrderItemMeta shopInfo) {
		// The shop row is made visible and tappable only when the caller allowed shop jumps and
		// shop info exists.
		if (needJumpShop()) {
			View shopView = findViewById(R.id.lay_shop);
			if (shopInfo != null) {
				shopView.setVisibility(View.VISIBLE);
				shopView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						OrderPreviewActivityFactory.start(getActivity(),
								shopInfo);
					}
				});
			}
		}
	}

	/**
	 * 初始化商家信息
	 * 
	 * @param shopName
	 * @param shopTel
	 */
	private void initShopInfo(String shopName, final String shopTel,
			final String shopItemId, boolean canMessage,
			final String ownerId, final String ownerName) {

		// These are stored before the views are filled so that a chat resumed after login targets
		// this owner.
		this.shopOwnerId = ownerId;
		this.shopOwnerName = ownerName;

		((TextView) findViewById(R.id.text_shop_name)).setText(shopName);
		// A blank phone number hides the call button but keeps its space, and shows a placeholder
		// instead of the number.
		if (StringUtils.isBlank(shopTel)) {
			((ImageButton) findViewById(R.id.btn_call)).setVisibility(View.INVISIBLE);
			((TextView) findViewById(R.id.text_shop_phone))
					.setText(R.string.no_any);
		} else {
			((TextView) findViewById(R.id.text_shop_phone)).setText(shopTel);
			((ImageButton) findViewById(R.id.btn_call))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							CuttDialog.createConfirmDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.called_action_title),
									String.format(
											getString(R.string.called_action_content),
											shopTel),
									getString(R.string.called_action),
									true,
									new CuttDialog.ConfirmCallback() {

										@Override
										public void onClick(View view) {
											// Dials only after confirmation, then records the tap
											// against the phone and shop item id; the result of
											// that record is ignored.
											ViewUtils.callTelephone(getActivity(), "tel:"
													+ shopTel);

											UserClickCommiter clickCommit = new UserClickCommiter(
													(ZhiyueApplication) getApplication());

											clickCommit.commitShopTel(shopTel,
													shopItemId,
													new UserClickCommiter.UserClickCommiterCallback() {

														@Override
														public void handle(
																Exception e,
																ActionMessage message) {
															// 提交结果无需处理
														}
													});

										}
									});
						}
					});
		}

		// Chat is offered only when the shop allows messages and has a non-blank owner id;
		// otherwise the button is removed from the layout.
		if (canMessage && StringUtils.isNotBlank(ownerId)) {
			findViewById(R.id.btn_chatting).setVisibility(View.VISIBLE);
			((ImageButton) findViewById(R.id.btn_chatting))
					.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {

							User user = ((ZhiyueApplication) getApplication())
									.getZhiyueModel().getUser();
							// A missing or anonymous user is asked to log in first; the chat
							// itself then starts from onActivityResult.
							if (user == null || user.isAnonymous()) {
								CuttDialog.createConfirmDialog(
										getActivity(),
										getLayoutInflater(),
										getString(R.string.ask_login),
										getString(R.string.action_ask_login),
										getString(R.string.btn_login),
										true,
										new CuttDialog.ConfirmCallback() {

											@Override
											public void onClick(View view) {
												VipLoginActivity
														.startForResult(
																getActivity(),
																REQUEST_CODE_LOGIN_FOR_CHATTING);

											}
										});
							} else {
								doChatting(ownerId, ownerName);
							}

						}
					});
		} else {
			findViewById(R.id.btn_chatting).setVisibility(View.GONE);
		}
	}

	private void doChatting(String ownerId, String ownerNickName) {
		ZhiyueApplication zhiApp = (ZhiyueApplication) getApplication();
		String userId = zhiApp.getZhiyueModel().getUserId();
		// Messaging oneself is refused with a notice. A blank owner id or nickname does nothing at
		// all, and only the remaining case opens the chat.
		if (StringUtils.equals(userId, ownerId)) {
			notice(R.string.error_dont_send_to_self);
		} else if (StringUtils.isBlank(ownerId)
				|| StringUtils.isBlank(ownerNickName)) {
		} else {
			ChattingActivityFactory.startChatting(this, ownerNickName, ownerId);
		}
	}

	/**
	 * 删除优惠券
	 */
	private void doDelete() {
		// Deletes by coupon number together with its current status; RemoveCouponCallback handles
		// the outcome.
		new CouponAsyncTask(((ZhiyueApplication) getApplicationContext()).getZhiyueModel()).removeCouponForCustomer (
				couponItemMeta.getNum(), couponItemMeta.getStatus(), new RemoveCouponCallback());
	}

	/**
	 * Blocks repeated delete taps while a request is running. A failure shows the error and offers
	 * a retry, and a success closes the screen with the deleted flag set.
	 */
	class RemoveCouponCallback implements CouponAsyncTask.CouponItemCallback{

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Making the button unclickable during the request keeps a second tap from sending a
			// duplicate delete.
			findViewById(R.id.btn_delete).setClickable(false);
		}

		@Override
		public void handle(Exception e, CouponItemMeta message) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			findViewById(R.id.btn_delete).setClickable(true);
			if (e != null) {
				Notice.noticeException(getActivity(), e);
				onDeleteFail();
			} else {
				notice(R.string.action_success);
				setResult(RESULT_OK);
				// The flag is set before finish() so the overridden finish() returns the coupon
				// id.
				deleted = true;
				finish();
			}
		}
	}

	/**
	 * Each retry calls doDelete again, so every further failure brings the same dialog back until
	 * the user declines.
	 */
	void onDeleteFail() {
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				getString(R.string.action_fail),
				getString(R.string.action_fail_retry),
				getString(R.string.action_retry), false,
				new CuttDialog.ConfirmCallback() {

					@Override
					public void onClick(View view) {
						doDelete();
					}
				});
	}
}
