/*
 * Drives the order preview's buy bar. initView swaps the confirm button for the buy bar, shows a
 * zero count and amount, and fills the self pickup and home delivery tags from the order item's
 * params. It then registers a ShopCartCallback on the product view. Each count change there
 * updates the bar's amount and count and recomputes how far the cart total is from the delivery
 * minimum. The bar and tags are only touched when the lay_btn_buy layout exists and needShopCart
 * is true.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.utils.StringUtils;

public class OrderPreviewShopCartView {

	/**
	 * Buy bar layout; when the activity layout has no lay_btn_buy it is null, and initView then
	 * does nothing.
	 */
	ViewGroup root;
	Activity activity;
	Boolean needShopCart;
	/**
	 * Keys into the order item's params map; the values are compared with "1" or parsed as a
	 * number.
	 */
	static final String SELF= "self";
	static final String TO_HOME= "toHome";
	static final String MINAMOUNT= "minAmount";
	
	public OrderPreviewShopCartView(Activity activity, Boolean needShopCart) {
		root = (LinearLayout) activity.findViewById(R.id.lay_btn_buy);
		this.needShopCart = needShopCart;
		this.activity = activity;
	}

	public void initView(OrderPreviewProductView orderPreviewProductView, final OrderItemMeta orderItemMeta) {

		if (root!=null && needShopCart) {
			
			((LinearLayout) activity
					.findViewById(R.id.lay_btn_confirm)).setVisibility(View.GONE);
			activity.findViewById(R.id.lay_dispatch_tag).setVisibility(View.VISIBLE);
			root.setVisibility(View.VISIBLE);
			((TextView) root.findViewById(R.id.text_count)).setText(String.format(
					activity.getString(R.string.order_shop_count), "0"));
			((TextView) root.findViewById(R.id.text_amount)).setText(String.format(
					activity.getString(R.string.order_shop_amount), "0"));

			((TextView) root.findViewById(R.id.btn_buy)).setText(activity
					.getString(R.string.order_shop_btn));
			
			((TextView) root.findViewById(R.id.btn_buy)).setBackgroundResource(R.drawable.shape_radius_orange);
			// Each params value is cast to String, so it must be a String or absent.
			final String self = (String) orderItemMeta.getParams().get(SELF);
			final String toHome = (String) orderItemMeta.getParams().get(TO_HOME);
			final String minAmount = (String) orderItemMeta.getParams().get(MINAMOUNT);
			// Only the exact string "1" enables self pickup; null or any other value shows the
			// not-available text and color.
			if (self != null && "1".equals(self)) {
				((TextView) activity.findViewById(R.id.tv_self)).setBackgroundColor(activity.getResources().getColor(R.color.iOS7_d0));
				((TextView) activity.findViewById(R.id.tv_self)).setText(activity.getString(R.string.dispatch_self_yes));
			}else {
				((TextView) activity.findViewById(R.id.tv_self)).setBackgroundColor(activity.getResources().getColor(R.color.text_sub));
				((TextView) activity.findViewById(R.id.tv_self)).setText(activity.getString(R.string.dispatch_self_no));
			}
			// For home delivery, a blank minimum counts as 0 and shows the available text. A
			// positive minimum is shown in full as the shortfall because the cart starts empty,
			// for example a minimum of 30 shows "还差30.00元起送".
			if (toHome != null && "1".equals(toHome)) {
				double minAmountValue = StringUtils.isBlank(minAmount) ? 0 : Double.valueOf(minAmount);
				if (minAmountValue > 0) {
					((TextView) activity.findViewById(R.id.tv_to_home)).setBackgroundColor(activity.getResources().getColor(R.color.text_sub));
					((TextView) activity.findViewById(R.id.tv_to_home)).setText("还差" + String.format("%.2f", minAmountValue) + "元起送");
				}else {
					((TextView) activity.findViewById(R.id.tv_to_home)).setBackgroundColor(activity.getResources().getColor(R.color.iOS7_d0));
					((TextView) activity.findViewById(R.id.tv_to_home)).setText(activity.getString(R.string.dispatch_to_home_yes));
				}				
			}else {
				((TextView) activity.findViewById(R.id.tv_to_home)).setBackgroundColor(activity.getResources().getColor(R.color.text_sub));
				((TextView) activity.findViewById(R.id.tv_to_home)).setText(activity.getString(R.string.dispatch_to_home_no));
			}
			
			// Without a product view the bar keeps its zero totals, since nothing reports count
			// changes.
			if (orderPreviewProductView != null) {
				orderPreviewProductView
						.setCallback(new OrderPreviewProductView.ShopCartCallback() {
							@Override
							public void handle(
									int count, double amount) {
								((TextView) root
										.findViewById(R.id.text_amount))
										.setText(String
												.format(activity
														.getString(R.string.order_shop_amount),
														String.format(
																"%.2f",
																amount)));
								((TextView) root
										.findViewById(R.id.btn_buy))
										.setText(activity
												.getString(R.string.order_shop_btn));
								((TextView) root
										.findViewById(R.id.text_count))
										.setText(String
												.format(activity
														.getString(R.string.order_shop_count),
														Integer.toString(count)));
								// The shortfall is recomputed from the current total each time.
								// For example, a minimum of 30 with amount 12.5 shows 17.50 left,
								// and an amount of 30 or more switches the tag to available. When
								// toHome is not "1", the tag set earlier stays unchanged.
								if (toHome != null && "1".equals(toHome)) {
									double minAmountValue = StringUtils.isBlank(minAmount) ? 0 : Double.valueOf(minAmount);
									double tag = (minAmountValue - amount);
									if (tag > 0) {
										((TextView) activity.findViewById(R.id.tv_to_home)).setBackgroundColor(activity.getResources().getColor(R.color.text_sub));
										((TextView) activity.findViewById(R.id.tv_to_home)).setText("还差" + String.format("%.2f", tag) + "元起送");
									}else {
										((TextView) activity.findViewById(R.id.tv_to_home)).setBackgroundColor(activity.getResources().getColor(R.color.iOS7_d0));
										((TextView) activity.findViewById(R.id.tv_to_home)).setText(activity.getString(R.string.dispatch_to_home_yes));
									}				
								}
							}
						});
			}
			
		}
	}
	

}
