/*
 * Looks up a clip id in the application's current clip list and passes the result to the menu
 * action to open.
 */
package com.dormevio.zhiyue.android.view.navigation.model;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.navigation.ClipNavigator;
import com.dormevio.zhiyue.android.view.navigation.controller.MenuAction;

/**
 * 在应用的栏目里找到 id 对应的栏目，交给菜单动作打开
 */
public class ClipNavigarotImp implements ClipNavigator {

	final ZhiyueApplication application;
	final MenuAction menuAction;

	public ClipNavigarotImp(ZhiyueApplication application, MenuAction menuAction) {
		this.application = application;
		this.menuAction = menuAction;
	}

	@Override
	public void gotoClip(String id, boolean firstStart) {
		// The list is fetched on every call, so the clips current at that moment are used.
		ClipMetaList clipMetaList = application.getZhiyueModel().getAppClips();
		// With no clip list loaded, null is passed on and the menu action decides what to do.
		menuAction.gotoClip(clipMetaList == null ? null : clipMetaList.getClip(id), firstStart);
	}
}
