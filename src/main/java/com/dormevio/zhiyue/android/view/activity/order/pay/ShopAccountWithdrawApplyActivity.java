/*
 * Collects the signed-in user's password and submits a withdrawal request for the item id and
 * amount passed in the launching intent. The caller starts it with startForResult, and onCreate
 * hands off to show(), which reads the extras and wires the check button. The button runs
 * OrderAsyncTask.withdrawApply, and its callback sorts the reply into an error toast, an inline
 * wrong-password message or success. On success the withdrawApplied flag is set, and finish()
 * reads it to return RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

/**
 * 提现申请
 * <p>
 * 1. input password for validation 2. apply for withdraw
 */
public class ShopAccountWithdrawApplyActivity extends FrameActivityBase {

	/**
	 * The caller's onActivityResult sees RESULT_OK only if an apply succeeded before the screen
	 * closed.
	 */
	public static void startForResult(Activity activity, String itemId, float amount, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountWithdrawApplyActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(AMOUNT, amount);
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * ActionMessage code that shows the inline error text under the form instead of a toast.
	 */
	static final int WRONG_PASSWORD = 5;

	static final String ITEM_ID = "ITEM_ID";
	static final String AMOUNT = "AMOUNT";

	float amount;
	String itemId;

	static final String ACCOUNT_INFO = "ACCOUNT_INFO";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.pay_account_check_password);

		((TextView) findViewById(R.id.header_title)).setText(R.string.pay_withdraw_apply_title);

		initSlidingMenu(true);

		show();
	}

	/**
	 * Set only after a code 0 reply, and read by finish() to decide whether a result is reported.
	 */
	boolean withdrawApplied = false;

	private void show() {

		itemId = getIntent().getStringExtra(ITEM_ID);
		// A missing extra yields an amount of 0.
		amount = getIntent().getFloatExtra(AMOUNT, 0);

		User usr = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		// With no user, or an anonymous one, the screen closes at once, and withdrawApplied is
		// still false, so no result is set.
		if (usr == null || usr.isAnonymous()) {
			finish();
			return;
		}

		((AutoHideSoftInputEditView) findViewById(R.id.username)).setText(StringUtils.getCoveredPhoneNum(usr.getPhone()));

		findViewById(R.id.btn_check).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String password = ((AutoHideSoftInputEditView) findViewById(R.id.password)).getText().toString();
				if (StringUtils.isBlank(password)) {
					notice(R.string.pay_need_password);
					return;
				}

				findViewById(R.id.error_msg).setVisibility(View.INVISIBLE);

				// Disabling the button blocks duplicate submissions while the request runs, and
				// handle() enables it again.
				findViewById(R.id.btn_check).setEnabled(false);
				new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).withdrawApply(itemId, amount, password,
						new GenericAsyncTask.Callback<ActionMessage>() {

							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
							}

							@Override
							public void handle(Exception e, ActionMessage msg, int what) {
								findViewById(R.id.header_progress).setVisibility(View.GONE);
								// Re-enabled on every outcome so the user can retry after an
								// error.
								findViewById(R.id.btn_check).setEnabled(true);

								if (e != null) {
									notice(getString(R.string.action_fail) + ":" + e.getMessage());
									return;
								}

								if (msg == null) {
									notice(getString(R.string.action_fail));
									return;
								}

								// The checks run in order: exception, null reply, wrong password,
								// any other non-zero code, and only then success.
								if (msg.getCode() == WRONG_PASSWORD) {
									findViewById(R.id.error_msg).setVisibility(View.VISIBLE);
									return;
								}

								if (msg.getCode() != 0) {
									notice(getString(R.string.action_fail) + ":" + msg.getMessage());
									return;
								}

								withdrawApplied = true;
								// Dropping the listener stops a second apply, since the button was
								// just enabled again above.
								findViewById(R.id.btn_check).setOnClickListener(null);
								
								// The amount is spliced between two strings with Float.toString,
								// so 12.5 appears as "12.5".
								CuttDialog.createAlertDialog(getActivity(), getLayoutInflater(), getString(R.string.pay_send_ask_success_1) + Float.toString(amount)+getString(R.string.pay_send_ask_success_2), "",
										getString(R.string.region_confirm_btn), false, false, new CuttDialog.ConfirmCallback() {

									@Override
									public void onClick(View btn) {
										
										finish();
									}
								});

							}
						});

			}
		});

	}

	@Override
	public void finish() {
		// Every finish() after a success, not only the dialog's confirm, returns RESULT_OK with an
		// empty ACCOUNT_INFO extra.
		if (withdrawApplied) {
			Intent intent = new Intent();
			intent.putExtra(ACCOUNT_INFO, "");
			setResult(RESULT_OK, intent);
		}

		super.finish();
	}

}
