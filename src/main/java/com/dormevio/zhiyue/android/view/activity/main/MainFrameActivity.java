/*
 * Thin activity shell. It sets the main_frame layout, reads MainMeta through MainActivityFactory
 * from the activity and any saved state, and forwards lifecycle, result, key and finish events to
 * a MainActivityController. If the controller's onCreate returns false, the activity finishes at
 * once.
 */
package com.dormevio.zhiyue.android.view.activity.main;

import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;
import com.dormevio.zhiyue.android.view.activity.factory.MainActivityFactory;

public class MainFrameActivity extends FrameActivity {

	MainActivityController controller;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
        setContentView(R.layout.main_frame);
		final ZhiyueApplication application = (ZhiyueApplication)getApplication();
		final MainMeta mainMeta = MainActivityFactory.readMeta(getActivity(), savedInstanceState, application);
		// The controller must exist before the failure path below, because finish() calls into it.
		controller = new MainActivityController(this);
		if (!controller.onCreate(savedInstanceState, mainMeta))
			finish();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// The controller writes its state before the superclass saves the bundle.
		controller.onSaveInstanceState(outState);
		super.onSaveInstanceState(outState);
	}

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        final MainActivityController ctrl=this.controller;
        // Results go only to the controller; the superclass handler is not called.
        ctrl.onActivityResult(requestCode, resultCode, data);
    }

	@Override
	protected void onPause() {
		super.onPause();
		controller.onPause();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Every resume passes a null argument and true.
		controller.onResume(null,true);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// The controller sees keys first. Returning true consumes the event, and otherwise default
		// handling applies.
		return controller.onKeyDown(keyCode, event) ? true : super.onKeyDown(keyCode, event);
	}

	@Override
    protected void onDestroy() {
		// The controller is torn down before the superclass destroy runs.
		controller.onDestroy();
        super.onDestroy();
    }

	@Override
	public void finish() {
		// Runs on every finish, including the one triggered from onCreate when the controller
		// refuses to start.
		controller.finish();
		super.finish();
	}
}
