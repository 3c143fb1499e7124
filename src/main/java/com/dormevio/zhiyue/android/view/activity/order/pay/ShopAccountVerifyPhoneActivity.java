/*
 * Sends an SMS code to the current user's phone and checks the code the user enters. It finishes
 * with RESULT_OK and VERIFY_CODE on success, or RESULT_CANCELED otherwise. Sending goes through
 * OrderAsyncTask.accountSms; on success, a countdown hides the send button and the server's verify
 * string is kept in smsVerify. Saving first checks the code format. It then either compares the
 * code locally against smsVerify, or asks the server through MemberAsyncTask.memberVerify when
 * smsVerify is blank. verifySuccess and verifyCode are set just before finish(), which reads them
 * to pick the result.
 */
package com.dormevio.zhiyue.android.view.activity.order.pay;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivityBase;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

import java.lang.reflect.Field;

public class ShopAccountVerifyPhoneActivity extends FrameActivityBase {

	static final String REMAINS = "REMAINS";
	static final String VERIFY_SUCCESS = "VERIFY_SUCCESS";
	/**
	 * Result extra key holding the accepted code; the account setting screen reads it.
	 */
	static final String VERIFY_CODE = "VERIFY_CODE";
	/**
	 * Countdown length in one-second ticks, so 300 is about five minutes before a resend is
	 * offered.
	 */
	static final int VERIFY_CODE_RESENT_DELAY = 300;
	static final String SMS_VERIFY = "SMS_VERIFY";

	/**
	 * False by default, so leaving by back press yields RESULT_CANCELED.
	 */
	boolean verifySuccess = false;
	String verifyCode;
	int remains;
	/**
	 * Blank until a send succeeds; while blank, saving falls back to server-side verification.
	 */
	String smsVerify;

	public static void startForResult(Activity activity, int requestCode) {
		Intent intent = new Intent(activity, ShopAccountVerifyPhoneActivity.class);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.pay_account_verify_phone);
		initSlidingMenu(true);

		((TextView) findViewById(R.id.header_title)).setText(R.string.pay_order_custormer_verify_phone);

