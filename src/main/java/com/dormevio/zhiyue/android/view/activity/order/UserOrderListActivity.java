/*
 * Lists the shops of the user whose id is passed in the intent, in a list that loads more pages on
 * demand. The list controller calls loadNew or loadMore, and each starts
 * OrderAsyncTask.loadUserShops with a fresh UserShopsCallback. That callback hides the progress
 * bar, shows or hides the empty text, hands the items to the controller and uses getLongNext to
 * decide whether the load-more footer appears.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class UserOrderListActivity extends FrameActivityBase {

	private static final String USERID = "userId";

	GenericLoadMoreListController<OrderItemMeta> listController;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void start(Activity activity, String userId) {
		Intent intent = new Intent(activity, UserOrderListActivity.class);
		intent.putExtra(USERID, userId);
		activity.startActivity(intent);
	}

	/**
	 * Returns null when the intent carries no user id.
	 */
	public static String getUserId(Intent intent) {
		return intent.getStringExtra(USERID);
	}

	static final int REQUEST_VIEW = 1;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.generic_list);
		initSlidingMenu(true);
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_header_title))
				.setText(R.string.user_info_shop);
		final ZhiyueApplication application = (ZhiyueApplication) getApplication();
		// A single fetcher serves every row's images for this screen.
		imageFetcher = application.createScopedImageFetcher();

		final String userId = getUserId(getIntent());

		// Rows use the shop_list_item layout; a new view holder binds each row, and null data
		// leaves the row as inflated.
		listController = new GenericLoadMoreListController<OrderItemMeta>(
				getActivity(), R.layout.shop_list_item,
				(LoadMoreListView) findViewById(R.id.list), null,
				new GenericListController.SetViewCallBack<OrderItemMeta>() {

					@Override
					public void setData(View item, OrderItemMeta data) {
						if (data == null)
							return;
						OrderShopAdapterViewHolder viewHolder = new OrderShopAdapterViewHolder(
								item);
						viewHolder.setData(data, getActivity(), false,
								imageFetcher);
					}
				}, new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean remote) {
						// loadNew passes true as the second argument and loadMore passes false;
						// the third is true in both.
						new OrderAsyncTask(application.getZhiyueModel())
								.loadUserShops(userId, true, true,
										new UserShopsCallback());
					}

					@Override
					public void loadMore(List<Object> loadedModels) {
						new OrderAsyncTask(application.getZhiyueModel())
								.loadUserShops(userId, false, true,
										new UserShopsCallback());
					}

				});
		// The footer stays hidden until the first response shows whether there are more pages.
		listController.resetFooter(false);
	}

	class UserShopsCallback implements GenericAsyncTask.Callback<OrderItemMetas> {

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		}

		@Override
		public void handle(Exception e, OrderItemMetas result, int arg2) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			// Clears the controller's loading state on every response, success or failure.
			listController.destoryLoading();
			// A null result only shows a notice; rows already shown stay as they are.
			if (result == null) {
				notice(R.string.get_fail);
			} else {
				if (result.size() == 0) {
					findViewById(R.id.text_no_any).setVisibility(View.VISIBLE);
				} else {
					findViewById(R.id.text_no_any).setVisibility(View.GONE);
				}
				listController.setData(result.getItems());

				// The footer, and with it further paging, shows only when getLongNext is positive.
				if (result.getLongNext() > 0) {
					listController.resetFooter(true);
				} else {
					listController.resetFooter(false);
				}
			}
		}
	}
}
