package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.api.model.meta.VoSendSmsResult;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.GenericAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.OrderAsyncTask;

/**
 * 验证手机号：发短信验证码，填入验证码后核对，通过后回调手机号
 */
public class CuttVerifyPhoneDialog {

	public interface PhoneVerifiedCallback {
		void onPhoneVerified(String phoneNum);
	}

	static final long RESEND_INTERVAL = 60 * 1000L;

	final Activity activity;
	final LayoutInflater inflater;
	final PhoneVerifiedCallback callback;

	public CuttVerifyPhoneDialog(Activity activity, LayoutInflater inflater, PhoneVerifiedCallback callback) {
		this.activity = activity;
		this.inflater = inflater;
		this.callback = callback;
	}

	/**
	 * @param phone 预先填好的手机号
	 * @param phoneFixed 手机号已确定，不可修改
	 */
	public Dialog createDialog(String phone, boolean phoneFixed) {
		final Dialog dialog = new Dialog(activity, R.style.common_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		View view = inflater.inflate(R.layout.dialog_verify_phone, null);
		final EditText phoneText = (EditText) view.findViewById(R.id.verify_phone);
		final EditText codeText = (EditText) view.findViewById(R.id.verify_code);
		final Button sendButton = (Button) view.findViewById(R.id.btn_send_code);
		if (StringUtils.isNotBlank(phone)) {
			phoneText.setText(phone);
		}
		phoneText.setEnabled(!phoneFixed);

		final ZhiyueApplication application = (ZhiyueApplication) activity.getApplication();
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String phoneNum = phoneText.getText().toString().trim();
				if (StringUtils.isBlank(phoneNum)) {
					Notice.notice(activity, R.string.verify_phone_empty);
					return;
				}
				sendButton.setEnabled(false);
				new OrderAsyncTask(application.getZhiyueModel()).smsCheck(phoneNum,
						new GenericAsyncTask.Callback<VoSendSmsResult>() {
							@Override
							public void onBegin() {
							}

							@Override
							public void handle(Exception e, VoSendSmsResult result, int count) {
								if (e != null || result == null || result.getResult() != 0) {
									Notice.notice(activity, result != null && StringUtils.isNotBlank(result.getMessage())
											? result.getMessage() : activity.getString(R.string.verify_phone_send_fail));
									sendButton.setEnabled(true);
									return;
								}
								Notice.notice(activity, R.string.verify_phone_sent);
								startCountDown(sendButton);
							}
						});
			}
		});

		view.findViewById(R.id.btn_confirm).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				final String phoneNum = phoneText.getText().toString().trim();
				String code = codeText.getText().toString().trim();
				if (StringUtils.isBlank(phoneNum) || StringUtils.isBlank(code)) {
					Notice.notice(activity, R.string.verify_phone_code_empty);
					return;
				}
				new MemberAsyncTask(application.getZhiyueModel()).memberVerify(phoneNum, code,
						new MemberAsyncTask.Callback() {
							@Override
							public void onBegin() {
							}

							@Override
							public void handle(Exception e, ActionMessage message) {
								if (e == null && message != null && message.getCode() == 0) {
									dialog.dismiss();
									callback.onPhoneVerified(phoneNum);
								} else {
									Notice.notice(activity, message != null && StringUtils.isNotBlank(message.getMessage())
											? message.getMessage() : activity.getString(R.string.verify_phone_fail));
								}
							}

							@Override
							public void handle(Exception e, AppStartup vo) {
							}
						});
			}
		});

		view.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});

		dialog.setContentView(view);
		dialog.show();
		return dialog;
	}

	private void startCountDown(final Button sendButton) {
		new CountDownTimer(RESEND_INTERVAL, 1000) {
			@Override
			public void onTick(long millisUntilFinished) {
				sendButton.setText(activity.getString(R.string.verify_phone_resend_after,
						millisUntilFinished / 1000));
			}

			@Override
			public void onFinish() {
				sendButton.setText(R.string.verify_phone_send);
				sendButton.setEnabled(true);
			}
		}.start();
	}
}
