/*
 * Callback that receives the new page number when the menu changes pages.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

/**
 * 翻页时更新页码，页码从 1 开始
 */
public interface SetCurrentPage {

	void setCurrentPage(int curPage);
}
