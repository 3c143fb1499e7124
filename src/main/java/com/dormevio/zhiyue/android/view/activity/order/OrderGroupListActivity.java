/*
 * Lists a shop's group-buy products and lets the user add one. start packs the shop fields under
 * ShopProductListActivity's extra keys plus an optional product id. onCreate reads them back,
 * wires the list and the add button, opens the given product's detail at once if one was passed,
 * and loads the list. A successful add sets RESULT_OK with the returned data and reloads. load
 * refills the products list that GroupAdapter reads.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderProductMetas;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

import java.util.ArrayList;
import java.util.List;

/**
 * 商家的团购商品列表，可发起新的团购；与 ShopProductListActivity 使用相同的商家参数
 */
public class OrderGroupListActivity extends FrameActivityBase {

	/**
	 * Request code for the add screen; onActivityResult reacts only to this code.
	 */
	static final int REQUEST_CODE_ADD_GROUP = 1;
	static final String PRODUCT_ID = "PRODUCT_ID";
	/**
	 * These four constants are fixed arguments passed to loadOrderProducts on every load.
	 */
	static final String ORDER_TAG_DEFAULT = "0";
	static final String ORDER_LIST_SEQUENCE = "1";
	static final String PRODUCT_TYPE_GROUP = "2";
	static final String PRODUCT_GROUP_STATUS = "3";

	String itemId;
	String shopImageId;
	String shopName;
	String shopSalesVolume;
	String shopScore;
	boolean shopCanPayOnline;
	boolean shopCashPayEnable;
	/**
	 * Final and shared with the adapter: it is cleared and refilled in place, never replaced, so
	 * the adapter always reads the same list.
	 */
	final List<OrderProductMeta> products = new ArrayList<OrderProductMeta>();
	GroupAdapter adapter;

	/**
	 * productId may be null or blank; then no detail screen opens when this screen starts.
	 */
	public static void start(Activity activity, String productId, String itemId, String shopImageId, String shopName,
			String shopSalesVolume, String shopScore, boolean shopCanPayOnline, boolean shopCashPayEnable, int requestCode) {
		Intent intent = new Intent(activity, OrderGroupListActivity.class);
		intent.putExtra(PRODUCT_ID, productId);
		intent.putExtra(ShopProductListActivity.ITEMID, itemId);
		intent.putExtra(ShopProductListActivity.ShopImageId, shopImageId);
		intent.putExtra(ShopProductListActivity.ShopName, shopName);
		intent.putExtra(ShopProductListActivity.ShopSalesVolume, shopSalesVolume);
		intent.putExtra(ShopProductListActivity.ShopScore, shopScore);
		intent.putExtra(ShopProductListActivity.CanPay, shopCanPayOnline);
		intent.putExtra(ShopProductListActivity.CanCash, shopCashPayEnable);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_group_list);
		initSlidingMenu(true);
		((TextView) findViewById(R.id.header_title)).setText(R.string.order_group_list_title);
		Intent intent = getIntent();
		itemId = intent.getStringExtra(ShopProductListActivity.ITEMID);
		shopImageId = intent.getStringExtra(ShopProductListActivity.ShopImageId);
		shopName = intent.getStringExtra(ShopProductListActivity.ShopName);
		shopSalesVolume = intent.getStringExtra(ShopProductListActivity.ShopSalesVolume);
		shopScore = intent.getStringExtra(ShopProductListActivity.ShopScore);
		// Missing flags default to false.
		shopCanPayOnline = intent.getBooleanExtra(ShopProductListActivity.CanPay, false);
		shopCashPayEnable = intent.getBooleanExtra(ShopProductListActivity.CanCash, false);

		adapter = new GroupAdapter();
		ListView listView = (ListView) findViewById(R.id.list_group);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Opens the tapped product's detail with the same two flags used for a product id
				// passed to start.
				OrderProductDetailInfoActivity.start(getActivity(), products.get(position).getId(), true, false);
			}
		});
		findViewById(R.id.btn_add_group).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop fields read in onCreate are passed on unchanged; the result comes back
				// under REQUEST_CODE_ADD_GROUP.
				OrderProductDetailEditActivity.start(getActivity(), null, itemId, shopImageId, shopName, shopSalesVolume,
						shopScore, shopCanPayOnline, shopCashPayEnable, true, REQUEST_CODE_ADD_GROUP);
			}
		});
		String productId = intent.getStringExtra(PRODUCT_ID);
		// The detail screen is started before load, so it opens over this list while the list
		// loads underneath.
		if (StringUtils.isNotBlank(productId))
			OrderProductDetailInfoActivity.start(getActivity(), productId, true, false);
		load();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other request codes and non-OK results are ignored here.
		if (requestCode == REQUEST_CODE_ADD_GROUP && resultCode == RESULT_OK) {
			// Passes the add screen's data on as this screen's result, so the caller sees the
			// change when this list closes.
			setResult(RESULT_OK, data);
			load();
		}
	}

	private void load() {
		// Sends the shop's item id, three fixed true flags and the four constants above.
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).loadOrderProducts(itemId, true, true,
				true, ORDER_TAG_DEFAULT, ORDER_LIST_SEQUENCE, PRODUCT_TYPE_GROUP, PRODUCT_GROUP_STATUS,
				new GenericAsyncTask.Callback<OrderProductMetas>() {
					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
					}

					@Override
					public void handle(Exception e, OrderProductMetas result, int count) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						// On failure the old list stays on screen; when only the result is
						// missing, noticeException receives a null exception.
						if (e != null || result == null) {
							Notice.noticeException(getActivity(), e);
							return;
						}
						// Cleared before adding, so a reload replaces the list instead of
						// appending to it.
						products.clear();
						// A result without items leaves the list empty, and the empty text is then
						// shown.
						if (result.getItems() != null)
							products.addAll(result.getItems());
						adapter.notifyDataSetChanged();
						// The empty view is toggled by hand after each successful load.
						findViewById(R.id.text_empty).setVisibility(products.isEmpty() ? View.VISIBLE : View.GONE);
					}
				});
	}

	class GroupAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return products.size();
		}

		@Override
		public Object getItem(int position) {
			return products.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the row id.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// Reuses convertView when one is given; otherwise inflates a new row without attaching
			// it to the parent, as ListView requires.
			View view = convertView != null ? convertView
					: getLayoutInflater().inflate(R.layout.order_group_list_item, parent, false);
			// The price and the number sold are filled in through format strings from resources.
			OrderProductMeta product = products.get(position);
			((TextView) view.findViewById(R.id.text_product_name)).setText(product.getName());
			((TextView) view.findViewById(R.id.text_product_price)).setText(String.format(
					getString(R.string.order_shop_amount), product.getGroupPrice()));
			((TextView) view.findViewById(R.id.text_group_sell)).setText(String.format(
					getString(R.string.order_group_sell_amount), product.getGroupSellAmount()));
			return view;
		}
	}
}
