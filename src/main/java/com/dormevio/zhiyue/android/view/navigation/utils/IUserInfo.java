/*
 * Argument-less callback asking the navigation page to reread and show the current user.
 */
package com.dormevio.zhiyue.android.view.navigation.utils;

/**
 * 用户变化时刷新导航页上的用户信息
 */
public interface IUserInfo {

	void setUserInfo();
}
