/*
 * Hosts the member profile screen and forwards create, resume, finish, destroy and activity-result
 * calls to a VipCenterActivityController. A notice type travels only as the INTENT_TYPE extra.
 * onCreate rebuilds a Meta whose hasNotice is true exactly when that extra is present, and
 * onResume passes that Meta on once before clearing it.
 */
package com.dormevio.zhiyue.android.view.activity.vip;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.push.PushVO;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class VipCenterActivity extends FrameActivity {

	private static final String INTENT_TYPE = "INTENT_TYPE";

	VipCenterActivityController controller;
	Meta meta;

	/**
	 * The extra is added only for a non-null meta with hasNotice set, so a plain launch arrives
	 * with hasNotice false.
	 */
	public static void start(Activity context, Meta meta, int requestCode) {

		Intent intent = new Intent(context, VipCenterActivity.class);
		if (meta != null && meta.hasNotice) {
			intent.putExtra(INTENT_TYPE, meta.type);
		}

		context.startActivityForResult(intent, requestCode);
	}

	/**
	 * Always puts the push message type, so this launch always opens with a notice.
	 */
	public static void start(Activity context, PushVO pushMsg, int requestCode) {
		Intent intent = new Intent(context, VipCenterActivity.class);
		intent.putExtra(INTENT_TYPE, pushMsg.getType());
		context.startActivityForResult(intent, requestCode);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.vip_profile);

		meta = new Meta();
		meta.hasNotice = getIntent().hasExtra(INTENT_TYPE);
		if (meta.hasNotice) {
			meta.type = getIntent().getIntExtra(INTENT_TYPE, 0);
		}

		controller = new VipCenterActivityController(getActivity());
		// A false return ends the activity at once.
		if (!controller.onCreate(savedInstanceState, meta)) {
			finish();
		}
	}

	@Override
	protected void onResume() {

		super.onResume();

		controller.onResume(meta, false);

		// Cleared after the first resume, so later resumes pass null and the notice is not handed
		// over again.
		meta = null;
	}

	@Override
	public void finish() {

		controller.finish();

		super.finish();
	}

	@Override
	protected void onDestroy() {

		controller.onDestroy();

		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);

		controller.onActivityResult(requestCode, resultCode, data);

	}

	/**
	 * The no-argument constructor leaves hasNotice false, while Meta(int) sets it together with
	 * the type.
	 */
	public static class Meta {

		boolean hasNotice = false;
		int type;

		public Meta() {

		}

		public Meta(int type) {
			hasNotice = true;
			this.type = type;
		}
	}

}
