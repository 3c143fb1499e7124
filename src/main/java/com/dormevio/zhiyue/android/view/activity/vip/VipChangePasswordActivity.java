/*
 * Runs a single-step change-password form on the shared steps screen. It has one step view and one
 * button bound to changePasswordListener, no SMS process and the agreement hidden, and then it
 * calls goNextStep.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.os.Bundle;
import android.widget.Button;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.ayncio.MemberAsyncTask;

import java.util.TreeMap;

public class VipChangePasswordActivity extends VipStepsActivity implements
		FrameActivity.FrameHeader1btn {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Set to null before super.onCreate so no process name is present while the parent's
		// onCreate runs.
		smsProcess = null;
		super.onCreate(savedInstanceState);
		setContentView(R.layout.vip_steps);

		application = (ZhiyueApplication) getApplication();
		task = new MemberAsyncTask(application.getZhiyueModel());
		contextDatas = new TreeMap<String, String>();

		stepViewIds = new int[] { R.id.vip_change_password_manager };
		stepButtonIds = new int[] { R.id.btn_change_password };
		((Button) findViewById(stepButtonIds[0]))
				.setOnClickListener(changePasswordListener);

		currentStep = -1;
		super.initHeader1Btn(R.string.vip_change_password, 0);
		headerTitleResId = R.string.vip_change_password;
		super.initSlidingMenu();
		// Unlike the bind-phone flow, the agreement is hidden here.
		showAgreement(false);
		goNextStep();

		setViewHideSoftInput();
	}
}
