/*
 * Loads the account info for one item through OrderAsyncTask, then shows the unpaid and paid sums,
 * the masked card number and the withdraw button state, and wires entries to the record list, card
 * binding and pay mode screens. Those screens report back through onActivityResult, and each OK
 * result for card binding, pay mode or withdraw apply reloads the data through show(), which runs
 * init() again. canPayOnline is the one value carried through the whole flow: it starts from the
 * launch extra, is overridden by saved state, is updated by the pay mode result, and is handed
 * back to the caller in finish().
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.order.AccountInfoMeta;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

public class ShopAccountSettingActivity extends FrameActivityBase {

	/**
	 * Intent extra keys; ORDER_CAN_PAY_ONLINE doubles as the saved-state key for canPayOnline.
	 */
	static final String ORDER_ITEM_ID = "ORDER_ITEM_ID";
	static final String ORDER_CAN_PAY_ONLINE = "ORDER_CAN_PAY_ONLINE";
	static final String ORDER_CASH_PAY = "ORDER_CASH_PAY";
	/**
	 * Lowest unpaid sum that enables the withdraw button, compared with >=, so exactly 100.0
	 * qualifies and 99.9 does not.
	 */
	static final float PAY_THRESHOLD = 100.0f;
	/**
	 * Request codes that onActivityResult uses to tell the sub-screens apart.
	 */
	static final int REQUEST_CARD_BIND = 1;
	static final int REQUEST_BIND_PHONE = 2;
	static final int REQUEST_VERIFY_PHONE_FOR_BIND = 3;
	static final int REQUEST_PAY_MODE = 4;
	static final int REQUEST_WITHDRAW_APPLY = 5;

	ZhiyueApplication application;
	String itemId;
	boolean canPayOnline;
	boolean cashPayEnable;
	/**
	 * Null until the first successful load and replaced on every reload; click handlers read it
	 * when clicked, so they always see the latest fetch.
	 */
	AccountInfoMeta accountInfoMeta;

	/**
	 * Launched for result so the caller receives the ONLINE_PAY_ENABLE extra written in finish().
	 */
	public static void start(Activity activity, String itemId, boolean canPayOnline, boolean cashPayEnable, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountSettingActivity.class);
		intent.putExtra(ORDER_ITEM_ID, itemId);
		intent.putExtra(ORDER_CAN_PAY_ONLINE, canPayOnline);
		intent.putExtra(ORDER_CASH_PAY, cashPayEnable);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_setting);
		initSlidingMenu(true);

		((TextView) findViewById(R.id.header_title)).setText(R.string.account_manage);
		findViewById(R.id.header_progress).setVisibility(View.GONE);

		application = (ZhiyueApplication) getApplication();
		itemId = getIntent().getStringExtra(ORDER_ITEM_ID);
		canPayOnline = getIntent().getBooleanExtra(ORDER_CAN_PAY_ONLINE, false);
		cashPayEnable = getIntent().getBooleanExtra(ORDER_CASH_PAY, false);
		// The pay mode screen may have changed canPayOnline, so the saved value wins over the
		// launch extra; the account info itself is fetched again rather than saved.
		if (savedInstanceState != null) {
			canPayOnline = savedInstanceState.getBoolean(ORDER_CAN_PAY_ONLINE, canPayOnline);
		}

		show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putBoolean(ORDER_CAN_PAY_ONLINE, canPayOnline);
	}

	private void show() {

		// An exception or a null result shows a notice and closes the screen; only a non-null
		// result is stored and rendered.
		new OrderAsyncTask(application.getZhiyueModel()).getAccountInfo(itemId, new GenericAsyncTask.Callback<AccountInfoMeta>() {
			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);

			}

			@Override
			public void handle(Exception e, AccountInfoMeta result, int newCount) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				if (e != null) {
					// The exception message is appended to the generic failure text.
					Notice.notice(getActivity(), getString(R.string.get_fail) + e.getMessage());
					finish();
				} else if (result == null) {
					Notice.notice(getActivity(), getString(R.string.get_fail));
					finish();
				} else {
					accountInfoMeta = result;
					init();
				}
			}
		});
	}

	private void init() {
		final User user = application.getZhiyueModel().getUser();
		// A logged-in, non-anonymous user is required; otherwise the screen closes, and finish()
		// still returns a result.
		if (accountInfoMeta == null || user == null || user.isAnonymous()) {
			finish();
		} else {

			initAccountInfo(application, accountInfoMeta.getAmount(), accountInfoMeta.getWithdrawTotal(),
			        accountInfoMeta.getAccount(),accountInfoMeta.getStatus());

			// init() runs again after each reload, and setOnClickListener replaces the previous
			// listener, so handlers do not pile up.
			findViewById(R.id.lay_withdraw_list).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
	                ShopAccountPayRecordListActivity.start(getActivity(), itemId);
				}
			});

			findViewById(R.id.lay_bind_card).setClickable(true);
			findViewById(R.id.lay_bind_card).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// With no phone on the user, phone binding comes first under
					// REQUEST_BIND_PHONE, and onActivityResult continues on to card binding.
					// Otherwise the current account, bank and name are passed with an empty verify
					// code.
					if (StringUtils.isBlank(user.getPhone())) {
						VipBindPhoneActivity.startForResult(getActivity(), REQUEST_BIND_PHONE, "", "account");
					}
					else {
						ShopAccountCardBindActivity.startForResult(getActivity(), itemId, user.getPhone(),
						        accountInfoMeta.getAccount(), accountInfoMeta.getBankName(), accountInfoMeta.getName(),
						        "", REQUEST_CARD_BIND);
					}
				}
			});

			findViewById(R.id.lay_pay_mode).setClickable(true);
			findViewById(R.id.lay_pay_mode).setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The last argument tells the pay mode screen whether a card account is
					// already set.
					ShopAccountPayModeActivity.startForResult(getActivity(), itemId, canPayOnline, cashPayEnable,
					        StringUtils.isNotBlank(accountInfoMeta.getAccount()), REQUEST_PAY_MODE);
				}
			});

		}
	}

	// 初始化账号信息显示
	private void initAccountInfo(final ZhiyueApplication application,  float accountUnPayedSum, float accountPayedSum,
	        String cardNum,int accountStatus) {

		((TextView) findViewById(R.id.text_account_unpayed_sum)).setText(Float.toString(accountUnPayedSum)
		        + getString(R.string.pay_account_unit));
		((TextView) findViewById(R.id.text_account_payed_sum)).setText(Float.toString(accountPayedSum)
		        + getString(R.string.pay_account_unit));

		// Starts from the disabled state on every call: the inactive button and threshold text are
		// shown, and the real button is hidden with no listener. Without this reset, a button
		// enabled by an earlier load would stay active after a reload.
		findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(View.VISIBLE);
		findViewById(R.id.text_withdraw_threshold).setVisibility(View.VISIBLE);
		findViewById(R.id.btn_ask_for_pay).setVisibility(View.GONE);
		findViewById(R.id.btn_ask_for_pay).setOnClickListener(null);

		// Example: with a card bound and an unpaid sum of 120.0, the active button appears; at
		// 80.0 the disabled button stays. A status of 1, checked afterwards, overrides both.
		if (StringUtils.isNotBlank(cardNum)) {
			findViewById(R.id.text_card_number_hint).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_card_number)).setText(StringUtils.getCoveredCardNum(cardNum));
			findViewById(R.id.text_card_number).setVisibility(View.VISIBLE);
			if (accountUnPayedSum >= PAY_THRESHOLD) {
				findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(View.GONE);
				findViewById(R.id.btn_ask_for_pay).setVisibility(View.VISIBLE);
				findViewById(R.id.text_withdraw_threshold).setVisibility(View.GONE);
				findViewById(R.id.btn_ask_for_pay).setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						ShopAccountWithdrawApplyActivity.startForResult(getActivity(), itemId,
						        accountInfoMeta.getAmount(), ShopAccountSettingActivity.REQUEST_WITHDRAW_APPLY);
					}
				});
			}
			// Checked after the threshold branch, so this state wins even when the sum is above
			// 100: the inactive button shows the pay_withdrawing text.
			if(accountStatus == 1) {
				findViewById(R.id.btn_ask_for_pay_invalid).setVisibility(View.VISIBLE);
				((Button) findViewById(R.id.btn_ask_for_pay_invalid)).setText(R.string.pay_withdrawing);
				findViewById(R.id.btn_ask_for_pay).setVisibility(View.GONE);
			}
		}
		else {
			// With no card account, the hint replaces the card number and the withdraw button
			// stays in its disabled state.
			findViewById(R.id.text_card_number_hint).setVisibility(View.VISIBLE);
			((TextView) findViewById(R.id.text_card_number)).setText("");
			findViewById(R.id.text_card_number).setVisibility(View.GONE);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_CARD_BIND && resultCode == Activity.RESULT_OK) {
			show();
		}
		else if (requestCode == REQUEST_BIND_PHONE && resultCode == Activity.RESULT_OK) {
			final User user = application.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous() || StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
			}
			else {
				String verifyCode = data.getStringExtra(ShopAccountVerifyPhoneActivity.VERIFY_CODE);
				ShopAccountCardBindActivity.startForResult(getActivity(), itemId, user.getPhone(),
				        accountInfoMeta.getAccount(), accountInfoMeta.getBankName(), accountInfoMeta.getName(),
				        verifyCode, REQUEST_CARD_BIND);
			}
		}
		else if (requestCode == REQUEST_VERIFY_PHONE_FOR_BIND && resultCode == Activity.RESULT_OK) {
			final User user = application.getZhiyueModel().getUser();
			if (user == null || user.isAnonymous() || StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
			}
			else {
				String verifyCode = data.getStringExtra(ShopAccountVerifyPhoneActivity.VERIFY_CODE);
				ShopAccountCardBindActivity.startForResult(getActivity(), itemId, user.getPhone(),
				        accountInfoMeta.getAccount(), accountInfoMeta.getBankName(), accountInfoMeta.getName(),
				        verifyCode, REQUEST_CARD_BIND);
			}
		}
		else if (requestCode == REQUEST_PAY_MODE && resultCode == Activity.RESULT_OK) {
			// A missing extra counts as false; the screen then reloads to show current data.
			canPayOnline = data.getBooleanExtra("ONLINE_PAY_ENABLE", false);
			show();
		}else if(requestCode == REQUEST_WITHDRAW_APPLY && resultCode == Activity.RESULT_OK){
			show();
		}
	}

	/**
	 * Always returns RESULT_OK with the current canPayOnline, including on the load-failure and
	 * no-user paths.
	 */
	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("ONLINE_PAY_ENABLE", canPayOnline);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}
}
