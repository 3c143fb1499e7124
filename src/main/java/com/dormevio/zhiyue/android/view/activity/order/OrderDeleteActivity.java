/*
 * Confirms the removal of a shop that still has a balance. start passes the shop and account
 * details as string extras and launches the screen for a result; onCreate displays them and keeps
 * the item id. Pressing delete opens a confirmation dialog, and confirming sends removeOrderInfo
 * with the withdraw flag. A result of "0" reports success, sets RESULT_OK and finishes, which is
 * how the caller learns of the deletion.
 */
package com.dormevio.zhiyue.android.view.activity.order;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.OrderRemoveMeta;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 删除仍有账户余额的商家：显示余额将提现到的账户，确认后提现并删除
 */
public class OrderDeleteActivity extends FrameActivityBase {

	/**
	 * Request code that start passes to startActivityForResult.
	 */
	static final int REQUEST_DELETE = 11;
	static final String ITEM_ID = "ITEM_ID";
	static final String TITLE = "TITLE";
	static final String ACCOUNT_NO = "ACCOUNT_NO";
	static final String NAME = "NAME";
	static final String AMOUNT = "AMOUNT";
	static final String BANK_NAME = "BANK_NAME";
	/**
	 * Flag sent as the second argument of every remove request made here.
	 */
	static final String WITHDRAW = "1";

	String itemId;

	/**
	 * Every value is a string; the amount is displayed as given, with the unit string appended.
	 */
	public static void start(Activity activity, String itemId, String title, String accountNo, String name, String amount,
			String bankName) {
		Intent intent = new Intent(activity, OrderDeleteActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(TITLE, title);
		intent.putExtra(ACCOUNT_NO, accountNo);
		intent.putExtra(NAME, name);
		intent.putExtra(AMOUNT, amount);
		intent.putExtra(BANK_NAME, bankName);
		activity.startActivityForResult(intent, REQUEST_DELETE);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.order_delete);
		initSlidingMenu();
		// The progress indicator stays hidden until a delete request begins.
		findViewById(R.id.header_progress).setVisibility(View.GONE);
		((TextView) findViewById(R.id.header_title)).setText(R.string.order_delete_title);

		Intent intent = getIntent();
		itemId = intent.getStringExtra(ITEM_ID);
		((TextView) findViewById(R.id.text_shop_title)).setText(intent.getStringExtra(TITLE));
		((TextView) findViewById(R.id.text_account_no)).setText(intent.getStringExtra(ACCOUNT_NO));
		((TextView) findViewById(R.id.text_account_name)).setText(intent.getStringExtra(NAME));
		((TextView) findViewById(R.id.text_bank_name)).setText(intent.getStringExtra(BANK_NAME));
		((TextView) findViewById(R.id.text_amount)).setText(intent.getStringExtra(AMOUNT) + getString(R.string.pay_account_unit));

		findViewById(R.id.btn_delete).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The shop title is read from the intent again for the dialog text.
				CuttDialog.createDeleteDialog(getActivity(), getLayoutInflater(), getString(R.string.ask_order_delete),
						getIntent().getStringExtra(TITLE), new CuttDialog.ConfirmCallback() {
							@Override
							public void onClick(View v) {
								delete();
							}
						});
			}
		});
	}

	private void delete() {
		// Sends the item id read in onCreate; delete is reachable only through the button wired
		// there.
		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).removeOrderInfo(itemId, WITHDRAW,
				new GenericAsyncTask.Callback<OrderRemoveMeta>() {
					@Override
					public void onBegin() {
						// The button is disabled during the request so it cannot be sent twice;
						// handle enables it again.
						findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						findViewById(R.id.btn_delete).setEnabled(false);
					}

					@Override
					public void handle(Exception ex, OrderRemoveMeta message, int count) {
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						findViewById(R.id.btn_delete).setEnabled(true);
						// A null message with no error still goes to noticeException, with a null
						// exception.
						if (ex != null || message == null) {
							Notice.noticeException(getActivity(), ex);
						} else if ("0".equals(String.valueOf(message.getResult()))) {
							notice(R.string.action_success);
							setResult(RESULT_OK);
							finish();
						} else {
							// Any other result shows the server's message and leaves the screen
							// open for another try.
							notice(message.getMessage());
						}
					}
				});
	}
}
