/*
 * Shows the management screen for one shop order item: a preview, a coupon and member section, and
 * entries for editing, deleting, coupons, members, account, products and dispatching. onCreate
 * looks up the item in the defined-list manager by the intent's id and fetches it through
 * OrderAsyncTask when it is not found. Both paths end in setData, which fills the views and wires
 * the entries from the item and its params map. Results from the account and product screens
 * reload the item. Any other OK result, and a successful delete, set RESULT_OK and finish.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.UserSettings;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.coupon.ShopCouponListActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.activity.order.member.MemberManagePortalActivity;
import com.dormevio.zhiyue.android.view.activity.order.pay.ShopAccountSettingActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

public class OrderListPreviewActivity extends FrameActivity {

	public static final String ITEM_ID = "ITEM_ID";
	static final int REQUEST_UPDATE = 1;
	protected static final int REQUEST_CODE_MEMBER = 8;
	protected static final int REQUEST_CODE_ACCOUNT = 9;
	protected static final int REQUEST_CODE_SHOP_PRODUCT = 10;

	/**
	 * Key for the per-user flag in UserSettings that records whether the dispatching entry has
	 * been opened; it controls the notice badge.
	 */
	private static final String FUNCTION_DISPATCHING = "function_dispatching";
	
	OrderPreviewViewController controller;
	OrderPreviewCouponMemberView couponMemberView;

	private UserSettings userSettings;
	
	private ZhiyueModel zhiyueModel;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_preview);
		
		userSettings = ((ZhiyueApplication) getActivity().getApplication()).getUserSettings();
		zhiyueModel = ((ZhiyueApplication) getActivity().getApplication()).getZhiyueModel();

		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		controller = new OrderPreviewViewController(getActivity(), ((ZhiyueApplication) getApplication()).createScopedImageFetcher(), false, false, true,false, false,false,false ,0);
		couponMemberView = new OrderPreviewCouponMemberView(getActivity(), findViewById(R.id.lay_order_coupon));
		// A null result means the item is not held by the manager and must be fetched.
		OrderItemMeta orderItemMeta = ((ZhiyueApplication) getApplication()).getZhiyueModel().
				getOrderManagers().getOrderDefinedListManager().findOrderItem(OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		if (orderItemMeta == null) {
			// Shows the empty layout while the fetch runs; setData fills it once the item arrives.
			controller.initEmptyView();
			loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
		} else {
			setData(controller, orderItemMeta);
		}
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The account and product screens need both RESULT_OK and non-null data, and the item is
		// then fetched again rather than read from the manager.
		if (requestCode == REQUEST_CODE_ACCOUNT && resultCode == RESULT_OK) {
			if (data != null) {
				loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
			}
		} else 
		if (requestCode == REQUEST_CODE_SHOP_PRODUCT && resultCode == RESULT_OK) {
			if (data != null) {
				loadMeta(controller, OrderPreviewActivityFactory.getOrderItemId(getIntent()));
			}
		}else 
		if (resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}


	@Override
	public void onDestroy() {
		super.onDestroy();
		// Releases the controller's views after the activity is destroyed.
		controller.recycleView();
	}

	private void loadMeta(final OrderPreviewViewController controller, String itemId) {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).getOrderInfo(itemId, true,
				new OrderAsyncTask.OrderItemCallback() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception ex, OrderItemMeta message) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// Data is applied only when there is no exception and the item is non-null; any
				// other outcome goes to noticeException.
				if (ex == null && message != null) {
					setData(controller, message);
				} else {
					Notice.noticeException(getActivity(), ex);
				}
			}
		});
	}

	private void deleteItem(final OrderItemMeta item, final String force) {
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).removeOrderInfo(item.getItemId(),
				force, new GenericAsyncTask.Callback<OrderRemoveMeta>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(
						View.VISIBLE);
				// The delete button is hidden while the request runs, so it cannot be tapped
				// twice, and handle shows it again.
				findViewById(R.id.btn_delete).setVisibility(View.GONE);
			}

			@Override
			public void handle(Exception ex,
					OrderRemoveMeta message, int totalCount) {
				findViewById(R.id.header_progress).setVisibility(
						View.GONE);
				findViewById(R.id.btn_delete).setVisibility(View.VISIBLE);
				if (ex != null) {// 接口出错
					Notice.noticeException(getActivity(), ex);
				} else {
					// The result string is parsed as an integer, so a non-numeric value throws
					// NumberFormatException. A value of 1 opens OrderDeleteActivity with the
					// account, name, amount and bank fields. A value of 0 reports success and
					// closes the screen. Any other value shows the server's message in an alert.
					switch (Integer.valueOf(message.getResult())) {
					case 1:// 进入强行删除界面
						OrderDeleteActivity.start(getActivity(),
								item.getItemId(), item.getTitle(),
								message.getAccountNo(),
								message.getName(),
								message.getAmount(),
								message.getBankName());
						break;
					case 0:
						notice(R.string.action_success);
						setResult(RESULT_OK);
						finish();
						break;
					default:
						// The confirm callback does nothing more; the alert only shows the
						// message.
						CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), message.getMessage(), null,getString(R.string.msg_ok), false,
								true, new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View v) {
							}
						});
						break;
					}
				}
			}

		});
	}

	/**
	 * Reads params values as Strings, so a non-String value under any of these keys fails the
	 * cast.
	 */
	private void setData(OrderPreviewViewController controller, final OrderItemMeta meta) {
		OrderShopInfo orderShopInfo = new OrderShopInfo(meta);
		controller.initView(orderShopInfo);
		couponMemberView.setData(meta.getItemId(), (String) meta.getParams().get("coupon"), (String) meta.getParams().get("memberIntro"), false, meta.getOwnerUserId(), (String) meta.getParams().get("member_enabled"), REQUEST_CODE_MEMBER);

		// Swaps the confirm bar for the management panel, since this screen edits an existing
		// item.
		findViewById(R.id.lay_btn_confirm).setVisibility(View.GONE);
		findViewById(R.id.lay_manage_shop).setVisibility(View.VISIBLE);
		((Button) findViewById(R.id.btn_delete)).setVisibility(View.VISIBLE);

		//编辑
		findViewById(R.id.lay_modify_order).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				intent.putExtra(ITEM_ID, meta.getItemId());
				OrderDetailEditActivity.start(getActivity(), meta.getItemId(), REQUEST_UPDATE);
			}
		});
		//删除
		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(),
						getString(R.string.ask_order_delete), meta.getTitle(), new CuttDialog.ConfirmCallback() {
					@Override
					public void onClick(View v) {
						// The first delete is sent with force "0"; the server's answer decides
						// whether the force-delete screen follows.
						deleteItem(meta, String.valueOf(0));
					}
				});
			}
		});

		//优惠券设置
		if (StringUtils.equals((String) meta.getParams().get("coupon_disabled"), "1")) {
			findViewById(R.id.lay_coupon_manage).setClickable(false);
			findViewById(R.id.text_coupon_manage).setVisibility(View.GONE);
			findViewById(R.id.text_coupon_manage_disabled).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.text_coupon_manage).setVisibility(View.VISIBLE);
			findViewById(R.id.text_coupon_manage_disabled).setVisibility(View.GONE);
			findViewById(R.id.lay_coupon_manage).setClickable(true);
			findViewById(R.id.lay_coupon_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopCouponListActivity.start(getActivity(), meta.getItemId(), 0, true);
				}
			});
		}


		//会员管理

		if (StringUtils.equals((String) meta.getParams().get("member_enabled"), "1")) {
			findViewById(R.id.lay_member_manage).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_member_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					boolean isEnabled = false;
					String intro = "";
					if (meta.getParams() != null) {
						isEnabled = StringUtils.equals((String) meta.getParams().get("member"), "1");
						if (isEnabled) {
							intro = (String) meta.getParams().get("memberIntro");
						}
					}
					MemberManagePortalActivity.start(getActivity(), meta.getItemId(), isEnabled, intro);
				}
			});
		} else {
			findViewById(R.id.lay_member_manage).setVisibility(View.GONE);
		}


		//账户设置
		if (((ZhiyueApplication) getApplication()).getAppParams().isPayEnabled()) {
			findViewById(R.id.lay_account_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					ShopAccountSettingActivity.start(getActivity(), meta.getItemId(), meta.canPay(), meta.canCash(), REQUEST_CODE_ACCOUNT);
				}
			});
			findViewById(R.id.lay_account_manage).setVisibility(View.VISIBLE);
		} else {
			findViewById(R.id.lay_account_manage).setVisibility(View.GONE);
		}


		// Uses REQUEST_CODE_SHOP_PRODUCT, so an OK return with data reloads the item.
		findViewById(R.id.lay_product_manage).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ShopProductListActivity.start(getActivity(), meta.getItemId(), meta.getOwnerAvatar(), meta.getOwnerUserName(),
						"0", "0", meta.canPay(), meta.canCash(), REQUEST_CODE_SHOP_PRODUCT);
			}
		});
		//配货管理
		if (userSettings.getFunctionNotice(zhiyueModel.getUserId(), FUNCTION_DISPATCHING)) {
			findViewById(R.id.iv_function_notice).setVisibility(View.GONE);
			findViewById(R.id.lay_dispatch_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DispatchingSettingActivity.start(getActivity(), meta.getItemId());
				}
			});
		} else {
			findViewById(R.id.iv_function_notice).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_dispatch_manage).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					findViewById(R.id.iv_function_notice).setVisibility(View.GONE);
					userSettings.setFunctionNotice(zhiyueModel.getUserId(),FUNCTION_DISPATCHING, true);
					DispatchingSettingActivity.start(getActivity(), meta.getItemId());
				}
			});
		}

	}


}
