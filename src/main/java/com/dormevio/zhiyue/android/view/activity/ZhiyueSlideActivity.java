/*
 * Activity base that attaches a SlidingMenu through MenuSetter and keeps it in menu for
 * subclasses. Subclasses call initSlidingMenu to enable it.
 */
package com.dormevio.zhiyue.android.view.activity;

import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.slidingmenu.lib.SlidingMenu;

/**
 * 可右滑返回的页面：左侧是一张空菜单，滑开即关闭当前页面
 */
public class ZhiyueSlideActivity extends ZhiyueActivity {

	protected SlidingMenu menu;

	protected void initSlidingMenu() {
		// Defaults to edge-only swiping.
		initSlidingMenu(false);
	}

	/**
	 * @param fullScreen 整个页面都可滑动返回；否则只在左边缘滑动
	 */
	protected void initSlidingMenu(boolean fullScreen) {
		menu = new MenuSetter(this).initSlidingMenu(fullScreen ? SlidingMenu.TOUCHMODE_FULLSCREEN
				: SlidingMenu.TOUCHMODE_MARGIN);
	}
}
