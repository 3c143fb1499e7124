/*
 * Builds one instance of each order, coupon, account, product-clip and street manager around a
 * shared ZhiyueApi and hands them out through getters, so every caller of a getter works against
 * the same manager and its cached state. clear resets the cached state of most of these managers
 * in one call.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.model.transform.ArticleAbstractTransform;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.utils.UserSettings;

public class OrderManagers {

	/**
	 * Each field is set once in the constructor and not reassigned anywhere in this class, so a
	 * getter returns the same instance for the life of this object.
	 */
	OrderItemManager orderItemManager;
	OrderDefinedListManager orderDefinedListManager;
	OrderPlacedListManager orderPlacedListManager;
	OrderProductManager orderProductManager;
	OrderShopsManager orderShopsManager;
	OrderLikeManager orderLikeManager;
	OrderStatusManager orderStatusManager;
	OrderMemberStatusManager orderMemberStatusManager;
	CouponListManager couponListManager;
	CouponClipManager couponClipManager;
	UserOrderManager userOrderManager;
	OrderAccountManager orderAccountManager;
	OrderWxPayResultManager orderWxPayResultManager;
	ProductClipManager productClipManager;
	StreetManager streetManager;

	/**
	 * orderItemManager must be built before orderDefinedListManager, which receives it.
	 * UserManager and UserSettings go only to the placed-list and shops managers. The transformer,
	 * image parser and maxWidth go only to the product-clip and street managers. The pay-result
	 * manager is built without the API.
	 */
	public OrderManagers(ZhiyueApi api, UserManager userManager,
			UserSettings userSettings, ArticleAbstractTransform transformer,
			HtmlParserImpl imgParser, int maxWidth) {
		orderItemManager = new OrderItemManager(api);
		orderDefinedListManager = new OrderDefinedListManager(api,
				orderItemManager);
		orderPlacedListManager = new OrderPlacedListManager(api, userManager,
				userSettings);
		orderProductManager = new OrderProductManager(api);
		orderShopsManager = new OrderShopsManager(api, userManager, userSettings);
		orderLikeManager = new OrderLikeManager(api);
		orderStatusManager = new OrderStatusManager(api);
		orderMemberStatusManager = new OrderMemberStatusManager(api);
		couponListManager = new CouponListManager(api);
		couponClipManager = new CouponClipManager(api);
		userOrderManager = new UserOrderManager(api);
		orderAccountManager = new OrderAccountManager(api);
		orderWxPayResultManager = new OrderWxPayResultManager();
		productClipManager = new ProductClipManager(api, transformer, imgParser, maxWidth);
		streetManager = new StreetManager(api, transformer, imgParser, maxWidth);
	}

	/**
	 * Clears twelve of the fifteen managers. orderItemManager, orderShopsManager and
	 * couponClipManager are not cleared here, so anything they hold survives this call.
	 */
	public void clear() {
		orderDefinedListManager.clear();
		orderPlacedListManager.clear();
		orderProductManager.clear();
		orderLikeManager.clear();
		orderStatusManager.clear();
		orderMemberStatusManager.clear();
		couponListManager.clear();
		userOrderManager.clear();
		orderAccountManager.clear();
		orderWxPayResultManager.clear();
		productClipManager.clear();
		streetManager.clear();
	}

	/**
	 * These getters return the instances built in the constructor; none of them creates a manager
	 * lazily or returns a copy.
	 */
	public OrderItemManager getOrderItemManager() {
		return orderItemManager;
	}
	
	public CouponClipManager getCouponClipManager() {
		return couponClipManager;
	}

	public OrderMemberStatusManager getOrderMemberStatusManager() {
		return orderMemberStatusManager;
	}

	public OrderStatusManager getOrderStatusManager() {
		return orderStatusManager;
	}

	public OrderLikeManager getOrderLikeManager() {
		return orderLikeManager;
	}

	public OrderShopsManager getOrderShopsManager() {
		return orderShopsManager;
	}

	public OrderDefinedListManager getOrderDefinedListManager() {
		return orderDefinedListManager;
	}

	public OrderPlacedListManager getOrderPlacedListManager() {
		return orderPlacedListManager;
	}

	public OrderProductManager getOrderProductManager() {
		return orderProductManager;
	}

	public CouponListManager getCouponListManager() {
		return couponListManager;
	}

	public UserOrderManager getUserOrderManager() {
		return userOrderManager;
	}

	public OrderAccountManager getOrderAccountManager() {
		return orderAccountManager;
	}

	public OrderWxPayResultManager getOrderWxPayResultManager() {
		return orderWxPayResultManager;
	}

	public ProductClipManager getProductClipManager() {
		return productClipManager;
	}
	
	public StreetManager getStreetManager() {
		return streetManager;
	}
}
