/*
 * Shows one item's withdrawal records in a load-more list. A single callback serves the first load
 * and every later page: loadNew calls loadOrderWithdrawRecords with true, and loadMore calls it
 * with false. The callback hides the progress indicator, ends the controller's loading state and
 * hands the result items to the controller. Each row shows the amount with its unit, the target
 * account number, and a status text whose string and color depend on the status code.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderWithdrawMetas;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.commen.GenericListController;
import com.dormevio.zhiyue.android.view.commen.GenericLoadMoreListController;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;

import java.util.List;

public class ShopAccountPayRecordListActivity extends FrameActivityBase {
	/**
	 * Intent key for the item id, written by start and read in onCreate.
	 */
	static final String ITEMID = "ITEMID";
	String itemId;

	public static void start(Activity activity, String itemId) {
		Intent intent = new Intent(activity,
				ShopAccountPayRecordListActivity.class);
		intent.putExtra(ITEMID, itemId);
		activity.startActivity(intent);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_payed_history_list);
		initSlidingMenu(true);
		// The progress indicator stays hidden until a request starts, in the callback's onBegin.
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		((TextView) findViewById(R.id.header_title)).setText(R.string.pay_ask_record);

		itemId = getIntent().getStringExtra(ITEMID);
		
		// handle uses the listController field rather than a local, so it reaches the controller
		// assigned below.
		GenericAsyncTask.Callback<OrderWithdrawMetas> callback = new GenericAsyncTask.Callback<OrderWithdrawMetas>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
			}

			@Override
			public void handle(Exception e, OrderWithdrawMetas result, int meta) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				// Loading ends whether or not the request succeeded. A null result shows a fetch
				// error and leaves the list data as it was.
				listController.destoryLoading();
				if (result == null) {
					notice(R.string.get_fail);
				} else {
					listController.setData(result.getItems());
				}
			}
		};

		listController = new GenericLoadMoreListController<OrderWithdrawMeta>(
				getActivity(), R.layout.pay_account_payed_history_list_item,
				(LoadMoreListView) findViewById(R.id.list),
				null,
				new GenericListController.SetViewCallBack<OrderWithdrawMeta>() {

					@Override
					public void setData(View view, OrderWithdrawMeta data) {
						// A null record leaves its row view unchanged.
						if (data != null) {
							((TextView) view.findViewById(R.id.text_pay_value))
									.setText(data.getAmount() +getString(R.string.pay_account_unit));
							((TextView) view.findViewById(R.id.text_pay_to))
									.setText(getString(R.string.pay_payed_to)+data.getAccountNo());
							// Statuses 0, 1 and 2 each get their own string and text color. Any
							// other value leaves the status view's text and color as they already
							// were.
							switch (data.getStatus()) {
							case 0:
								((TextView) view
										.findViewById(R.id.text_pay_status))
										.setTextColor(0xff808080);
								((TextView) view
										.findViewById(R.id.text_pay_status))
										.setText(R.string.pay_payed_status_paying);
								break;
							case 1:
								((TextView) view
										.findViewById(R.id.text_pay_status))
										.setTextColor(0xffbcbcbc);
								((TextView) view
										.findViewById(R.id.text_pay_status))
										.setText(R.string.pay_payed_status_payed);
								break;
							case 2:
								((TextView) view
										.findViewById(R.id.text_pay_status))
										.setTextColor(0xffff3a2f);
								((TextView) view
										.findViewById(R.id.text_pay_status))
										.setText(R.string.pay_payed_status_failed);
								break;
							}
						}
					}

				},
				new GenericLoadMoreListController.LoadCallBack() {

					@Override
					public void loadNew(boolean cache) {
						// loadNew and loadMore make the same request and differ only in the
						// boolean, true here and false below. loadMore ignores the items already
						// shown.
						new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
								.loadOrderWithdrawRecords(itemId, true,
										callback);
					}

					@Override
					public void loadMore(List<Object> items) {
						new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
								.loadOrderWithdrawRecords(itemId, false,
										callback);
					}
				});
		listController.resetFooter(false);
	}

	/**
	 * Raw-typed field holding the controller, so the shared callback can reach it.
	 */
	GenericLoadMoreListController listController;

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}
}
