/*
 * Base screen for preference pages. It mirrors ZhiyueActivity's registration with ActivityManager,
 * app theme and in-use flag. It uses MobclickAgent for session tracking and uncaught-exception
 * capture instead of the network receiver and event trace.
 */
package com.dormevio.zhiyue.android.view.activity;

import android.app.Activity;
import android.os.Bundle;
import android.preference.PreferenceActivity;
import android.widget.Toast;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.view.ActivityManager;
import com.umeng.analytics.MobclickAgent;

public class ZhiyuePreferenceActivity extends PreferenceActivity {

	protected void notice(String text) {
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

	public Activity getActivty() {
		return this;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Makes MobclickAgent capture uncaught exceptions from then on.
		MobclickAgent.setCatchUncaughtExceptions(true);
		ActivityManager.getInstance().add(this);
		ZhiyueApplication app = (ZhiyueApplication) getApplication();
		setTheme(app.getThemeRes());
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		ActivityManager.getInstance().remove(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		((ZhiyueApplication) getApplication()).setAppInUse(true, this);
		// MobclickAgent onResume and onPause are called as a pair.
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		((ZhiyueApplication) getApplication()).setAppInUse(false, this);
		MobclickAgent.onPause(this);
	}

}
