/*
 * Declares the navigation targets the menu can reach; an implementation travels in
 * MenuAdapterContext and is handed to each item's click listener. Clip-based targets receive the
 * ClipMeta with an isLocalToHomePage flag, while plugin, chat and special entries receive string
 * ids and parameters.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.activity.vip.VipCenterActivity;

/**
 * 处理与具体Activity交互，如发起请求等。
 */
public interface IMenuAction {

	void gotoPlugin(String clipId, String url, String paras);

	void gotoMyLike(ClipMeta clipMeta, boolean isLocalToHomePage);

	void gotoSetting();

	void gotoSearch();

	void gotoContriblist(ClipMeta clipMeta, boolean isLocalToHomePage);

	void gotoClip(ClipMeta clip, boolean isLocalToHomePage);

	void gotoUserFeed(ClipMeta clipMeta, boolean isLocalToHomePage);

	void gotoBindVip();

	void gotoPublishOrder();

	void gotoDraft();

	void gotoPublish();

	void gotoChatting(String id);

	void gotoLogin();

	void gotoTougao();

	void gotoSp(String s,String id);

	void gotoShowVipInfo(VipCenterActivity.Meta meta);

	void gotoShareApp(final ShareAppController shareAppController);

}
