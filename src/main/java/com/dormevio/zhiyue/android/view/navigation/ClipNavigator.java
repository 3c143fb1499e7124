package com.dormevio.zhiyue.android.view.navigation;

/**
 * 按栏目 id 打开栏目
 */
public interface ClipNavigator {

	void gotoClip(String id, boolean firstStart);
}
