/*
 * Runs the forgot-password flow on top of VipStepsActivity. onCreate sets the SMS fields before
 * calling super.onCreate. It then wires two steps, phone verification and password reset, to
 * inherited listeners and moves to the first step.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

public class VipForgetPasswordActivity extends VipStepsActivity
		implements FrameActivity.FrameHeader1btn {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// These SMS fields are assigned before super.onCreate, so they are already set while the
		// parent's onCreate runs.
		smsProcess = "forgetpassword";
		smsStep = "start";
		smsType = 2;
		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<>();
		// stepViewIds and stepButtonIds are parallel arrays indexed by step: index 0 is phone
		// verification and index 1 is the password reset with its finish button.
		stepViewIds = new int[2];
		stepViewIds[0] = R.id.vip_register_manager_phone_verify;
		stepViewIds[1] = R.id.vip_reset_password_manager;
		stepButtonIds = new int[2];
		stepButtonIds[0] = R.id.btn_phone_verify;
		((Button) findViewById(stepButtonIds[0]))
				.setOnClickListener(checkVerifyCodeListener);
		findViewById(R.id.lay_verify_send).setOnClickListener(sendSmsListener);
		stepButtonIds[1] = R.id.btn_finish;
		((Button) findViewById(stepButtonIds[1]))
				.setOnClickListener(resetPasswordListener);
		// currentStep starts at -1, before the first index, and goNextStep is called afterward.
		currentStep = -1;

		showAgreement(false);

		((TextView) findViewById(R.id.vip_phone_num_notice))
				.setText(R.string.vip_phone_num_code_notice);
		super.initHeader1Btn(R.string.forget_password,
				0);
		headerTitleResId = R.string.forget_password;
        initSlidingMenu();
		goNextStep();
		setViewHideSoftInput();
		canUpLoadMessage = false;
		// Saved state is restored last, once every view, listener and step array exists.
		recoverSavedInstanceState(savedInstanceState);

	}
}