		show();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		outState.putInt(REMAINS, remains);
		outState.putBoolean(VERIFY_SUCCESS, verifySuccess);
		outState.putString(SMS_VERIFY, smsVerify);
	}

	@Override
	public void finish() {
		if (verifySuccess) {
			Intent intent = new Intent();
			intent.putExtra(VERIFY_CODE, verifyCode);
			setResult(Activity.RESULT_OK, intent);
		}
		else {
			setResult(Activity.RESULT_CANCELED);
		}
		super.finish();
	}

	private void show() {

		final ZhiyueApplication application = (ZhiyueApplication) getApplication();

		User user = ((ZhiyueApplication) getApplication()).getZhiyueModel().getUser();
		if (user != null && StringUtils.isBlank(user.getPhone())) {
		}

		// The phone shown on screen is masked, while the full number is kept for memberVerify.
		final String phoneNum = user.getPhone();

		((TextView) findViewById(R.id.text_phone_number_info)).setText(StringUtils.getCoveredPhoneNum(phoneNum));

		findViewById(R.id.btn_send_verify_code).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				new OrderAsyncTask(((ZhiyueApplication) getApplication()).getZhiyueModel())
				        .accountSms(new GenericAsyncTask.Callback<VoSendSmsResult>() {
					        @Override
					        public void onBegin() {
						        findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
						        // Disabled while the request runs so it can't be sent twice;
						        // re-enabled in handle whatever the outcome.
						        findViewById(R.id.btn_send_verify_code).setClickable(false);
					        }

					        @Override
					        public void handle(Exception e, VoSendSmsResult result, int newCount) {
						        findViewById(R.id.header_progress).setVisibility(View.INVISIBLE);
						        findViewById(R.id.btn_send_verify_code).setClickable(true);

						        // An exception, a null result or a non-zero result code all count
						        // as failure; the server message is preferred when present.
						        if (e != null || result == null || result.getResult() != 0) {
							        String errMsg;
							        if (result != null && StringUtils.isNotBlank(result.getMessage())) {
								        errMsg = result.getMessage();
							        }
							        else {
								        errMsg = getString(R.string.error_unknown);
							        }
									notice(errMsg);
						        }
						        else {
							        // The countdown starts and the server's verify value is stored
							        // for the local check used at save time.
							        startCodeResendWait(VERIFY_CODE_RESENT_DELAY);
							        smsVerify = result.getVerify();
						        }
					        }
				        });
			}
		});

		try {
			// Set the cursor drawable of the edit field through the private TextView field
			Field f = TextView.class.getDeclaredField("mCursorDrawableRes");
			f.setAccessible(true);
			// Writes the private cursor resource by reflection; any failure is swallowed and the
			// default cursor stays.
			f.set((AutoHideSoftInputEditView) findViewById(R.id.edit_verify_code_info),
			        R.drawable.cursor_ico);
		} catch (Exception e) {
		}

		findViewById(R.id.btn_save).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String verifyCodeInput = ((AutoHideSoftInputEditView) findViewById(R.id.edit_verify_code_info))
						.getText().toString();
				// A badly formatted code is rejected before any request. On all other paths the
				// save button is disabled, and each failure branch re-enables it.
				if (!StringUtils.isVerifyCode(verifyCodeInput)) {
					notice(R.string.error_verify_code_format);
				} else {
					findViewById(R.id.btn_save).setClickable(false);
					// With no verify value from a send, the server checks the phone and code
					// instead.
					if (StringUtils.isBlank(smsVerify)) {
						MemberAsyncTask task = new MemberAsyncTask(((ZhiyueApplication) getApplication())
								.getZhiyueModel());
						task.memberVerify(phoneNum, verifyCodeInput, new com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask.Callback() {
							@Override
							public void onBegin() {
								findViewById(R.id.header_progress).setVisibility(
										View.VISIBLE);
							}

							@Override
							public void handle(Exception e,
											   ActionMessage message) {
								findViewById(R.id.header_progress).setVisibility(
										View.INVISIBLE);
								// Success needs no exception, a non-null message and code 0;
								// anything else shows the server message or a generic error.
								if (e != null || message == null
										|| message.getCode() != 0) {
									String errMsg;
									if (message != null && StringUtils.isNotBlank(message.getMessage())) {
										errMsg = message.getMessage();
									} else {
										errMsg = getString(R.string.error_unknown);
									}
									findViewById(R.id.btn_save).setClickable(true);
									notice(errMsg);
								} else {
									verifySuccess = true;
									verifyCode = verifyCodeInput;
									finish();
								}
							}

							@Override
							public void handle(Exception e, AppStartup appStartup) {
							}
						});
					} else if (checkVerifyCode(verifyCodeInput, smsVerify)) {
						verifySuccess = true;
						verifyCode = verifyCodeInput;
						finish();
					} else {
						findViewById(R.id.btn_save).setClickable(true);
						notice(R.string.error_check_verify_code);
					}

				}
			}
		});
	}

	/**
	 * Stores the starting count, swaps the send button for the wait button, shows the initial
	 * text, then begins ticking.
	 */
	private void startCodeResendWait(int remains) {

		this.remains = remains;

		findViewById(R.id.btn_send_verify_code).setVisibility(View.GONE);
		((Button) findViewById(R.id.btn_wait_verify_code)).setText(String.format(
				getString(R.string.pay_registe_waitting_verify_code), remains));
		findViewById(R.id.btn_wait_verify_code).setVisibility(View.VISIBLE);

		onEachSecond();
	}

	private void onEachSecond() {
		// Each tick is posted 1000 ms later on a new Handler. It shows the current count, then
		// decrements. Starting at 300, the display reads 300 for the first two seconds; when the
		// tick showing 1 brings remains to 0, the send button returns, about 300 seconds in.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				((TextView) findViewById(R.id.btn_wait_verify_code)).setText(String.format(
						getString(R.string.pay_registe_waitting_verify_code), remains));
				remains--;

				if (remains <= 0) {
					findViewById(R.id.btn_wait_verify_code).setVisibility(View.GONE);
					findViewById(R.id.btn_send_verify_code).setVisibility(View.VISIBLE);
				} else {
					onEachSecond();
				}
			}
		}, 1000);
	}

	/**
	 * Hashes the input concatenated with itself and compares the result case-insensitively with
	 * the server value; for input "1234" the hashed string is "12341234".
	 */
	private boolean checkVerifyCode(String input, String verify) {
		return MD5String.getMD5(input + input).equalsIgnoreCase(verify);
	}
}
