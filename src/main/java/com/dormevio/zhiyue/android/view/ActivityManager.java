/*
 * Keeps open activities in one process-wide list in the order add is called, so the last added
 * counts as the top; callers must add and remove each activity themselves.
 */
package com.dormevio.zhiyue.android.view;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

public class ActivityManager {

	private static final ActivityManager _INSTANCE = new ActivityManager();

	private final List<Activity> openedActivities = new ArrayList<>();

	private ActivityManager() {
	}

	public static ActivityManager getInstance() {
		return _INSTANCE;
	}

	public void add(Activity activity) {
		openedActivities.add(activity);
	}

	public void remove(Activity activity) {
		openedActivities.remove(activity);
	}

	public Activity getTopActivity() {
		return openedActivities != null && openedActivities.size() > 0 ? openedActivities
				.get(openedActivities.size() - 1) : null;
	}

	/**
	 * Each name ends with ";", e.g. "MainActivity;DetailActivity;"; an empty list gives "".
	 */
	public String getNames() {
		String ret = "";
		for (Activity activity : openedActivities)
			ret += activity.getLocalClassName() + ";";
		return ret;
	}

	/**
	 * Checks membership before removing, because remove reports nothing.
	 */
	public boolean containAndRemove(Activity activity) {
		boolean containAndRemove = openedActivities.contains(activity);
		remove(activity);
		return containAndRemove;
	}

	/**
	 * Finishes every listed activity, empties the list, then ends the process with status 0.
	 */
	public void exit() {
		for (Activity activity : openedActivities) {
			if (activity != null) {
				activity.finish();
			}
		}
		openedActivities.clear();
		System.exit(0);
	}

}
