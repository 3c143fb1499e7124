/*
 * Abstract base for navigation button listeners, keeping the menu action that subclasses forward
 * clicks to.
 */
package com.dormevio.zhiyue.android.view.utils.listener.menu;

import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

/**
 * 导航页按钮的点击，交给菜单动作处理
 */
public abstract class MenuListener {

	protected final IMenuAction menuAction;

	public MenuListener(IMenuAction menuAction) {
		this.menuAction = menuAction;
	}
}
