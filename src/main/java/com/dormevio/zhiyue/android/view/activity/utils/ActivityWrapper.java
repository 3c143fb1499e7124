/*
 * Wraps an Activity plus an optional root ViewGroup so helper classes can call common Activity
 * methods as if they were one. View lookups are scoped to the root when it exists and fall back to
 * the whole Activity window when it is null. Visibility is tracked in a flag that mirrors the
 * root's state. Application, resource, string, toast and system-service calls all delegate
 * straight to the wrapped Activity.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;

import com.dormevio.zhiyue.android.utils.Notice;

/**
 * Activity封装
 * 
 * 该类用于封装子Activity根节点或者使用子View，用来辅助Activity类。
 * 
 * 该类提供其中要使用到的Activity常用方法。
 */
public class ActivityWrapper {

	protected final Activity activity;
	protected final ViewGroup root;

	public ActivityWrapper(Activity activity, ViewGroup root) {
		this.activity = activity;
		this.root = root;
	}

	protected Activity getActivity() {
		return activity;
	}

	/**
	 * Mirrors the root's visibility; it stays true whenever there is no root.
	 */
	protected boolean visible = true;

	public boolean getVisible() {
		return visible;
	}

	/**
	 * With no root there is nothing to hide, so the flag is forced back to true regardless of the
	 * argument; with a root, false maps to GONE, so the hidden view also gives up its layout
	 * space.
	 */
	public void setVisible(boolean visible) {
		if (root != null) {
			this.visible = visible;
			root.setVisibility(visible ? View.VISIBLE : View.GONE);
		} else {
			this.visible = true;
		}
	}

	/**
	 * Searching only under root keeps ids that repeat elsewhere in the window from matching the
	 * wrong view.
	 */
	protected View findViewById(int id) {
		return root != null ? root.findViewById(id) : activity.findViewById(id);
	}

	protected Application getApplication() {
		return getActivity().getApplication();
	}

	protected Context getApplicationContext() {
		return getActivity().getApplicationContext();
	}

	protected void notice(String text) {
		Notice.notice(getActivity(), text);
	}

	protected void notice(int textId) {
		Notice.notice(getActivity(), textId);
	}

	protected Resources getResources() {
		return getActivity().getResources();
	}

	protected String getString(int id) {
		return getActivity().getString(id);
	}

	public Object getSystemService(String name) {
		return getActivity().getSystemService(name);
	}
}
