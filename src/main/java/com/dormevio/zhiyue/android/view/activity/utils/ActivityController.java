/*
 * Defines the base for controllers that drive an Activity's content through lifecycle-style
 * callbacks the hosting code forwards to them. Subclasses must implement creation, result,
 * state-saving, resume, destroy and finish handling. They inherit view and resource access through
 * ActivityWrapper. Two flags, needFinish and needSlideMenu, both default to true and can be read
 * or changed through their accessors. Pause, key, check-in and context hooks have defaults that
 * subclasses may override.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.ZhiyueApplication;

public abstract class ActivityController extends ActivityWrapper {

	boolean needFinish = true;
	boolean needSlideMenu = true;

	public ActivityController(Activity activity, ViewGroup root) {
		super(activity, root);
	}

	public abstract boolean onCreate(Bundle savedInstanceState, final Object context);

	public abstract void onActivityResult(int requestCode, int resultCode, Intent data);

	public abstract void onSaveInstanceState(Bundle outState);

	public abstract void onDestroy();

	public abstract void finish();

	public abstract void onResume(Object context, boolean isBackFromNext);

	public abstract boolean isCreated();

	public boolean isNeedFinish() {
		return needFinish;
	}

	public void setNeedFinish(boolean needFinish) {
		this.needFinish = needFinish;
	}

	public boolean isNeedSlideMenu() {
		return needSlideMenu;
	}

	public void setNeedSlideMenu(boolean needSlideMenu) {
		this.needSlideMenu = needSlideMenu;
	}

	/**
	 * Default check-in always succeeds; subclasses override to add a real check.
	 */
	public boolean checkin() {
		return true;
	}

	/**
	 * The cast requires the activity's Application to be a ZhiyueApplication, otherwise it throws
	 * ClassCastException; the answer comes from the app-wide model, not from this controller.
	 */
	public boolean userAnonymous() {
		ZhiyueApplication app = (ZhiyueApplication) activity.getApplication();
		return app.getZhiyueModel().isUserAnonymous();
	}

	public void onPause() {
	}

	/**
	 * Returning false reports the key event as not handled, so by default every key goes on to the
	 * caller's own handling.
	 */
	public boolean onKeyDownChild(int keyCode, KeyEvent event) {
		return false;
	}

	/**
	 * Default has no context object; subclasses that pass one to onCreate or onResume may override
	 * this to expose it.
	 */
	public Object getContext() {
		return null;
	}
}
