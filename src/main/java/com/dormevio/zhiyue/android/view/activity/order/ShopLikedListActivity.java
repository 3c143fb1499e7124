/*
 * Lists the shops the user has liked. onCreate attaches an OrderShopAdapter with an empty list to
 * the LoadMoreListView, then creates a ShopLikedListLoader, whose constructor starts loading at
 * once, so the adapter has to be attached first. Each page delivered to the loader callback
 * replaces the adapter list, is kept as lastResult, and triggers a member-status request for its
 * ids. Coming back from a shop screen with RESULT_OK reloads the list when the shop was unliked,
 * or starts a pull refresh when no data came back.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.OrderPreviewActivityFactory;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.ArrayList;

/**
 * 我喜欢的商家列表
 * 
 */
public class ShopLikedListActivity extends FrameActivity {

	/**
	 * Passed to the adapter; onActivityResult does not test the request code, so every OK result
	 * is handled the same way.
	 */
	static final int REQUEST_CODE_SHOW_SHOP = 0;

	public static void start(Context context) {

		Intent intent = new Intent(context,
				ShopLikedListActivity.class);
		context.startActivity(intent);
	}

	LoadMoreListView listView;
	LayoutInflater layoutInflater;
	OrderShopAdapter adapter;
	ShopLikedListLoader shopLikedListLoader;
	OrderItemMetas lastResult = null;

	/**
	 * 从门店界面跳转回来, 重新获取喜欢列表
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (resultCode == RESULT_OK) {
			if (data != null) {
				OrderPreviewActivityFactory
						.getOrderItemIdForResult(data);
				Boolean isLiked = OrderPreviewActivityFactory
						.getIsLikedForResult(data);

				// A shop that is still liked leaves the list as it is; otherwise the list reloads
				// without forcing a remote fetch.
				if (!isLiked) {
					shopLikedListLoader.reload(false);
				}

			} else {
				listView.setRefreshing();
			}
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.shop_liked_list);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		listView = (LoadMoreListView) findViewById(R.id.list_order);
		TextView text_header_title = (TextView) findViewById(R.id.text_header_title);
		layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		adapter = new OrderShopAdapter(new ArrayList<>(0),
				true, true, layoutInflater, this,
				((ZhiyueApplication) getApplication()).createScopedImageFetcher(),
				(ProgressBar) findViewById(R.id.header_progress),
				REQUEST_CODE_SHOW_SHOP);
		listView.setAdapter(adapter);

		final ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication())
				.getZhiyueModel();

		shopLikedListLoader = new ShopLikedListLoader(zhiyueModel,
				listView, findViewById(R.id.header_progress),
				new ShopLikedListLoader.Callback() {

					@Override
					public void onNewData(OrderItemMetas result,
							boolean hasMore) {
						adapter.setList(result.getItems(),
								hasMore);
						lastResult = result;

						// 加载状态
						new OrderAsyncTask(zhiyueModel).getMemberStatus(
								result.getIds(), null);

					}

					@Override
					public void onFail(String message) {
						notice(getString(R.string.shop_get_liked_list_failed) + message);
					}
				});
	}
}
