/*
 * Builds a shop page from four sub-views: basic info, shop info, product list and shop cart. The
 * constructor creates each one with the flags that decide what it shows. initView fills them all
 * from one OrderShopInfo and keeps that object, so the cart can be rebuilt after an order.
 * initEmptyView fills the page before data arrives. Like handling and activity results are
 * forwarded to the shop view only, and the cart contents are read from the product view.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ProgressBar;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderShopInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;

import java.util.TreeMap;

/**
 * 商家页面：由基本信息、商家信息、商品列表和购物车几部分组成，各部分按需显示
 */
public class OrderPreviewViewController {

	Activity activity;
	/**
	 * Gates both the layout's visibility and every call into basicView, so when it is false
	 * basicView is created but never filled or recycled.
	 */
	boolean needBasic;
	OrderPreviewBasicView basicView;
	OrderPreviewShopView shopView;
	OrderPreviewProductView productView;
	OrderPreviewShopCartView shopCartView;
	OrderShopInfo shopInfo;

	/**
	 * @param needTime 基本信息中是否显示发布时间
	 * @param needShopCart 是否显示购物车
	 * @param needBasic 是否显示基本信息（标题、描述、图片）
	 * @param canMessage 是否可以给店主发私信
	 * @param canCall 是否可以给商家打电话
	 * @param needProduct 是否显示商品
	 * @param needEdit 商品是否可以选择购买数量
	 * @param requestCodeLoginForChatting 发私信前需要登录时的请求代码
	 */
	public OrderPreviewViewController(Activity activity, ZhiyueScopedImageFetcher imageFetcher, boolean needTime,
			boolean needShopCart, boolean needBasic, boolean canMessage, boolean canCall, boolean needProduct,
			boolean needEdit, int requestCodeLoginForChatting) {
		this.activity = activity;
		this.needBasic = needBasic;
		basicView = new OrderPreviewBasicView(activity, needTime, imageFetcher);
		shopView = new OrderPreviewShopView(activity, imageFetcher, canMessage, canCall, requestCodeLoginForChatting);
		productView = new OrderPreviewProductView(activity, needProduct, needEdit);
		shopCartView = new OrderPreviewShopCartView(activity, needShopCart);
		// The basic-info block is hidden once here; after that, initView and initEmptyView simply
		// skip basicView.
		activity.findViewById(R.id.lay_order_basic).setVisibility(needBasic ? View.VISIBLE : View.GONE);
	}

	public void initView(OrderShopInfo shopInfo) {
		// Kept so that initShopCartProductInfo can rebuild the cart from the same meta later.
		this.shopInfo = shopInfo;
		if (needBasic) {
			basicView.initView(shopInfo.getOrderTitle(), shopInfo.getOrderMemo(), shopInfo.getCreateTime(),
					shopInfo.getUpdateTime());
			// A local icon is handed over as the image object itself; otherwise only its path is
			// passed, or null when there is no icon.
			if (shopInfo.getIcon() != null && shopInfo.getIcon().isLocal())
				basicView.initImageView(shopInfo.getIcon());
			else
				basicView.initImageView(shopInfo.getIcon() == null ? null : shopInfo.getIcon().getPath());
		}
		shopView.initView(shopInfo);
		// Products and cart are both optional. Without an order id the product list is left as it
		// was, and without meta no cart is built. When both are present, the cart view is given
		// productView after the product list has been filled.
		if (shopInfo.getOrderId() != null)
			productView.initView(shopInfo.getOrderId());
		if (shopInfo.getMeta() != null)
			shopCartView.initView(productView, shopInfo.getMeta());
	}

	/**
	 * 数据加载前的空白页面
	 */
	public void initEmptyView() {
		if (needBasic) {
			// Empty title and memo, zero times and no image give the basic block a blank state
			// before any shop is loaded.
			basicView.initView("", "", 0, 0);
			basicView.initImageView((String) null);
		}
		// The picture area is hidden whether or not the basic block is shown.
		activity.findViewById(R.id.lay_hop_pics).setVisibility(View.GONE);
	}

	public void initLike(Boolean isFromLikedList, ProgressBar progressBar, int requestCodeLoginForLike,
			int requestCodeLoginForUnLike) {
		shopView.initLike(isFromLikedList, progressBar, requestCodeLoginForLike, requestCodeLoginForUnLike);
	}

	public boolean getIsLiked() {
		return shopView.getIsLiked();
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		shopView.onActivityResult(requestCode, resultCode, data);
	}

	/**
	 * 下单后清空购物车
	 */
	public void initShopCartProductInfo() {
		// The product view's cart data is reset first so the rebuilt cart reads the new state. The
		// rebuild is skipped if initView never ran or the shop had no meta.
		productView.initShopCartProductInfo();
		if (shopInfo != null && shopInfo.getMeta() != null)
			shopCartView.initView(productView, shopInfo.getMeta());
	}

	public TreeMap<String, ShopCartItem> getShopCartProductInfo() {
		return productView.getShopCartProductInfo();
	}

	public void recycleView() {
		// basicView is recycled only when it was in use; shopCartView is not recycled here.
		if (needBasic)
			basicView.recycleView();
		shopView.recycleView();
		productView.recycleView();
	}
}
