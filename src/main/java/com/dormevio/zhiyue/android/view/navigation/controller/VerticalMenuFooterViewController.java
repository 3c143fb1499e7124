/*
 * Wires up the vertical menu footer, which has an avatar button and a settings button, each with
 * its own click listener, plus a registered badge view. The avatar is filled immediately when the
 * model already holds a user. Otherwise a VendorQueryTask runs, and the avatar is filled only if a
 * user exists once the task reports success.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;
import com.dormevio.zhiyue.android.view.utils.listener.menu.AvatarListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SettingListener;

public class VerticalMenuFooterViewController implements IUserInfo {
	private final ImageButton avatar;

	private final ZhiyueApplication application;
	private final ZhiyueScopedImageFetcher imageFetcher;
	/**
	 * Holds at most one query at a time; reloadVendor cancels any previous task before replacing
	 * it.
	 */
	private VendorQueryTask vendorQueryTask;

	public VerticalMenuFooterViewController(ViewGroup footer, ZhiyueApplication application, IMenuAction menuAction, ZhiyueScopedImageFetcher imageFetcher) {
		this.application = application;
		this.imageFetcher = imageFetcher;
		vendorQueryTask = null;

		avatar = (ImageButton) footer.findViewById(R.id.user_vertical_avatar);
		BadgeRegister.registerUserCenterBadgeView(footer.getContext(), (ImageView)footer.findViewById(R.id.btn_buble));

		// Listeners are attached before setFooter, so the buttons respond even while the vendor
		// query is still running.
		addListener(footer, menuAction);
		setFooter();
	}

	private void setFooter() {
		User user = application.getZhiyueModel().getUser();
		if (user != null) {
			setUserInfo();
		} else {
			reloadVendor();
		}
	}

	private void reloadVendor() {
		if (vendorQueryTask != null) {
			// An earlier query is cancelled so that only the newest task is kept in the field.
			vendorQueryTask.cancel(true);
		}
		vendorQueryTask = new VendorQueryTask(application);
		vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
			@Override
			public void success() {
				// Success alone is not enough: the user is re-read from the model, and the avatar
				// is left as it is if there is still none.
				if (application.getZhiyueModel().getUser() != null) {
					setUserInfo();
				}
			}
		});
		vendorQueryTask.execute();
	}

	@Override
	public void setUserInfo() {
		User user = application.getZhiyueModel().getUser();
		setAvatar(user, avatar, R.drawable.default_avatar_v1);
	}

	private void setAvatar(User user, ImageButton avatar, int resId) {
		// The remote avatar is requested, at 50 by 50, only for a non-anonymous user with a
		// non-blank avatar address. Every other case, including a null user, shows the given
		// default drawable.
		if (user != null && !user.isAnonymous() && StringUtils.isNotBlank(user.getAvatar())) {
			imageFetcher.loadImage(user.getAvatar(), 50, 50, avatar);
		} else {
			avatar.setImageResource(resId);
		}
	}

	private void addListener(ViewGroup footer, IMenuAction menuAction) {
		footer.findViewById(R.id.nav_vertical_btn_setting).setOnClickListener(
        new SettingListener(menuAction));
        avatar.setOnClickListener(new AvatarListener(menuAction, application));
	}

}
