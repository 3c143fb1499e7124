/*
 * Pairs a product id with its order line and its review so they can be passed around together. All
 * three are plain get/set fields, and nothing checks that the id matches either nested object.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 订单中的一种商品及买家对它的评价
 */
public class ProductExtMeta {
	String productId;
	OrderProductCountMeta orderProductCountMeta;
	ProductReviewMeta productReviewMeta;

	public String getProductId() {
		return productId;
	}

	public void setProductId(String productId) {
		this.productId = productId;
	}

	public OrderProductCountMeta getOrderProductCountMeta() {
		return orderProductCountMeta;
	}

	public void setOrderProductCountMeta(OrderProductCountMeta orderProductCountMeta) {
		this.orderProductCountMeta = orderProductCountMeta;
	}

	public ProductReviewMeta getProductReviewMeta() {
		return productReviewMeta;
	}

	public void setProductReviewMeta(ProductReviewMeta productReviewMeta) {
		this.productReviewMeta = productReviewMeta;
	}
}
