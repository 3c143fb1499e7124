/*
 * Shows the user's shop orders in a pull-to-refresh list. In group-product mode, each row also
 * becomes an entry point for adding group products. onCreate builds the adapter and hands the list
 * view to an OrderListLoader, whose callback replaces the adapter's list after each successful
 * load. In group-product mode, tapping a row fetches that order's products through OrderAsyncTask,
 * and GetProductsCallback opens either the group list or the product editor. Any child screen that
 * returns RESULT_OK causes the list to refresh.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderItemMetas;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.ArrayList;
import java.util.List;

public class OrderListActivity extends FrameActivity {

	/**
	 * Request codes for the child screens; onActivityResult ignores the code and refreshes on any
	 * RESULT_OK.
	 */
	static final int REQUEST_CREATE = 0;
	static final int REQUEST_LIST = 1;
	static final int REQUEST_ADD_PRODUCT = 2;

	LoadMoreListView listView;
	OrderListAdapter adapter;
	/**
	 * Read once from the intent in onCreate and fixed for the activity's life, so reused rows
	 * never need their click listener cleared.
	 */
	boolean isCreateGroupProduct = false;
	/**
	 * Holds the dialog most recently created by showLoadingDialog; GetProductsCallback.handle
	 * dismisses it when the product request ends.
	 */
	Dialog loadingDialog;
	static final String CREATE_GROUP_PRODUCT = "CREATE_GROUP_PRODUCT";

	/**
	 * Opens the plain order list, the same as passing false.
	 */
	public static void start(Context context) {
		start(context, false);
	}

	public static void start(Context context, boolean createGroupProduct) {
		Intent it = new Intent(context, OrderListActivity.class);
		it.putExtra(CREATE_GROUP_PRODUCT, createGroupProduct);
		context.startActivity(it);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The request code is not checked, so a successful create, edit or product addition all
		// refresh the list.
		if (resultCode == RESULT_OK)
			listView.setRefreshing();
	}

	ZhiyueScopedImageFetcher imageFetcher;


	OrderListLoader orderListLoader;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_order_list);
		super.initSlidingMenu();
		menu.setTouchModeAbove(0);
		isCreateGroupProduct = getIntent().getBooleanExtra(CREATE_GROUP_PRODUCT, false);
		listView = (LoadMoreListView) findViewById(R.id.list_order);
		imageFetcher = ((ZhiyueApplication) getApplication()).createScopedImageFetcher();
		((TextView) findViewById(R.id.text_header_title)).setText(R.string.my_shop);
		((TextView) findViewById(R.id.text_action_name)).setText(String.format(getString(R.string.order_create_order), getString(R.string.shop)));
		findViewById(R.id.btn_header_post_order).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				OrderDetailEditActivity.start(getActivity(), null, REQUEST_CREATE);
			}
		});

		// Starts with an empty list so getCount returns 0 until the first load arrives.
		adapter = new OrderListAdapter(new ArrayList(0), getLayoutInflater(), getActivity());
		listView.setAdapter(adapter);
		ZhiyueModel zhiyueModel = ((ZhiyueApplication) getApplication()).getZhiyueModel();
		// The loader starts its first load inside its constructor, and the callback writes to
		// adapter, so adapter must be assigned before this line.
		orderListLoader = new OrderListLoader(zhiyueModel, listView, findViewById(R.id.header_progress), new OrderListLoader.Callback() {

			@Override
			public void onNewData(OrderItemMetas result, boolean hasMore) {
				List<OrderItemMeta> itemMetas = result.getItems();
				// A null or empty result is replaced by a fresh empty list, so getCount never
				// calls size() on a null list.
				if (itemMetas == null || itemMetas.size() == 0) {
					adapter.setList(new ArrayList(0));
					return;
				}
				// Replaces the whole list rather than appending; the hasMore flag is not used
				// here.
				adapter.setList(result.getItems());
			}

			@Override
			public void onFail(String message) {
				// The message is appended to a fixed prefix and shown through notice.
				notice("获取订单失败:" + message);
			}
		});

	}

	/**
	 * Adapter over a raw list of OrderItemMeta; setList stores the given list itself, so a later
	 * append adds into whatever list was last passed in.
	 */
	class OrderListAdapter extends BaseAdapter {

		private LayoutInflater layoutInflater;
		private List typeList;
		private Activity activity;

		public void append(List result) {
			typeList.addAll(result);
			notifyDataSetChanged();
		}

		public void setList(List list) {
			this.typeList = list;
			notifyDataSetChanged();
		}

		public List getList() {
			return typeList;
		}

		public OrderListAdapter(List typeList, LayoutInflater layoutInflater, Activity activity) {
			this.typeList = typeList;
			this.layoutInflater = layoutInflater;
			this.activity = activity;
		}

		@Override
		public int getCount() {
			return typeList.size();
		}

		@Override
		public Object getItem(int position) {
			// Rows are read straight from typeList in getView; this method returns no element.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// The cast assumes every element of typeList is an OrderItemMeta.
			final OrderItemMeta orderItemMeta = (OrderItemMeta) typeList.get(position);
			// Releases images held by the recycled row before it is bound to another order.
			ImageWorker.recycleImageViewChilds(convertView);
			// A recycled view without a tag was not built by createView and has no holder, so a
			// new row is inflated.
			if (convertView == null || convertView.getTag() == null) {
				convertView = createView();
			}
			OrderShopAdapterViewHolder holder = (OrderShopAdapterViewHolder) convertView.getTag();
			holder.setData(orderItemMeta, getActivity(), false, imageFetcher, true, 1);
			if (isCreateGroupProduct) {
				// Each tap creates a new OrderAsyncTask, and the callback captures this row's
				// order so the next screen gets its id, owner and payment flags.
				convertView.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).loadOrderProducts(orderItemMeta.getItemId(), true, true, true, "0", "1", "2", "3", new GetProductsCallback(orderItemMeta));
					}
				});
			}

			return convertView;
		}

		private View createView() {
			View ret = layoutInflater.inflate(R.layout.shop_list_item, null);
			OrderShopAdapterViewHolder holder = new OrderShopAdapterViewHolder(ret);
			ret.setTag(holder);

			return ret;
		}


	}

	/**
	 * Handles the product list for one order. It shows progress while loading, then decides
	 * whether the order already has group products.
	 */
	class GetProductsCallback implements GenericAsyncTask.Callback<OrderProductMetas> {

		OrderItemMeta orderItemMeta;

		GetProductsCallback(OrderItemMeta orderItemMeta) {
			this.orderItemMeta = orderItemMeta;
		}

		@Override
		public void onBegin() {
			findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			// Shows the header progress and a modal loading dialog together; handle hides both
			// before any other work.
			showLoadingDialog(R.string.order_dealing_refund_text);
		}

		@Override
		public void handle(Exception ex, final OrderProductMetas result, int totalCount) {
			findViewById(R.id.header_progress).setVisibility(View.GONE);
			if (loadingDialog != null) {
				loadingDialog.dismiss();
			}
			// A null result without an exception still counts as a failure, and then the message
			// suffix is empty.
			if (ex != null || result == null) {
				Notice.notice(getActivity(), getActivity().getString(R.string.get_fail) + (ex != null ? ex.getMessage() : ""));
				return;
			}
			//看是否进行团购
			//1 有团购，则进去有团购的列表
			//2 没团购，进入添加团购
			if (result.getItems() != null && result.getItems().size() > 0) {
				OrderGroupListActivity.start(getActivity(), null, orderItemMeta.getItemId(),
						orderItemMeta.getOwnerAvatar(), orderItemMeta.getOwnerUserName(), "0", "0", orderItemMeta.canPay(), orderItemMeta.canCash(), REQUEST_ADD_PRODUCT);
			} else {
				OrderProductDetailEditActivity.start(getActivity(), null, orderItemMeta.getItemId(),
						orderItemMeta.getOwnerAvatar(), orderItemMeta.getOwnerUserName(), "0", "0", orderItemMeta.canPay(), orderItemMeta.canCash(), true, REQUEST_ADD_PRODUCT);
			}
		}

	}

	/**
	 * Replaces loadingDialog with a new dialog each time; a dialog shown earlier is no longer
	 * referenced here.
	 */
	private void showLoadingDialog(int resId) {
		loadingDialog = CuttDialog.createLoadingDialog(getActivity(), getLayoutInflater(), resId);
		loadingDialog.show();
	}
}
