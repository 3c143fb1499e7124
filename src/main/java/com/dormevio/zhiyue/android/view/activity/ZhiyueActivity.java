/*
 * Base screen for the app's fragment activities. It registers each instance with ActivityManager
 * from creation to destruction and applies the application's theme. On resume and pause it marks
 * the app in use or not, both for the network receiver and the application, and reports to event
 * tracing.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.service.NetworkReceiver;
import com.dormevio.zhiyue.android.utils.trace.ZhiyueEventTrace;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.dormevio.zhiyue.android.view.widget.LoadingEssentialDialog;

public abstract class ZhiyueActivity extends FragmentActivity {
	static final String TAG = "ZhiyueActivity";
	static final float TARGET_HEAP_UTILIZATION = 0.75f;

	protected void notice(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	protected void longNotice(String text) {
		Toast.makeText(this, text, Toast.LENGTH_LONG).show();
	}

	protected void notice(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_SHORT).show();
	}

	protected void longNotice(int resId) {
		Toast.makeText(this, resId, Toast.LENGTH_LONG).show();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		// SplashActivityBase.enterMainImpl relies on this registration through
		// ActivityManager.containAndRemove.
		ActivityManager.getInstance().add(this);
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		setTheme(app.getThemeRes());
		// Runs after super.onCreate, so layouts inflated later use the application's theme.
		LoadingEssentialDialog.asyncCheckAndLoad(getActivity());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		NetworkReceiver.setAppInuse(true);
		((ZhiyueApplication) getApplication()).setAppInUse(true, this);
		ZhiyueEventTrace.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		NetworkReceiver.setAppInuse(false);
		((ZhiyueApplication) getApplication()).setAppInUse(false, this);
		ZhiyueEventTrace.onPause(this);
	}

	/**
	 * Lets anonymous inner classes in subclasses reach the enclosing activity.
	 */
	public Activity getActivity() {
		return this;
	}

	/**
	 * Closes the screen from the header's left button.
	 */
	public void btnActionHeaderLeft(View v) {
		finish();
	}
}
