/*
 * Shows one shop order item for browsing before an order is placed. onCreate gets the item either
 * as JSON carried in the launching Intent or as an item id and title, in which case loadMeta
 * fetches it in the background. Both paths end in initByOrderMeta, which builds the
 * OrderPreviewViewController and, unless the item's status is -1, calls setData to wire the
 * member/coupon panel, like state, buy, share and comments. The buy button goes through a login
 * check to doConfirm, which checks the selected cart against group limits and opens the confirm
 * screen. onActivityResult feeds results from the login, chat, confirm, social binding, member and
 * comments screens back into the shared meta, controller and views, and finish hands the item id
 * and liked state back to the caller.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.util.Config;
import android.view.View;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.OrderMemberStatusManager;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonParser;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.community.ShareAction;
import com.dormevio.zhiyue.android.view.activity.community.ShareInfo;
import com.dormevio.zhiyue.android.view.activity.community.ShopShareInfo;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipLoginActivity;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public class OrderPlacePreviewActivity extends FrameActivity {
	protected static final int REQUEST_CONFIRM = 0;
	protected static final int REQUEST_LOGIN_FOR_CONFIRM = 1;
	protected static final int REQUEST_LOGIN_FOR_CHATTING = 2;
	protected static final int REQUEST_LOGIN_FOR_FAVORITE = 3;
	protected static final int REQUEST_LOGIN_FOR_UNFAVORITE = 4;
	/**
	 * onActivityResult treats request codes 5 through 7 as one range, so the three bind codes must
	 * stay consecutive and in this order.
	 */
	protected static final int REQUEST_CODE_BIND_SINA = 5;
	protected static final int REQUEST_CODE_BIND_QQ_WEIBO = 6;
	protected static final int REQUEST_CODE_BIND_RENREN = 7;
	protected static final int REQUEST_CODE_MEMBER = 8;
	protected static final int REQUEST_CODE_COMMENTS = 9;
	private static final String SELF = "self";
	private static final String TO_HOME = "toHome";
	private static final String ADDRESS = "address";
	private static final String MINAMOUNT = "minAmount";
	/**
	 * controller and meta are set only once initByOrderMeta gets a non-null item; until then
	 * finish returns no result and onDestroy skips recycling.
	 */
	OrderPreviewViewController controller;
	OrderPreviewCouponMemberView couponMemberView;
	String orderItemId;
	OrderItemMeta meta;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);

		// JSON in the Intent wins over the id/title extras; if parsing fails the screen shows a
		// notice and closes before any view is bound.
		if (StringUtils.isNotBlank(OrderPreviewActivityFactory
				.getOrderItemMeta(getIntent()))) {
			try {
				meta = JsonParser.getValueEx(
						OrderPreviewActivityFactory.getOrderItemMeta(getIntent()),
						OrderItemMeta.class);
			} catch (Exception e) {
				Notice.notice(this, R.string.shop_json_failed);
				super.finish();
				return;
			}
		}

		String title;
		// Without parsed meta the id and title come straight from the Intent, so the header shows
		// a title while the item is still loading.
		if (meta != null) {
			orderItemId = meta.getItemId();
			title = meta.getTitle();
		} else {
			orderItemId = OrderPreviewActivityFactory.getOrderItemId(getIntent());
			title = OrderPreviewActivityFactory.getOrderTitle(getIntent());
		}
		((TextView) findViewById(R.id.text_header_title)).setText(title);
		Button btn = (Button) findViewById(R.id.btn_confirm);
		btn.setText(R.string.btn_next);
		// The panel is created before any data arrives so that the member-status callback in
		// setData and the member result in onActivityResult can update it.
		couponMemberView = new OrderPreviewCouponMemberView(getActivity(),
				findViewById(R.id.lay_order_coupon));
		if (meta != null) {
			initByOrderMeta(meta);
		} else {
			loadMeta(controller, orderItemId);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		if (controller != null) {
			controller.recycleView();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A login started from the buy button resumes the confirm step only when the login screen
		// returns result code 1.
		if (requestCode == REQUEST_LOGIN_FOR_CONFIRM
				&& resultCode == 1) {
			doConfirm();
		} else if (requestCode == REQUEST_LOGIN_FOR_CHATTING) {
			if (controller != null) {
				controller.onActivityResult(requestCode, resultCode, data);
			}
		} else if (requestCode == REQUEST_CONFIRM && resultCode == RESULT_OK) {
			controller.initShopCartProductInfo();
		} else if (requestCode >= REQUEST_CODE_BIND_SINA
				&& requestCode <= REQUEST_CODE_BIND_RENREN) {
			String shareText = ShareInfo.buildShopShareText(getActivity(),
					meta.getTitle(), meta.getMemo(), meta.getCuttURL(),
					((ZhiyueApplication) getApplication()).getBaseAppParams()
							.appChName());
			ShareInfo shareInfo = new ShopShareInfo("", meta.getTitle(),
					meta.getItemId(), shareText, 0, meta.getCuttURL(),
					ShareInfo.buildSingleImageList(meta.getImageId()), null,
					2, meta.getMemo(), null,
					((ZhiyueApplication) getApplication()).getBaseAppParams()
							.appChName());
			ShareAction.onActivityResult(requestCode, resultCode, data,
					getActivity(), shareInfo, REQUEST_CODE_BIND_SINA,
					REQUEST_CODE_BIND_QQ_WEIBO, REQUEST_CODE_BIND_RENREN);
		} else if (requestCode == REQUEST_CODE_MEMBER && data != null
				&& resultCode == RESULT_OK) {
			String itemId = data.getStringExtra("ITEMID");
			boolean isJoined = data.getBooleanExtra("JOINED", false);
			couponMemberView.changeJoinedStatus(isJoined);
			((ZhiyueApplication) getApplication()).getZhiyueModel()
					.getOrderManagers().getOrderMemberStatusManager()
					.set(itemId, isJoined);
		}
		// The listener set in setData captured the old count, so it is replaced here. The next
		// launch of the comments screen then passes the new count, and meta's stat is kept in
		// step.
		if (requestCode == REQUEST_CODE_COMMENTS && data != null
				&& resultCode == 1) {
			final int newCommentCount = data.getIntExtra("comment_count", 0);
			TextView commentsCount = (TextView) findViewById(R.id.text_comments_count);
			commentsCount.setText("(" + Integer.toString(newCommentCount) + ")");
			findViewById(R.id.lay_order_comments).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							OrderCommentsActivity.start(getActivity(),
									meta.getItemId(), newCommentCount,
									REQUEST_CODE_COMMENTS);
						}
					});
			if (meta.getStat() != null) {
				meta.getStat().setComments(newCommentCount);
			}
		}
	}

	@Override
	public void finish() {
		// A result is set only once the item has been loaded (controller exists). It carries the
		// id and the current liked state.
		if (controller != null) {
			Intent data = OrderPreviewActivityFactory.buildIntentForResult(
					orderItemId, controller.getIsLiked());
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	private void loadMeta(final OrderPreviewViewController controller,
			final String itemId) {
		OrderAsyncTask task = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());

		// onBegin shows the progress bar and hides the body. On an error or a null item a notice
		// is shown and the body stays hidden; otherwise the loaded item goes to initByOrderMeta.
		task.getOrderInfo(itemId, false, new OrderAsyncTask.OrderItemCallback() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.body).setVisibility(View.INVISIBLE);
			}

			@Override
			public void handle(Exception e, OrderItemMeta meta) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null || meta == null) {
					Notice.noticeException(getActivity(), e);
				} else {
					findViewById(R.id.body).setVisibility(View.VISIBLE);
					initByOrderMeta(meta);
				}
			}
		});
	}

	/**
	 * Replaces meta and builds a new controller on each non-null call. Status -1 shows an alert
	 * built from the order_deleted_fail strings whose OK button closes the screen, and setData is
	 * skipped. A null item hides the body.
	 */
	private void initByOrderMeta(OrderItemMeta meta) {
		if (meta == null) {
			findViewById(R.id.body).setVisibility(View.GONE);
		} else {
			findViewById(R.id.body).setVisibility(View.VISIBLE);
			this.meta = meta;
			this.controller = new OrderPreviewViewController(getActivity(),
					((ZhiyueApplication) getApplication())
							.createScopedImageFetcher(), false, true, false,
					true, true, true, true, 2);
			TextView title = (TextView) findViewById(R.id.text_header_title);
			title.setText(meta.getTitle());
			if (meta.getStatus() == -1) {
				CuttDialog
						.createAlertDialog(
								getActivity(),
								getLayoutInflater(),
								getString(R.string.order_deleted_fail),
								getString(R.string.order_deleted_fail_msg),
								getString(R.string.btn_ok), false, false,
								new CuttDialog.ConfirmCallback() {
									@Override
									public void onClick(View view) {
										finish();
									}
								});
			} else {
				setData(controller, meta);
			}
		}
	}

	private void setData(OrderPreviewViewController controller,
			final OrderItemMeta meta) {
		// The member status request runs in the background, while everything after it runs at
		// once. The panel is therefore filled later, from the callback.
		OrderShopInfo shopInfo = new OrderShopInfo(meta);
		OrderAsyncTask task = new OrderAsyncTask(
				((ZhiyueApplication) getApplication()).getZhiyueModel());
		task.getMemberStatus(meta.getItemId(),
				new OrderAsyncTask.MemberStatusCallback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderMemberStatusManager.Status status) {
						findViewById(R.id.header_progress).setVisibility(
								View.GONE);
						// On an error or a missing status the panel gets "0" instead of the coupon
						// param. Joined is true only if a status came back along with an error and
						// says so. The error text is shown only when Config.DEBUG is set.
						if (e != null || status == null) {
							if (e != null && Config.DEBUG) {
								notice(getString(R.string.action_fail) + ":"
										+ e.getMessage());

							}
							couponMemberView.setData(meta.getItemId(), "0",
									((String) meta.getParams().get(
											"memberIntro")), status != null && status.isJoined(),
									meta.getOwnerUserId(), ((String) meta
											.getParams().get("member_enabled")),
									REQUEST_CODE_MEMBER);
						} else {
							couponMemberView.setData(meta.getItemId(),
									((String) meta.getParams().get("coupon")),
									((String) meta.getParams().get(
											"memberIntro")), status.isJoined(),
									meta.getOwnerUserId(), ((String) meta
											.getParams().get("member_enabled")),
									REQUEST_CODE_MEMBER);
						}
					}
				});

		// Like and unlike pass their own login request codes (3 and 4), so a login they trigger
		// can be told apart from one started by the buy button.
		controller.initView(shopInfo);
		Boolean isFromLikedList = OrderPreviewActivityFactory
				.getIsFromLikeList(getIntent());
		controller.initLike(isFromLikedList,
				(ProgressBar) findViewById(R.id.header_progress),
				REQUEST_LOGIN_FOR_FAVORITE, REQUEST_LOGIN_FOR_UNFAVORITE);

		// A missing or anonymous user gets a dialog that starts VipLoginActivity with
		// REQUEST_LOGIN_FOR_CONFIRM; onActivityResult then calls doConfirm. A signed-in user goes
		// to doConfirm directly.
		View.OnClickListener listener = new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				User user = ((ZhiyueApplication) getApplication())
						.getZhiyueModel().getUser();
				if (user == null || user.isAnonymous()) {
					CuttDialog.ConfirmCallback callback = new CuttDialog.ConfirmCallback() {

						@Override
						public void onClick(View view) {
							VipLoginActivity.startForResult(getActivity(),
									REQUEST_LOGIN_FOR_CONFIRM);
						}
					};
					CuttDialog.createConfirmDialog(
							getActivity(),
							getLayoutInflater(),
							getString(R.string.ask_login),
							getString(R.string.action_ask_login),
							getString(R.string.btn_login), true, callback);
					return;
				}
				doConfirm();
			}
		};

		// On this screen the header confirm button is hidden and purchase goes through btn_buy.
		findViewById(R.id.btn_confirm).setVisibility(View.GONE);
		findViewById(R.id.btn_buy).setOnClickListener(listener);

		findViewById(R.id.img_share).setVisibility(View.VISIBLE);
		findViewById(R.id.img_share).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onShare(meta);
					}
				});
		// The count is read once here. For example, a null stat gives 0, the label shows "(0)",
		// and the comments screen is opened with 0 until a result updates it.
		final int commentCount = meta.getStat() != null ? meta.getStat()
				.getComments() : 0;
		findViewById(R.id.lay_order_comments).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						OrderCommentsActivity.start(getActivity(),
								meta.getItemId(), commentCount,
								REQUEST_CODE_COMMENTS);
					}
				});
		TextView commentsCount = (TextView) findViewById(R.id.text_comments_count);
		commentsCount.setText("(" + Integer.toString(commentCount) + ")");
	}

	/**
	 * Builds a shop share from the item's title, memo, URL and image. If the chosen network is not
	 * bound, onNotBind starts binding with request codes 5 to 7, whose results reach
	 * onActivityResult.
	 */
	private void onShare(OrderItemMeta meta) {
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		String shareText = ShareInfo.buildShopShareText(
				getActivity(), meta.getTitle(),
				meta.getMemo(), meta.getCuttURL(), app.getBaseAppParams()
						.appChName());
		ShareInfo shareInfo = new ShopShareInfo("", meta.getTitle(),
				meta.getItemId(), shareText, 0, meta.getCuttURL(),
				ShareInfo.buildSingleImageList(meta.getImageId()), null,
				2, meta.getMemo(), null, app
						.getBaseAppParams().appChName());

		new ShareAction(
				OrderPlacePreviewActivity.this,
				shareInfo,
				((ZhiyueApplication) getApplication())
						.createScopedImageFetcher(), app.getZhiyueModel(),
				app.getArticleContentTransform(), getLayoutInflater(),
				new ShareAction.WeiboNotBindOnShareCallback() {

					@Override
					public void onNotBind(ShareInfo shareInfo,
							String orderVendor) {
						ShareAction.gotoBindSns(getActivity(), orderVendor,
								REQUEST_CODE_BIND_SINA,
								REQUEST_CODE_BIND_QQ_WEIBO,
								REQUEST_CODE_BIND_RENREN);

					}
				});

	}

	/**
	 * Needs the controller to exist, which holds once initByOrderMeta has run. The cart comes from
	 * the controller as a TreeMap, and an empty or null cart stops here with a notice.
	 */
	private void doConfirm() {
		TreeMap<String, ShopCartItem> data = this.controller
				.getShopCartProductInfo();
		if (data == null || data.isEmpty()) {
			notice(R.string.order_none_product_selected_fail);
			return;
		}

		Iterator<Map.Entry<String, ShopCartItem>> iterator = data.entrySet()
				.iterator();
		while (iterator.hasNext()) {
			Map.Entry<String, ShopCartItem> entry = iterator.next();
			ShopCartItem cartItem = entry.getValue();
			OrderProductMeta orderProductMeta = cartItem.getOrderProductMeta();
			IncreaseDecreaseCountView countView = cartItem
					.getIncreaseDecreaseCountView();
			// Only group or rush products with a positive limit are checked, and the first item
			// over its limit stops the loop. For example, limit 3 and count 4 gives a notice
			// filled with "3" and returns; limit 0 skips the check.
			if (orderProductMeta.getProductTypeGroupOrRush()
					&& orderProductMeta.getGroupLimit() > 0
					&& countView.getCount() > orderProductMeta.getGroupLimit()) {
				notice(String.format(getString(R.string.group_limit_notice), ""
						+ orderProductMeta.getGroupLimit()));
				return;
			}
		}

		// The "address" param falls back to the owner's address when it is absent, and the other
		// params are passed on as they are. Request code 0 is REQUEST_CONFIRM, so a RESULT_OK
		// return makes onActivityResult reinitialise the cart info.
		OrderProductPlaceConfirmActivity.startForResult(getActivity(),
				meta.getItemId(), meta.getRev(), meta.getTitle(),
				meta.getOwnerName(), meta.canPay(),
				(String) meta.getParams().get(SELF),
				((String) meta.getParams().get(ADDRESS)) == null ? meta
						.getOwner().getAddress() : (String) meta.getParams()
						.get(ADDRESS), (String) meta.getParams().get(TO_HOME),
				(String) meta.getParams().get(MINAMOUNT), data, 0);
	}
}
