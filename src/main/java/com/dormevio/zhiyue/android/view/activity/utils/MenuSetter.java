/*
 * Adds swipe-to-close to a page with the SlidingMenu library. An empty left menu with no behind
 * offset is attached to the content, and once that menu is fully opened the activity finishes.
 */
package com.dormevio.zhiyue.android.view.activity.utils;

import android.app.Activity;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 给非主页面装上右滑返回：左侧放一张空菜单，菜单完全打开时关闭页面
 */
public class MenuSetter {

	final Activity activity;

	public MenuSetter(Activity activity) {
		this.activity = activity;
	}

	public SlidingMenu initSlidingMenu() {
		// By default, the swipe starts only from the edge margin.
		return initSlidingMenu(SlidingMenu.TOUCHMODE_MARGIN);
	}

	public SlidingMenu initSlidingMenu(int touchModeAbove) {
		SlidingMenu menu = new SlidingMenu(activity);
		menu.setMode(SlidingMenu.LEFT);
		menu.setTouchModeAbove(touchModeAbove);
		menu.setShadowWidthRes(R.dimen.shadow_width);
		menu.setShadowDrawable(R.drawable.shadow_sliding);
		// A zero offset lets the menu cover the whole width, so the page slides fully away before
		// it closes.
		menu.setBehindOffset(0);
		menu.setFadeDegree(0.35f);
		menu.attachToActivity(activity, SlidingMenu.SLIDING_CONTENT);
		// The menu is an empty view, so nothing appears behind the page as it slides out.
		menu.setMenu(new View(activity));
		menu.setOnOpenedListener(new SlidingMenu.OnOpenedListener() {
			@Override
			public void onOpened() {
				activity.finish();
			}
		});
		return menu;
	}
}
