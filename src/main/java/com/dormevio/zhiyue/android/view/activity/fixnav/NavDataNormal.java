/*
 * Maps column types to fixed navigation entries and keeps one extra entry for the "more" slot.
 * Each entry pairs a title string, a selected/cancelled drawable pair and a NavType. The table is
 * static and is filled once in the static initializer, so every instance shares it. getNavData
 * looks entries up and treats a null type as article, and init hides each item's line; the two
 * switch hooks do nothing.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavData;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavDataController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavItemView;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.SelectableRes;

import java.util.HashMap;

public class NavDataNormal implements NavDataController {
	/**
	 * Shared by all instances and handed out as-is by getNavDatas, so a caller that modifies it
	 * changes the lookup for every controller.
	 */
	static HashMap<ColumnType, NavData> navDatas = new HashMap<ColumnType, NavData>();
	/**
	 * Kept outside the map because no column type selects it; it is reached only through
	 * getMoreNavData.
	 */
	static NavData moreNavData;

	static {
		// Drawable names do not always follow the key: post uses the tougao pair and qr the
		// qrappscan pair, so look here rather than inferring resources from the column name.
		navDatas.put(ClipMeta.ColumnType.article, new NavData(R.string.nav_fix_article, new SelectableRes(R.drawable.nav_fix_article_select, R.drawable.nav_fix_article_cancel), NavType.ARTICLE));
		navDatas.put(ClipMeta.ColumnType.contrib, new NavData(R.string.nav_fix_community, new SelectableRes(R.drawable.nav_fix_community_select, R.drawable.nav_fix_community_cancel), NavType.COMMUNITY));
		navDatas.put(ClipMeta.ColumnType.usercenter, new NavData(R.string.nav_fix_vip_profile, new SelectableRes(R.drawable.nav_fix_vip_select, R.drawable.nav_fix_vip_cancel), NavType.VIPCENTER));
		navDatas.put(ClipMeta.ColumnType.chatting, new NavData(R.string.nav_fix_chatting, new SelectableRes(R.drawable.nav_fix_chatting_select, R.drawable.nav_fix_chatting_cancel), NavType.CHATTING));
		navDatas.put(ClipMeta.ColumnType.user, new NavData(R.string.nav_fix_mylike, new SelectableRes(R.drawable.nav_fix_like_select, R.drawable.nav_fix_like_cancel), NavType.MYLIKE));
		navDatas.put(ClipMeta.ColumnType.privated, new NavData(R.string.nav_fix_privated, new SelectableRes(R.drawable.nav_fix_privated_select, R.drawable.nav_fix_privated_cancel), NavType.PRIVATED));

		navDatas.put(ClipMeta.ColumnType.plugin, new NavData(R.string.nav_fix_plugin, new SelectableRes(R.drawable.nav_fix_plugin_select, R.drawable.nav_fix_plugin_cancel), NavType.PLUGIN));
		navDatas.put(ClipMeta.ColumnType.search, new NavData(R.string.nav_fix_search, new SelectableRes(R.drawable.nav_fix_search_select, R.drawable.nav_fix_search_cancel), NavType.SEACH));
		navDatas.put(ClipMeta.ColumnType.post, new NavData(R.string.nav_fix_post, new SelectableRes(R.drawable.nav_fix_tougao_select, R.drawable.nav_fix_tougao_cancel), NavType.POST));
		navDatas.put(ClipMeta.ColumnType.qr, new NavData(R.string.nav_fix_qrscan, new SelectableRes(R.drawable.nav_fix_qrappscan_select, R.drawable.nav_fix_qrappscan_cancel), NavType.QRSCAN));
		navDatas.put(ClipMeta.ColumnType.order, new NavData(R.string.nav_fix_new_shop, new SelectableRes(R.drawable.nav_fix_order_select, R.drawable.nav_fix_order_cancel), NavType.ORDER));
		navDatas.put(ClipMeta.ColumnType.square, new NavData(R.string.title_square, new SelectableRes(R.drawable.nav_fix_district_square_select, R.drawable.nav_fix_district_square_cancel), NavType.SQUARE));
		navDatas.put(ClipMeta.ColumnType.sp, new NavData(R.string.spcat_title, new SelectableRes(R.drawable.nav_fix_sp_select, R.drawable.nav_fix_sp_cancel), NavType.SP));
		navDatas.put(ClipMeta.ColumnType.shareApp, new NavData(R.string.nav_fix_share_app, new SelectableRes(R.drawable.nav_fix_shareapp_select, R.drawable.nav_fix_shareapp_cancel), NavType.SHAREAPP));
		moreNavData = new NavData(R.string.nav_fix_more, new SelectableRes(R.drawable.nav_fix_more_select, R.drawable.nav_fix_more_cancel), NavType.MORE);

	}

	public HashMap<ColumnType, NavData> getNavDatas() {
		return navDatas;
	}

	@Override
	public NavData getNavData(ColumnType type) {
		// A null type falls back to the article entry, so a clip without a column type still gets
		// the article title and icons. A non-null type that has no entry here returns null
		// instead.
		if (type == null) {
			type = ColumnType.article;
		}
		return navDatas.get(type);
	}

	@Override
	public NavData getMoreNavData() {
		return moreNavData;
	}

	@Override
	public void init(NavItemView navView) {
		// Every item this controller initialises starts with its line hidden.
		navView.showLine(View.GONE);
	}

	@Override
	public void swithTo(NavItemView navView) {
	}

	@Override
	public void swithFrom(NavItemView navView) {
	}
}
