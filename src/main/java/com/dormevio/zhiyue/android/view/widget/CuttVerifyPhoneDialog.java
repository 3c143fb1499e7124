/*
 * Shows a full-screen dialog where the user enters a phone number, asks the server to text a code,
 * and submits that code for checking. sendCode stores the number in smsPhone only when the send
 * succeeds. The OK button then verifies the entered code against smsPhone, not against the current
 * field, so the number that gets verified is always the one the code went to. After a successful
 * check the dialog closes and the callback receives that number. createDialog must run first,
 * because the listeners and sendCode read root and dialog.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.app.Activity;
import android.app.Dialog;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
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
 * 验证买家手机号的对话框：向手机发送验证码，输入的验证码由服务器核对后回调
 */
public class CuttVerifyPhoneDialog {

	public interface PhoneVerifiedCallback {
		void onPhoneVerified(String phoneNum);
	}

	final Activity activity;
	final LayoutInflater inflater;
	final PhoneVerifiedCallback callback;
	Dialog dialog;
	View root;
	/**
	 * Number the last successful send went to; it stays blank until then, which blocks
	 * verification.
	 */
	String smsPhone;

	public CuttVerifyPhoneDialog(Activity activity, LayoutInflater inflater, PhoneVerifiedCallback callback) {
		this.activity = activity;
		this.inflater = inflater;
		this.callback = callback;
	}

	/**
	 * @param phoneNum 预填的手机号
	 * @param sendNow 是否立即向预填的手机号发送验证码
	 */
	public void createDialog(String phoneNum, boolean sendNow) {
		dialog = new Dialog(activity, R.style.common_dialog);
		dialog.getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
		root = inflater.inflate(R.layout.dialog_verify_phone, null);
		((EditText) root.findViewById(R.id.edit_phone)).setText(phoneNum);
		root.findViewById(R.id.btn_send_verify_code).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				sendCode(((EditText) root.findViewById(R.id.edit_phone)).getText().toString().trim());
			}
		});
		root.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String code = ((EditText) root.findViewById(R.id.edit_verify_code)).getText().toString().trim();
				// Checks smsPhone rather than the phone field, so editing the number after sending
				// cannot get an unsent number verified.
				if (StringUtils.isBlank(smsPhone)) {
					Notice.notice(activity, R.string.error_verify_code_not_sent);
				} else {
					new MemberAsyncTask(((ZhiyueApplication) activity.getApplication()).getZhiyueModel()).memberVerify(smsPhone, code,
							new MemberAsyncTask.Callback() {
								@Override
								public void onBegin() {
								}

								@Override
								public void handle(Exception e, ActionMessage message) {
									// Any exception, missing reply or nonzero code counts as a
									// wrong code; only code 0 verifies.
									if (e != null || message == null || message.getCode() != 0) {
										Notice.notice(activity, R.string.error_check_verify_code);
									} else {
										dialog.dismiss();
										// The callback is optional and is called only after the
										// dialog has closed.
										if (callback != null)
											callback.onPhoneVerified(smsPhone);
									}
								}

								@Override
								public void handle(Exception e, AppStartup vo) {
								}
							});
				}
			}
		});
		root.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
		dialog.setContentView(root);
		dialog.show();
		// Sends to the prefilled number as passed in, untrimmed, not to the field's current text.
		if (sendNow)
			sendCode(phoneNum);
	}

	private void sendCode(final String phone) {
		if (StringUtils.isBlank(phone)) {
			Notice.notice(activity, R.string.error_phone_blank);
			return;
		}
		new OrderAsyncTask(((ZhiyueApplication) activity.getApplication()).getZhiyueModel()).smsCheck(phone,
				new GenericAsyncTask.Callback<VoSendSmsResult>() {
					@Override
					public void onBegin() {
						// Disables the send button while the request runs, to stop repeated sends;
						// handle enables it again whatever the outcome.
						root.findViewById(R.id.btn_send_verify_code).setEnabled(false);
					}

					@Override
					public void handle(Exception e, VoSendSmsResult result, int count) {
						root.findViewById(R.id.btn_send_verify_code).setEnabled(true);
						// Result 0 means the code was sent; only then is the number recorded for
						// verification.
						if (e == null && result != null && result.getResult() == 0) {
							smsPhone = phone;
							Notice.notice(activity, R.string.verify_code_sent);
						} else if (result != null && StringUtils.isNotBlank(result.getMessage())) {
							Notice.notice(activity, result.getMessage());
						} else {
							Notice.noticeException(activity, e);
						}
					}
				});
	}
}
