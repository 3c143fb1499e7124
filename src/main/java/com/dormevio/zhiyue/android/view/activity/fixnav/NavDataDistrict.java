/*
 * Holds a static table that maps clip column types to tab data, each pairing a label string, a
 * selected/unselected icon pair and a NavType, for the district-style fixed navigation.
 * FixNavActivity uses it when the app's fix-nav type is DISTRICT, resolving each clip's column
 * type to the tab it shows. It also sets how each tab item's separator line is shown and removes
 * splitter clips from a clip list.
 */
package com.dormevio.zhiyue.android.view.activity.fixnav;

import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta.ColumnType;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavData;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavDataController;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavItemView;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.NavType;
import com.dormevio.zhiyue.android.view.activity.fixnav.Navigation.SelectableRes;

import java.util.HashMap;
import java.util.Iterator;

public class NavDataDistrict implements NavDataController {

	public NavDataDistrict() {
	}

	/**
	 * Shared by every instance and filled once in the static initializer; getNavDatas returns this
	 * live map, so a caller's changes affect all users.
	 */
	static HashMap<ColumnType, NavData> navDatas = new HashMap<ColumnType, NavData>();
	static NavData moreNavData;

	static {
		navDatas.put(ColumnType.article, new NavData(R.string.nav_fix_article, new SelectableRes(R.drawable.nav_fix_article_select,
				R.drawable.nav_fix_article_cancel), NavType.ARTICLE));
		navDatas.put(ColumnType.contrib, new NavData(R.string.nav_fix_community_district, new SelectableRes(R.drawable.nav_fix_district_community_select,
				R.drawable.nav_fix_district_community_cancel), NavType.COMMUNITY));
		navDatas.put(ColumnType.usercenter, new NavData(R.string.nav_fix_vip_profile, new SelectableRes(R.drawable.nav_fix_district_vip_select,
				R.drawable.nav_fix_district_vip_cancel), NavType.VIPCENTER));
		navDatas.put(ColumnType.chatting, new NavData(R.string.nav_fix_chatting, new SelectableRes(R.drawable.nav_fix_district_chatting_select, R.drawable.nav_fix_district_chatting_cancel),
				NavType.CHATTING));
		navDatas.put(ColumnType.user, new NavData(R.string.nav_fix_mylike, new SelectableRes(R.drawable.nav_fix_district_like_select, R.drawable.nav_fix_district_like_cancel),
				NavType.MYLIKE));
		navDatas.put(ColumnType.privated, new NavData(R.string.nav_fix_privated, new SelectableRes(R.drawable.nav_fix_district_privated_select,
				R.drawable.nav_fix_district_privated_cancel), NavType.PRIVATED));
		navDatas.put(ColumnType.plugin, new NavData(R.string.nav_fix_plugin, new SelectableRes(R.drawable.nav_fix_district_plugin_select, R.drawable.nav_fix_district_plugin_cancel),
				NavType.PLUGIN));
		navDatas.put(ColumnType.search, new NavData(R.string.nav_fix_search, new SelectableRes(R.drawable.nav_fix_district_search_select, R.drawable.nav_fix_district_search_cancel),
				NavType.SEACH));
		navDatas.put(ColumnType.post, new NavData(R.string.nav_fix_post, new SelectableRes(R.drawable.nav_fix_district_tougao_select, R.drawable.nav_fix_district_tougao_cancel),
				NavType.POST));
		navDatas.put(ColumnType.qr, new NavData(R.string.nav_fix_qrscan, new SelectableRes(R.drawable.nav_fix_district_qrappscan_select, R.drawable.nav_fix_district_qrappscan_cancel),
				NavType.QRSCAN));
		navDatas.put(ColumnType.order, new NavData(R.string.nav_fix_new_shop, new SelectableRes(R.drawable.nav_fix_order_select, R.drawable.nav_fix_order_cancel), NavType.ORDER));
		navDatas.put(ColumnType.square, new NavData(R.string.title_square, new SelectableRes(R.drawable.nav_fix_district_square_select, R.drawable.nav_fix_district_square_cancel),
				NavType.SQUARE));
		navDatas.put(ColumnType.sp, new NavData(R.string.spcat_title, new SelectableRes(R.drawable.nav_fix_sp_select, R.drawable.nav_fix_sp_cancel), NavType.SP));
		navDatas.put(ColumnType.shareApp, new NavData(R.string.nav_fix_share_app, new SelectableRes(R.drawable.nav_fix_shareapp_select, R.drawable.nav_fix_shareapp_cancel),
				NavType.SHAREAPP));
		navDatas.put(ColumnType.street, new NavData(R.string.nav_fix_street, new SelectableRes(R.drawable.nav_fix_street_select, R.drawable.nav_fix_street_cancel), NavType.STREET));
		moreNavData = new NavData(R.string.nav_fix_more, new SelectableRes(R.drawable.nav_fix_district_more_select, R.drawable.nav_fix_district_more_cancel), NavType.MORE);
	}

	public HashMap<ColumnType, NavData> getNavDatas() {
		return navDatas;
	}

	@Override
	public NavData getMoreNavData() {
		return null;
	}

	@Override
	public void init(NavItemView view) {
		view.showLine(View.GONE);
	}

	@Override
	public void swithTo(NavItemView view) {
		view.showLine(View.INVISIBLE);
	}

	@Override
	public void swithFrom(NavItemView view) {
		view.showLine(View.INVISIBLE);
	}

	@Override
	public NavData getNavData(ColumnType columnType) {
		if (columnType == null) {
			columnType = ColumnType.square;
		}
		return navDatas.get(columnType);
	}

	/**
	 * Removes splitter clips in place through the iterator, so the passed list itself is changed
	 * and must support removal.
	 */
	public void hideColumnsNotSupport(ClipMetaList clips) {
		for (Iterator<ClipMeta> iterator = clips.iterator(); iterator.hasNext();) {
			ClipMeta clipMeta = iterator.next();
			if (clipMeta.getColumnType() == ClipMeta.ColumnType.splitter) {
				iterator.remove();
			}
		}
	}

	/**
	 * This list is kept separately from navDatas: normal, feed, setting and publish return true
	 * without a map entry, while square, shareApp and street have entries but return false.
	 */
	public static boolean supportedType(ColumnType columnType) {
		if (columnType != null) {
			switch (columnType) {
			case normal:
			case plugin:
			case feed:
			case user:
			case article:
			case contrib:
			case search:
			case usercenter:
			case chatting:
			case privated:
			case post:
			case qr:
			case order:
			case sp:
			case setting:
			case publish:
				return true;
			}
		}
		return false;
	}

}
