/*
 * Lets the owner of an item switch two payment modes, cash and online, each through a server
 * request made with OrderAsyncTask. The check boxes start from the intent flags and flip only
 * after the server answers with code 0. Online pay can be toggled only when the current user has a
 * non-blank phone; otherwise a dialog sends the user to phone binding, and onActivityResult checks
 * what comes back. A successful online toggle sets isChanged, so finish returns the new online
 * flag to the caller with RESULT_OK.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.activity.factory.InternalBrowserFactory;
import com.dormevio.zhiyue.android.view.activity.vip.VipBindPhoneActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

// 收款方式选择

public class ShopAccountPayModeActivity extends FrameActivityBase {
	/**
	 * Intent extra keys shared by startForResult and show; ONLINE_PAY_ENABLE is also the key of
	 * the result data built in finish.
	 */
	static final String ITEM_ID = "ITEM_ID";
	static final String ACCOUNT_CARD_BINDED = "ACCOUNT_CARD_BINDED";
	public static final String ONLINE_PAY_ENABLE = "ONLINE_PAY_ENABLE";
	public static final String CASH_PAY_ENABLE = "CASH_PAY_ENABLE";
	/**
	 * Request code that picks out the phone-binding result in onActivityResult.
	 */
	static final int REQUEST_BIND_PHONE = 100;

	/**
	 * The caller chooses requestCode and gets RESULT_OK back only if the online mode changed.
	 * cardBinded is put into the intent, but show reads only the item id and the two pay flags.
	 */
	public static void startForResult(Activity activity, String itemId,
			boolean onlinePayEnable, boolean cashPayEnable, boolean cardBinded,
			int requestCode) {
		Intent intent = new Intent(activity, ShopAccountPayModeActivity.class);
		intent.putExtra(ITEM_ID, itemId);
		intent.putExtra(ONLINE_PAY_ENABLE, onlinePayEnable);
		intent.putExtra(CASH_PAY_ENABLE, cashPayEnable);
		intent.putExtra(ACCOUNT_CARD_BINDED, cardBinded);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_mode_select);
		((TextView) findViewById(R.id.header_title))
				.setText(R.string.pay_mode_set);
		initSlidingMenu(true);

		show(savedInstanceState);
	}

	/**
	 * State of the item, seeded from the intent and changed only after a successful server call,
	 * so each request sends the opposite of these values.
	 */
	String itemId;
	boolean onlinePayEnable;
	boolean cashPayEnable;

	private void show(Bundle savedInstanceState) {

		itemId = getIntent().getStringExtra(ITEM_ID);

		// A missing extra defaults to false, which leaves the matching check box unchecked.
		onlinePayEnable = getIntent().getBooleanExtra(ONLINE_PAY_ENABLE, false);
		cashPayEnable = getIntent().getBooleanExtra(CASH_PAY_ENABLE, false);

		// check_select_2 mirrors online pay and check_select_1 mirrors cash pay.
		if (onlinePayEnable)
			((CheckBox) findViewById(R.id.check_select_2)).setChecked(true);
		if (cashPayEnable)
			((CheckBox) findViewById(R.id.check_select_1)).setChecked(true);

		// Tapping the cash row asks the server to set cash pay to the opposite of the current
		// flag.
		findViewById(R.id.lay_pay_cash).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						GenericAsyncTask.Callback<ActionMessage> callback = new GenericAsyncTask.Callback<ActionMessage>() {

							@Override
							public void onBegin() {
								// The row can't be tapped while a request runs, so a second tap
								// can't send another toggle built from the same old flag.
								findViewById(R.id.header_progress)
										.setVisibility(View.VISIBLE);
								findViewById(R.id.lay_pay_cash)
										.setClickable(false);
							}

							@Override
							public void handle(Exception error,
									ActionMessage result, int meta) {
								findViewById(R.id.header_progress)
										.setVisibility(View.GONE);
								findViewById(R.id.lay_pay_cash).setClickable(
										true);

								// Outcomes are tested in order: exception, then no result, then
								// non-zero code. Only code 0 flips the flag and the check box. For
								// example, with cashPayEnable false the request sends true, and
								// success sets the flag to true.
								if (error != null) {
									notice(getString(R.string.action_fail)
											+ error.getMessage());
								} else if (result == null) {
									notice(getString(R.string.action_fail));
								} else if (result.getCode() != 0) {
									notice(getString(R.string.action_fail)
											+ result.getMessage());
								} else {
									// The cash path leaves isChanged as it is, so finish reports a
									// result only for online changes.
									cashPayEnable = !cashPayEnable;
									((CheckBox) findViewById(R.id.check_select_1))
											.setChecked(cashPayEnable);
									notice(R.string.pay_mode_set_success);
								}
							}

						};

						new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).orderSetCashPay(
								itemId, !cashPayEnable, callback);
					}
				});

		findViewById(R.id.lay_pay_online).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
						// With no user, a generic error is shown and no request is sent.
						if (user == null) {
							notice(R.string.error_unknown);
						} else if (StringUtils.isNotBlank(user.getPhone())) {
							GenericAsyncTask.Callback<ActionMessage> callback = new GenericAsyncTask.Callback<ActionMessage>() {

								@Override
								public void onBegin() {
									findViewById(R.id.header_progress)
											.setVisibility(View.VISIBLE);
									findViewById(R.id.lay_pay_online)
											.setClickable(false);
								}

								@Override
								public void handle(Exception error,
										ActionMessage result, int meta) {
									findViewById(R.id.header_progress)
											.setVisibility(View.GONE);
									findViewById(R.id.lay_pay_online)
											.setClickable(true);

									if (error != null) {
										notice(getString(R.string.action_fail)
												+ error.getMessage());
									} else if (result == null) {
										notice(getString(R.string.action_fail));
									} else if (result.getCode() != 0) {
										notice(getString(R.string.action_fail)
												+ result.getMessage());
									} else {
										onlinePayEnable = !onlinePayEnable;
										((CheckBox) findViewById(R.id.check_select_2))
												.setChecked(onlinePayEnable);
										// Tells finish to return the new online flag to the
										// caller.
										isChanged = true;
										notice(R.string.pay_mode_set_success);
									}
								}

							};

							// Sends the opposite of the current online flag, the same way the cash
							// path does.
							new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
									.orderSetOnlinePay(itemId,
											!onlinePayEnable, callback);
						} else {
							// online payment needs a bound phone number
							CuttDialog.createAlertDialog(
									getActivity(),
									getLayoutInflater(),
									getString(R.string.shop_create_bind_phone),
									"",
									getString(R.string.street_add_group_alert_btn),
									false, false,
									new CuttDialog.ConfirmCallback() {
										@Override
										public void onClick(View v) {
											// The confirm button opens phone binding with
											// REQUEST_BIND_PHONE, so its outcome comes back to
											// onActivityResult.
											VipBindPhoneActivity
													.startForResult(getActivity(), REQUEST_BIND_PHONE,
															"", "account");
										}
									});
						}

					}
				});

		findViewById(R.id.lay_rate_info).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// The app id fills the %1$s placeholder before the page opens in the
						// internal browser.
						String url = "http://www.payhost.example/rate/rate?appId=%1$s";
						InternalBrowserFactory.start(
								getActivity(),
								getString(R.string.pay_rate_info),
								String.format(url, ((ZhiyueApplication) getApplication()).getAppId()), false, false,
								null, false);
					}

				});

	}

	/**
	 * Uses the same request and callback as the bound-phone branch of the online row, but without
	 * the user and phone checks.
	 */
	private void doOnlinePay() {
		GenericAsyncTask.Callback<ActionMessage> callback = new GenericAsyncTask.Callback<ActionMessage>() {

			@Override
			public void onBegin() {
				findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
				findViewById(R.id.lay_pay_online).setClickable(false);
			}

			@Override
			public void handle(Exception error, ActionMessage result,
					int meta) {
				findViewById(R.id.header_progress).setVisibility(View.GONE);
				findViewById(R.id.lay_pay_online).setClickable(true);

				if (error != null) {
					notice(getString(R.string.action_fail) + error.getMessage());
				} else if (result == null) {
					notice(getString(R.string.action_fail));
				} else if (result.getCode() != 0) {
					notice(getString(R.string.action_fail)
							+ result.getMessage());
				} else {
					onlinePayEnable = !onlinePayEnable;
					((CheckBox) findViewById(R.id.check_select_2))
							.setChecked(onlinePayEnable);
					isChanged = true;
					notice(R.string.pay_mode_set_success);
				}
			}

		};

		new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel()).orderSetOnlinePay(itemId,
				!onlinePayEnable, callback);
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	boolean isChanged;

	@Override
	public void finish() {
		// The result is set before super.finish so it reaches the caller. When nothing changed,
		// the caller gets the default canceled result with no data.
		if (isChanged) {
			Intent data = new Intent();
			data.putExtra(ONLINE_PAY_ENABLE, onlinePayEnable);
			setResult(RESULT_OK, data);
		}
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After binding reports OK, the user is read again. A missing, anonymous or still
		// phone-less user closes the screen with an error. A valid user stays here and must tap
		// the online row again, because no toggle is sent automatically.
		if (requestCode == REQUEST_BIND_PHONE && resultCode == RESULT_OK) {
			User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
			if (user == null || user.isAnonymous()
					|| StringUtils.isBlank(user.getPhone())) {
				notice(R.string.error_unknown);
				finish();
			}
		}
	}
}
