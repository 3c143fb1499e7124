/*
 * Hosts the member login screen and leaves its behaviour to VipLoginActivityController, forwarding
 * create, resume and activity results to it. On finish it lets the controller record the login
 * result, then applies a fade transition. start opens the screen plainly, while startForResult
 * lets the caller learn whether a login happened.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

/**
 * 会员登录
 * 
 */
public class VipLoginActivity extends FrameActivity
		implements FrameActivity.FrameHeader1btn {

	VipLoginActivityController controller;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super .onCreate(savedInstanceState);
		setContentView(R.layout.vip_login);

		controller = new VipLoginActivityController(getActivity());
		// The screen closes at once if the controller reports that setup failed.
		if (!controller.onCreate(savedInstanceState, null))
			finish();
	}

	@Override
	protected void onResume() {
		super .onResume();
		controller.onResume(null, false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		controller.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void finish() {
		// Must run before super.finish so the result code set by the controller reaches the
		// caller.
		controller.finish();
		getActivity().overridePendingTransition(R.anim.fade_in,
				R.anim.fade_out);
		super .finish();
	}

	public static void start(Context packageContext) {
		packageContext.startActivity(buildIntent(packageContext));
	}

	public static void startForResult(Activity relative, int requestCode) {
		relative.startActivityForResult(buildIntent(relative), requestCode);
	}

	private static Intent buildIntent(Context context) {
		return new Intent(context, VipLoginActivity.class);
	}

}
