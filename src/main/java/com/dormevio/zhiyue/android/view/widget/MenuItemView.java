/*
 * One side-menu row, inflated from the splitter layout or the normal item layout depending on
 * type.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.view.navigation.utils.MenuUtil;

/**
 * 侧边菜单的一项：栏目名、说明和更新提示点；分隔项只显示标题
 */
public class MenuItemView extends RelativeLayout {

	final TextView title;
	final TextView description;

	public MenuItemView(Context context, int type) {
		super(context);
		// Only MenuUtil.MENU_ITEM_SPLITTER selects the splitter layout; any other type value
		// inflates the normal item.
		LayoutInflater.from(context).inflate(
				type == MenuUtil.MENU_ITEM_SPLITTER ? R.layout.main_menu_splitter : R.layout.main_menu_item, this,
				true);
		title = (TextView) findViewById(R.id.menu_item_title);
		// The description view may be missing from the inflated layout, so every method that uses
		// it checks for null and does nothing when it is absent.
		description = (TextView) findViewById(R.id.menu_item_desc);
	}

	public void setTitle(String text) {
		title.setText(text);
	}

	public void setDescription(String text) {
		if (description != null) {
			description.setText(text);
		}
	}

	public void showDesc() {
		if (description != null) {
			description.setVisibility(View.VISIBLE);
		}
	}

	public void hideDesc() {
		if (description != null) {
			description.setVisibility(View.GONE);
		}
	}
}
