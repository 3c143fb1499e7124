/*
 * Verifies a phone number by SMS and then hands off to the password screen, or shows a conflict
 * panel when the number already belongs to another user. Sending calls memberSendSms after a
 * per-number resend throttle kept in user settings. A successful send stores the number and result
 * and starts a 300-second countdown driven by remainSeconds and one-second Handler posts.
 * Verifying compares the typed code locally against the stored send result and never calls the
 * server. Only RESULT_OK from the password screen is forwarded to this screen's caller. Back
 * navigation depends on which of the two panels is visible.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;
import com.dormevio.zhiyue.android.utils.MD5String;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;
import com.dormevio.zhiyue.android.view.widget.CuttDialog;

import java.util.Calendar;

public class VipSnsLoginBindPhoneVerifyActivity extends FrameActivity {

	static final String TARGET_ID = "TARGET_ID";
	/**
	 * Request code for VipSnsLoginBindPhonePasswordActivity; onActivityResult matches on it.
	 */
	static final int REQUEST_CODE_SNS_SET_PASSWORD = 100;
	static final String SMS_SEND = "1";
	static final int SMS_TYPE = 1;
	/**
	 * Send results with this code are accepted like code 0, so the stored result can carry another
	 * user for the conflict panel.
	 */
	static final int CODE_PHONE_CONFLICTED = 79;
	/**
	 * Result code returned, with the PHONE_NUM extra, when the user picks logging in with the
	 * conflicting number.
	 */
	static final int RESULT_CODE_PHONE_NUM_LOGIN = 100;
	static final String PHONE_NUM = "PHONE_NUM";

	ZhiyueApplication application;
	String targetId;

	/**
	 * Set together only after a successful send; verifying requires the typed number to equal
	 * currentPhoneNum, so changing the number after sending forces a new send.
	 */
	String currentPhoneNum;
	VoSendSmsResult currentSmsResult;
	ZhiyueScopedImageFetcher imageFetcher;

	public static void startForResult(Activity activity, String targetId,
			int requestCode) {
		Intent intent = new Intent(activity,
				VipSnsLoginBindPhoneVerifyActivity.class);
		intent.putExtra(TARGET_ID, targetId);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_sns_login_bind_phone_verify);

		initSlidingMenu();
		menu.setTouchModeAbove(0);

		application = (ZhiyueApplication) getApplication();
		imageFetcher = application.createScopedImageFetcher();

		targetId = getIntent().getStringExtra(TARGET_ID);
		initBindPhone();

	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Other results, such as backing out of the password screen, leave this screen open for
		// another try.
		if (requestCode == REQUEST_CODE_SNS_SET_PASSWORD
				&& resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Releases the avatar bitmap that the conflict panel may have loaded.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.img_user_avatar));
	}

	/**
	 * Resets to the verification panel: it re-registers both listeners, clears both fields and
	 * shows the send area. The conflict-panel buttons and goBack call it as well.
	 */
	private void initBindPhone() {

		setHeaderTitle(R.string.vip_bind_phone_num);
		findViewById(R.id.lay_verify_send).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String phoneNum = ((AutoHideSoftInputEditView) findViewById(R.id.text_phone_num))
								.getText().toString();
						if (!StringUtils.isMobileNumber(phoneNum)) {
							notice(R.string.error_mobile_num_format);
						} else {
							// When a resend is still too soon, checkCodeResend shows a notice,
							// starts the countdown itself and returns false, so no request is
							// sent.
							if (checkCodeResend(phoneNum)) {
								new MemberAsyncTask(
										application.getZhiyueModel())
										.memberSendSms(
												SMS_TYPE,
												phoneNum,
												SMS_SEND,
												new GenericAsyncTask.Callback<VoSendSmsResult>() {

													@Override
													public void onBegin() {
														findViewById(
																R.id.header_progress)
																.setVisibility(
																		View.VISIBLE);
														// The send area is unclickable while the request is
														// in flight, and handle re-enables it whatever the
														// outcome.
														findViewById(
																R.id.lay_verify_send)
																.setClickable(
																		false);
													}

													@Override
													public void handle(
															Exception exception,
															VoSendSmsResult smsResult,
															int timestamp) {
														findViewById(
																R.id.header_progress)
																.setVisibility(
																		View.INVISIBLE);
														findViewById(
																R.id.lay_verify_send)
																.setClickable(
																		true);

														if (exception == null
																&& smsResult != null
																&& (smsResult
																		.getResult() == 0 || smsResult
																		.getResult() == CODE_PHONE_CONFLICTED)) {
															currentPhoneNum = phoneNum;
															currentSmsResult = smsResult;
															// The send time is stored per phone number so
															// checkCodeResend can throttle that number on later
															// taps.
															long sendTime = Calendar
																	.getInstance()
																	.getTimeInMillis();
															application
																	.getUserSettings()
																	.setLastSms(
																			phoneNum,
																			sendTime);
															// 300 seconds matches the 300000 ms window that
															// checkCodeResend uses to compute the remaining
															// wait.
															startCodeResendWait(300);
														} else {
															String msg;
															if (smsResult != null
																	&& StringUtils
																			.isNotBlank(smsResult
																					.getMessage())) {
																msg = smsResult
																		.getMessage();
															} else {
																msg = getString(R.string.error_unknown);
															}
															notice(msg);
															// Zeroing remainSeconds makes any running countdown
															// end on its next tick and show the send area again.
															finishCheckCodeResendWait();
														}

													}
												});
							}
						}
					}
				});

		findViewById(R.id.btn_phone_verify).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String phoneNum = ((AutoHideSoftInputEditView) findViewById(R.id.text_phone_num))
								.getText().toString();
						if (!StringUtils.isMobileNumber(phoneNum)) {
							notice(R.string.error_mobile_num_format);
						} else {
							String verifyCode = ((AutoHideSoftInputEditView) findViewById(R.id.text_verify_code))
									.getText().toString();
							if (!StringUtils.isVerifyCode(verifyCode)) {
								notice(R.string.error_verify_code_format);
							} else {
								// A code is checked only against the last successful send for the
								// same number; otherwise the notice depends on whether a countdown
								// is still running.
								if (StringUtils.equals(currentPhoneNum,
										phoneNum)
										&& currentSmsResult != null) {
									// 请求过验证码

									findViewById(R.id.btn_phone_verify)
											.setClickable(false);
									if (checkVerifyCode(
											verifyCode,
											currentSmsResult.getMessage(),
											currentSmsResult.getVerify())) {
										// A matching code stops the countdown; the verify button
										// stays disabled here if the conflict panel is shown next.
										finishCheckCodeResendWait();

										if (currentSmsResult.getOthUser() != null) {
											showPhoneConflicted(currentSmsResult
													.getOthUser());
										} else {
											// 验证码匹配
											VipSnsLoginBindPhonePasswordActivity
													.startForResult(
															getActivity(),
															targetId,
															currentPhoneNum,
															verifyCode,
															REQUEST_CODE_SNS_SET_PASSWORD);
											// The button is re-enabled right after launching, so a
											// user who returns without binding can verify again.
											findViewById(R.id.btn_phone_verify)
													.setClickable(true);
										}
									} else {
										// 验证码不匹配
										findViewById(R.id.btn_phone_verify)
												.setClickable(true);
										notice(R.string.error_check_verify_code);
									}
								} else {
									if (remainSeconds > 0) {
										notice(R.string.vip_sns_send_sms_remain_second_notice);
									} else {
										notice(R.string.vip_sns_send_sms_notice);
									}

								}
							}
						}
					}
				});

		findViewById(R.id.lay_verify_phone).setVisibility(View.VISIBLE);
		findViewById(R.id.lay_conflicted).setVisibility(View.GONE);
		((TextView) findViewById(R.id.text_phone_num)).setText("");
		((TextView) findViewById(R.id.text_verify_code)).setText("");
		// A zero wait shows the send area and hides the waiting text.
		startCodeResendWait(0);
	}

	/**
	 * Switches to the conflict panel. Comparing app ids picks one of two layouts: log in with this
	 * number and bind another number, or bind another number and call for help.
	 */
	private void showPhoneConflicted(VoUserMe othUser) {
		setHeaderTitle(R.string.vip_sns_conflicted_title);
		boolean sameApp = StringUtils.equals(application.getAppId(),
				othUser.getAppId());
		if (sameApp) {
			((TextView) findViewById(R.id.text_conflicted_phone))
					.setText(String
							.format(getString(R.string.vip_sns_bind_phone_conflicted_same_app),
									currentPhoneNum));
			((Button) findViewById(R.id.btn_phone_conflicted))
					.setText(R.string.vip_sns_conflicted_phone_login);
			((Button) findViewById(R.id.btn_phone_conflicted))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							Intent intent = new Intent();
							intent.putExtra(PHONE_NUM, currentPhoneNum);
							setResult(RESULT_CODE_PHONE_NUM_LOGIN, intent);
							finish();
						}
					});
			findViewById(R.id.text_bind_other_phone).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initBindPhone();
						}
					});
			findViewById(R.id.text_bind_other_phone).setVisibility(
					View.VISIBLE);
			findViewById(R.id.lay_conflicted_phone_notice).setVisibility(
					View.GONE);
		} else {
			((TextView) findViewById(R.id.text_conflicted_phone))
					.setText(String
							.format(getString(R.string.vip_sns_bind_phone_conflicted_other_app),
									currentPhoneNum));
			((Button) findViewById(R.id.btn_phone_conflicted))
					.setText(R.string.vip_sns_conflicted_other_phone_bind_btn);
			((Button) findViewById(R.id.btn_phone_conflicted))
					.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							initBindPhone();
						}
					});
			findViewById(R.id.text_conflicted_help_phone).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							ViewUtils.callTelephone(getActivity(),
									"tel:4000000000");
						}
					});
			findViewById(R.id.lay_conflicted_phone_notice).setVisibility(
					View.VISIBLE);
			findViewById(R.id.text_bind_other_phone).setVisibility(View.GONE);
		}

		// The old avatar is released before loading, because this panel can be shown more than
		// once.
		ImageWorker.recycleImageViewChilds(findViewById(R.id.img_user_avatar));
		imageFetcher.loadCroppedAvatar(othUser.getAvatar(), 0, 0,
				(ImageView) findViewById(R.id.img_user_avatar));
		((TextView) findViewById(R.id.text_user_name)).setText(othUser
				.getName());

		findViewById(R.id.lay_conflicted).setVisibility(View.VISIBLE);
		// Hiding the verification panel also halts the countdown chain, since each tick checks its
		// visibility; goBack uses the same check.
		findViewById(R.id.lay_verify_phone).setVisibility(View.GONE);
	}

	/**
	 * Countdown state shared by startCodeResendWait, onEachSecond, finishCheckCodeResendWait and
	 * the verify tap.
	 */
	int remainSeconds;

	protected boolean checkCodeResend(String phoneNum) {
		boolean send;
		long now = Calendar.getInstance().getTimeInMillis();
		long target = ((ZhiyueApplication) getApplication()).getUserSettings()
				.getLastSms(phoneNum);
		// Resending unlocks after 280 s, while the wait is counted against 300 s. For example, a
		// send 100 s ago gives 100000 ≤ 280000, so it blocks with (300000 − 100000) / 1000 = 200
		// seconds left.
		if ((now - target) > 280000L) {
			// 到了可以再次发送验证码的时间
			send = true;
		} else {
			// 反之，需要等待并反馈给用户
			send = false;
			// Integer division truncates, so 200500 ms left shows as 200 seconds.
			int remainSecond = (int) ((300000L - (now - target)) / 1000);
			notice(R.string.msg_waiting_verify_code);
			startCodeResendWait(remainSecond);
		}
		return send;
	}

	/**
	 * A positive value shows the wait text at once and starts the one-second tick chain in
	 * onEachSecond.
	 */
	protected void startCodeResendWait(int second) {
		remainSeconds = second;
		if (remainSeconds <= 0) {
			findViewById(R.id.lay_verify_send).setVisibility(View.VISIBLE);
			findViewById(R.id.lay_verify_wait).setVisibility(View.GONE);
		} else {
			findViewById(R.id.lay_verify_send).setVisibility(View.GONE);
			((TextView) findViewById(R.id.text_verify_wait))
					.setText(String.format(
							getString(R.string.verify_code_waiting_second),
							remainSeconds));
			findViewById(R.id.lay_verify_wait).setVisibility(View.VISIBLE);
			onEachSecond();
		}
	}

	/**
	 * Each tick shows the current value, then decrements, and posts itself again while it is above
	 * zero. Starting at 3 shows 3, 3, 2, 1 across the first three seconds, and the third tick
	 * reaches 0 and brings back the send area.
	 */
	public void onEachSecond() {
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				// The chain ends silently once the conflict panel has replaced the verification
				// panel.
				if (findViewById(R.id.lay_verify_phone).getVisibility() == View.GONE) {
					return;
				}
				((TextView) findViewById(R.id.text_verify_wait))
						.setText(String.format(
								getString(R.string.verify_code_waiting_second),
								remainSeconds));
				remainSeconds--;
				if (remainSeconds <= 0) {
					findViewById(R.id.lay_verify_wait)
							.setVisibility(View.GONE);
					findViewById(R.id.lay_verify_send).setVisibility(
							View.VISIBLE);
				} else {
					onEachSecond();
				}
			}
		}, 1000);
	}

	protected void finishCheckCodeResendWait() {
		remainSeconds = 0;
	}

	protected boolean checkVerifyCode(String code, String sms,
			String signVerifyCode) {
		// The hex MD5 of the typed code concatenated with the SMS message is compared
		// case-insensitively with the signed value; a null signVerifyCode simply fails the check.
		return MD5String.getMD5(code + sms).equalsIgnoreCase(signVerifyCode);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean handle = false;
		// Back is consumed on ACTION_DOWN and routed through goBack, and every other key goes to
		// the superclass.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getAction() == KeyEvent.ACTION_DOWN ) {
			goBack();
			handle = true;
		}else{
			handle = super.onKeyDown(keyCode, event);
		}
		return handle;
	}

	@Override
	public void btnActionHeaderLeft(View v) {
		goBack();
	}

	/**
	 * From the conflict panel, back returns to verification instead of leaving; only the
	 * verification panel asks for confirmation to quit.
	 */
	private void goBack() {
		if (findViewById(R.id.lay_verify_phone).getVisibility() == View.VISIBLE) {
			showDialogFinish();
		} else {
			initBindPhone();
		}
	}

	/**
	 * Confirming finishes without calling setResult, so the caller gets whatever result was last
	 * set, by default RESULT_CANCELED.
	 */
	private void showDialogFinish() {
		CuttDialog.ConfirmCallback callback = new CuttDialog.ConfirmCallback() {
			@Override
			public void onClick(View v) {
				finish();
			}
		};
		String title = getString(R.string.vip_bing_phone_confirm_cancel);
		CuttDialog.createConfirmDialog(getActivity(), getLayoutInflater(),
				title, "", getString(R.string.btn_ok),
				getString(R.string.btn_cancel), false, callback, null);
	}

}
