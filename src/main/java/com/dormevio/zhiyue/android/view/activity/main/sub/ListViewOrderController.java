/*
 * Inflates the sort bar into the given root and keeps the current sort as a string code, plus the
 * last known location as "longitude,latitude". Default and sales switch at once. Distance switches
 * at once only if a location is already known; otherwise it tells the handler that locating begins
 * and requests one fix, switching when the fix arrives. Each switch redraws all three buttons and
 * then calls handler.handle(); the current values are exposed through getOrderType and getLbs.
 */
package com.dormevio.zhiyue.android.view.activity.main.sub;

import android.view.View;
import android.view.ViewGroup;

import com.amap.api.location.AMapLocation;
import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.main.MainFrameContext;

/**
 * 列表上方的排序条：默认、按距离（需要定位）、按销量；排序改变后通知 OrderChangeHandler 重新加载
 */
public class ListViewOrderController {

	public interface OrderChangeHandler {
		/** 排序改变，需要重新加载 */
		void handle();

		/** 按距离排序，开始定位 */
		void beginLocation();
	}

	/**
	 * Order codes are strings and are compared with equals.
	 */
	public static final String ORDER_DEFAULT = "0";
	public static final String ORDER_DISTANCE = "1";
	public static final String ORDER_SALES = "2";

	final MainFrameContext context;
	final OrderChangeHandler handler;
	final ViewGroup root;
	final ListViewOrderLocationController locationController;
	String orderType = ORDER_DEFAULT;
	/**
	 * Empty until the first location fix. Once set it is never cleared, so later distance clicks
	 * skip locating.
	 */
	String lbs = "";

	public ListViewOrderController(MainFrameContext context, OrderChangeHandler handler, ViewGroup root) {
		this.context = context;
		this.handler = handler;
		this.root = root;
		locationController = new ListViewOrderLocationController(context.getContext());
		// Inflated into root, so every findViewById below searches root.
		context.getInflater().inflate(R.layout.list_view_order, root);
		root.findViewById(R.id.text_order_default).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOrder(ORDER_DEFAULT);
			}
		});
		root.findViewById(R.id.text_order_sales).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				changeOrder(ORDER_SALES);
			}
		});
		root.findViewById(R.id.text_order_distance).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A known location switches to distance right away without locating again.
				if (StringUtils.isNotBlank(lbs)) {
					changeOrder(ORDER_DISTANCE);
					return;
				}
				handler.beginLocation();
				locationController.startLocation(new ListViewOrderLocationController.Callback() {
					@Override
					public void beginLocationUpdate() {
					}

					@Override
					public void onNotEnable() {
						Notice.notice(ListViewOrderController.this.context.getContext(),
								R.string.product_clip_location_unusable);
						// When location is unavailable, the current order is applied again, which
						// still redraws the buttons and triggers a reload.
						changeOrder(orderType);
					}

					@Override
					public void onGetLocation(AMapLocation location) {
						// Stored longitude first, then latitude, joined by a comma.
						lbs = location.getLongitude() + "," + location.getLatitude();
						changeOrder(ORDER_DISTANCE);
					}
				});
			}
		});
		// The initial selection marks default without calling the handler.
		showSelected();
	}

	/**
	 * Always reloads, even when the order is unchanged.
	 */
	private void changeOrder(String newOrderType) {
		orderType = newOrderType;
		showSelected();
		handler.handle();
	}

	private void showSelected() {
		root.findViewById(R.id.text_order_default).setSelected(ORDER_DEFAULT.equals(orderType));
		root.findViewById(R.id.text_order_distance).setSelected(ORDER_DISTANCE.equals(orderType));
		root.findViewById(R.id.text_order_sales).setSelected(ORDER_SALES.equals(orderType));
	}

	public String getOrderType() {
		return orderType;
	}

	public String getLbs() {
		return lbs;
	}

	/**
	 * Call when the owner is destroyed, to release the location controller.
	 */
	public void onDestory() {
		locationController.destory();
	}
}
