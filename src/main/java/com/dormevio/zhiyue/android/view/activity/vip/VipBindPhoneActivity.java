/*
 * Runs a two-step SMS phone-binding flow on the shared steps screen. A caller passes a process
 * name and optional hint text through startForResult. onCreate fills the fields the parent steps
 * class works from, wires each step's button, and then calls goNextStep.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

public class VipBindPhoneActivity extends VipStepsActivity {

	static final String PROCESS = "PROCESS";
	static final String DESC = "DESC";

	/**
	 * The desc extra is added only when it is non-blank, so without it onCreate's own blank check
	 * leaves the layout's default hint text in place.
	 */
	public static void startForResult(Activity activity, int requestCode,
			String desc, String process) {
		Intent intent = new Intent(activity, VipBindPhoneActivity.class);
		intent.putExtra(PROCESS, process);
		if (StringUtils.isNotBlank(desc)) {
			intent.putExtra(DESC, desc);
		}
		activity.startActivityForResult(intent, requestCode);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Assigned before super.onCreate so the value is already set while the parent's onCreate
		// runs.
		smsType = 1;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		smsProcess = getIntent().getStringExtra(PROCESS);
		smsStep = "start";
		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();

		// stepViewIds and stepButtonIds line up by index: index 0 pairs the phone-verify view with
		// its verify button, and index 1 pairs the reset-password view with the finish button. The
		// SMS send area gets its own listener outside both arrays.
		stepViewIds = new int[] { R.id.vip_register_manager_phone_verify,
				R.id.vip_reset_password_manager };
		String desc = getIntent().getStringExtra(DESC);
		if (StringUtils.isNotBlank(desc)) {
			((TextView) findViewById(stepViewIds[0])
					.findViewById(R.id.text_hint_register_phone)).setText(desc);
		}
		stepButtonIds = new int[] { R.id.btn_phone_verify, R.id.btn_finish };
		((Button) findViewById(stepButtonIds[0]))
				.setOnClickListener(checkVerifyCodeListener);
		findViewById(R.id.lay_verify_send).setOnClickListener(sendSmsListener);
		((Button) findViewById(stepButtonIds[1]))
				.setOnClickListener(newPasswordListener);

		currentStep = -1;
		super.initHeader1Btn(R.string.vip_bind_phone_num, 0);
		headerTitleResId = R.string.vip_bind_phone_num;
		super.initSlidingMenu();
		showAgreement(true);
		goNextStep();

		setViewHideSoftInput();

		// Called last, once every view, listener and step field is in place.
		recoverSavedInstanceState(savedInstanceState);
	}
}
