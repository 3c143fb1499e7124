/*
 * Pairs a product with the count widget on its row, so the cart reads the chosen quantity from the
 * widget instead of storing a copy.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.view.widget.IncreaseDecreaseCountView;

/**
 * 购物车中的一项：商品以及选择购买数量的控件
 */
public class ShopCartItem {

	IncreaseDecreaseCountView increaseDecreaseCountView;
	OrderProductMeta orderProductMeta;

	public ShopCartItem(IncreaseDecreaseCountView increaseDecreaseCountView, OrderProductMeta orderProductMeta) {
		this.increaseDecreaseCountView = increaseDecreaseCountView;
		this.orderProductMeta = orderProductMeta;
	}

	public IncreaseDecreaseCountView getIncreaseDecreaseCountView() {
		return increaseDecreaseCountView;
	}

	public OrderProductMeta getOrderProductMeta() {
		return orderProductMeta;
	}

	/**
	 * Read from the widget on each call, so it always reflects the latest increments and
	 * decrements.
	 */
	public Integer getProductCount() {
		return increaseDecreaseCountView.getCount();
	}
}
