/*
 * Collects a new password twice and binds it, together with the phone number, verification code
 * and target id it was started with, through MemberAsyncTask.memberBind. The finish button checks
 * that the first password is not blank and that the two entries match. It then disables itself and
 * starts the request. Whichever callback variant answers sets RESULT_OK and closes the screen on
 * success. On failure it re-enables the button and shows the server's message.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ActionMessageWithToken;
import com.dormevio.zhiyue.android.api.model.meta.AppStartup;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;
import com.dormevio.zhiyue.android.view.widget.AutoHideSoftInputEditView;

public class VipSnsLoginBindPhonePasswordActivity extends FrameActivity {

	/**
	 * Extra keys shared by startForResult and onCreate; both sides must use the same strings or
	 * the fields read back null.
	 */
	static final String TARGET_ID = "TARGET_ID";
	static final String PHONE_NUM = "PHONE_NUM";
	static final String VERIFY_CODE = "VERIFY_CODE";

	ZhiyueApplication application;
	String targetId;
	String phoneNum;
	String verifyCode;

	/**
	 * The caller receives this activity's outcome in its onActivityResult under requestCode;
	 * RESULT_OK is set only after a successful bind.
	 */
	public static void startForResult(Activity activity, String targetId,
			String phoneNum, String verifyCode, int requestCode) {
		Intent intent = new Intent(activity,
				VipSnsLoginBindPhonePasswordActivity.class);
		intent.putExtra(TARGET_ID, targetId);
		intent.putExtra(PHONE_NUM, phoneNum);
		intent.putExtra(VERIFY_CODE, verifyCode);
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_sns_login_bind_phone_password);
		initSlidingMenu();

		menu.setTouchModeAbove(0);

		application = (ZhiyueApplication) getApplication();

		// These extras are read unchecked, so starting the activity without startForResult passes
		// nulls on to memberBind.
		targetId = getIntent().getStringExtra(TARGET_ID);
		phoneNum = getIntent().getStringExtra(PHONE_NUM);
		verifyCode = getIntent().getStringExtra(VERIFY_CODE);

		init();

	}

	private void init() {
		setHeaderTitle(R.string.vip_input_password);
		findViewById(R.id.btn_finish).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((TextView) findViewById(R.id.text_reset_password_hint))
								.setVisibility(View.INVISIBLE);
						// Both entries are read fresh on every tap, so edits made after a failed
						// attempt are picked up.
						String passwd1 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password))
								.getText().toString();
						String passwd2 = ((AutoHideSoftInputEditView) findViewById(R.id.input_reset_password_confirm))
								.getText().toString();
						// Blankness is tested before equality, so two empty fields report the
						// "password null" error instead of passing as a match; "abc" against "abd"
						// reaches the second branch.
						if (StringUtils.isBlank(passwd1)) {
							((TextView) findViewById(R.id.text_reset_password_hint))
									.setText(R.string.error_password_null);
							((TextView) findViewById(R.id.text_reset_password_hint))
									.setVisibility(View.VISIBLE);
						} else if (!passwd1.equals(passwd2)) {
							((TextView) findViewById(R.id.text_reset_password_hint))
									.setText(R.string.error_password_not_same);
							((TextView) findViewById(R.id.text_reset_password_hint))
									.setVisibility(View.VISIBLE);
						} else {
							((Button) findViewById(R.id.btn_finish))
									.setClickable(false);

							doMemberBind(passwd1);
						}
					}
				});
	}

	private void doMemberBind(String password) {
		new MemberAsyncTask(application.getZhiyueModel()).memberBind(phoneNum,
				"", password, verifyCode, targetId, application.isNav(),
				application.isFixNav(), new MemberAsyncTask.Callback() {

					@Override
					public void onBegin() {
						findViewById(R.id.header_progress).setVisibility(
								View.VISIBLE);
					}

					// Success needs no exception, a non-null result and code 0; anything else,
					// including a null result, takes the error branch.
					@Override
					public void handle(Exception exception, ActionMessage result) {
						findViewById(R.id.header_progress).setVisibility(
								View.INVISIBLE);

						if (exception == null && result != null
								&& result.getCode() == 0) {
							// 成功
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);

							// The success result is cast to ActionMessageWithToken, so a plain
							// ActionMessage here would throw; the token is stored in the model
							// before finish so later requests use it.
							String token = ((ActionMessageWithToken) result)
									.getToken();
							application.getZhiyueModel().setNewToken(token);
							finish();
						} else {
							String msg;
							// A non-blank server message is preferred; otherwise the generic
							// unknown-error text is shown.
							if (result != null
									&& StringUtils.isNotBlank(result
											.getMessage())) {
								msg = result.getMessage();
							} else {
								msg = getString(R.string.error_unknown);
							}
							((Button) findViewById(R.id.btn_finish))
									.setClickable(true);
							notice(msg);
						}

					}

					// This AppStartup variant tests getResult instead of getCode and, unlike the
					// ActionMessage variant, stores no token before finishing.
					@Override
					public void handle(Exception exception, AppStartup result) {
						findViewById(R.id.header_progress).setVisibility(
								View.INVISIBLE);

						if (exception == null && result != null
								&& result.getResult() == 0) {
							// 成功
							Intent intent = new Intent();
							setResult(RESULT_OK, intent);
							finish();
						} else {
							String msg;
							if (result != null
									&& StringUtils.isNotBlank(result
											.getMessage())) {
								msg = result.getMessage();
							} else {
								msg = getString(R.string.error_unknown);
							}
							((Button) findViewById(R.id.btn_finish))
									.setClickable(true);
							notice(msg);
						}

					}
				});

	}

}
