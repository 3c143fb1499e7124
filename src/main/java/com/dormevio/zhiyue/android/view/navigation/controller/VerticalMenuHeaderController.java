/*
 * Wires up the vertical menu header's search and publish buttons with click listeners, then sets
 * their visibility from the current user. Publish is visible only for a non-anonymous admin and is
 * otherwise GONE. When the model has no user yet, a VendorQueryTask runs, and visibility is
 * updated only if a user exists after it succeeds.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;
import com.dormevio.zhiyue.android.view.utils.listener.menu.PublishListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SearchListener;

public class VerticalMenuHeaderController implements IUserInfo {
	private final ImageButton search;
	private final ImageButton publish;

	private final ZhiyueApplication application;
	/**
	 * Holds at most one query; reloadVendor cancels the previous task before starting another.
	 */
	private VendorQueryTask vendorQueryTask;

	public VerticalMenuHeaderController(ViewGroup header, ZhiyueApplication application, IMenuAction menuAction) {
		this.application = application;
		vendorQueryTask = null;

		search = (ImageButton) header.findViewById(R.id.nav_vertical_btn_search);
		search.setOnClickListener(new SearchListener(menuAction));

		publish = (ImageButton) header.findViewById(R.id.nav_vertical_btn_publish);
		publish.setOnClickListener(new PublishListener(menuAction));

		// Until setUserInfo runs, both buttons keep the visibility they were inflated with.
		setHeader();
	}

	private void setHeader() {
		User user = application.getZhiyueModel().getUser();
		if (user != null) {
			setUserInfo();
		} else {
			reloadVendor();
		}
	}

	private void reloadVendor() {
		if (vendorQueryTask != null) {
			vendorQueryTask.cancel(true);
		}
		vendorQueryTask = new VendorQueryTask(application);
		vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
			@Override
			public void success() {
				// The user is checked again after success, so visibility changes only once the
				// model actually holds a user.
				if (application.getZhiyueModel().getUser() != null) {
					setUserInfo();
				}
			}
		});
		vendorQueryTask.execute();
	}

	@Override
	public void setUserInfo() {
		// Search becomes visible whenever user info is applied, whatever the user's role.
		showSearch();
		User user = application.getZhiyueModel().getUser();
		// A null user, an anonymous user or a non-admin all hide the publish button with GONE,
		// which frees its layout space.
		setPublishVisible(user != null && !user.isAnonymous() && user.isAdmin());
	}

	private void showSearch() {
		search.setVisibility(View.VISIBLE);
	}

	private void setPublishVisible(boolean visible) {
		publish.setVisibility(visible ? View.VISIBLE : View.GONE);
	}
}
