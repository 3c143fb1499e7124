/*
 * Side menu inflated from one layout: a user header, a column list fed by MainMenuAdapter, a
 * footer with settings and post buttons, and an app-name header. Constructor flags decide which of
 * the user header, footer and app header are shown. Callers then install the adapter, user info
 * and click listeners. It also tracks one selected MenuItemView, so selecting another clears the
 * old one.
 */
package com.dormevio.zhiyue.android.view.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.navigation.MainMenuAdapter;

/**
 * 侧边菜单：顶部是用户（头像、名字），中间是栏目列表，底部是设置和发布按钮；子应用另有应用名头部
 */
public class MenuView extends LinearLayout {

	final ListView list;
	final View userItem;
	final ImageView avatar;
	final TextView userName;
	final View btnSetting;
	final View btnNewPost;
	final ZhiyueScopedImageFetcher imageFetcher;
	MenuItemView selected;

	public MenuView(Context context, boolean needHeader, boolean needFooter, boolean needAppHeader) {
		super(context);
		setOrientation(VERTICAL);
		LayoutInflater.from(context).inflate(R.layout.main_menu, this, true);
		ZhiyueApplication application = (ZhiyueApplication) context.getApplicationContext();
		// Avatar loads go through an image fetcher that each menu creates from the application.
		imageFetcher = application.createScopedImageFetcher();

		list = (ListView) findViewById(R.id.menu_list);
		userItem = findViewById(R.id.menu_header);
		avatar = (ImageView) findViewById(R.id.menu_user_avatar);
		userName = (TextView) findViewById(R.id.menu_user_name);
		btnSetting = findViewById(R.id.menu_btn_setting);
		btnNewPost = findViewById(R.id.menu_btn_post);

		userItem.setVisibility(needHeader ? View.VISIBLE : View.GONE);
		findViewById(R.id.menu_footer).setVisibility(needFooter ? View.VISIBLE : View.GONE);
		View appHeader = findViewById(R.id.menu_app_header);
		// The app name is filled in even when its header is hidden.
		appHeader.setVisibility(needAppHeader ? View.VISIBLE : View.GONE);
		((TextView) findViewById(R.id.menu_app_name)).setText(application.getAppChName());
	}

	public void setMainMenuAdapter(MainMenuAdapter adapter) {
		list.setAdapter(adapter);
	}

	public void setUserInfo(User user) {
		// No user, or an anonymous one, shows the login prompt and the default avatar.
		if (user == null || user.isAnonymous()) {
			userName.setText(R.string.menu_user_login);
			avatar.setImageResource(R.drawable.default_avatar);
		} else {
			userName.setText(user.getName());
			// A blank avatar URL falls back to the default image; otherwise the avatar is loaded
			// cropped to 100 by 100.
			if (StringUtils.isNotBlank(user.getAvatar())) {
				imageFetcher.loadCroppedAvatar(user.getAvatar(), 100, 100, avatar);
			} else {
				avatar.setImageResource(R.drawable.default_avatar);
			}
		}
	}

	public void setUserItemClickListener(View.OnClickListener listener) {
		userItem.setOnClickListener(listener);
	}

	public void setSettingsClickListener(View.OnClickListener listener) {
		btnSetting.setOnClickListener(listener);
	}

	public void setNewPostClickListener(View.OnClickListener listener) {
		btnNewPost.setOnClickListener(listener);
	}

	public void setPublishVisible(boolean visible) {
		btnNewPost.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	/**
	 * Passing null clears the previous selection and leaves none; passing the current item keeps
	 * it selected.
	 */
	public void setSelectedMenu(MenuItemView menuItemView) {
		if (selected != null && selected != menuItemView) {
			selected.setSelected(false);
		}
		selected = menuItemView;
		if (menuItemView != null) {
			menuItemView.setSelected(true);
		}
	}
}
