/*
 * Drives the footer of the grid-style home page: page counters, the user avatar, and the search,
 * setting, avatar and publish buttons, whose clicks go to the shared IMenuAction. The constructor
 * builds the view wrapper and fills the footer once. The page total comes from ClipMetaPage, and
 * the user area comes from the model, or from an async vendor query when no user is loaded yet.
 * The current page survives activity recreation through onSaveInstanceState and resetCurrentPage
 * under the CURRENT_NUM key.
 */
package com.dormevio.zhiyue.android.view.navigation.controller;

import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMetaList;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.VendorQueryTask;
import com.dormevio.zhiyue.android.view.badge.BadgeRegister;
import com.dormevio.zhiyue.android.view.navigation.utils.IDataSetChanger;
import com.dormevio.zhiyue.android.view.navigation.utils.IUserInfo;
import com.dormevio.zhiyue.android.view.utils.listener.menu.AvatarListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.PublishListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SearchListener;
import com.dormevio.zhiyue.android.view.utils.listener.menu.SettingListener;

/**
 * 网格型主页的底栏控制：页码、用户头像与菜单按钮
 */
public class PageMenuFooterViewController implements SetCurrentPage, IUserInfo,
		IDataSetChanger {
	private final ZhiyueApplication application;
	private final ZhiyueModel zhiyueModel;
	/**
	 * Wraps the model's column list; its page count supplies the total shown in the footer.
	 */
	private final ClipMetaPage appClips;
	private final IMenuAction menuAction;
	private final ZhiyueScopedImageFetcher imageFetcher;
	private VendorQueryTask vendorQueryTask;
	private final GridMenuFooterView footerView;

	/**
	 * Bundle key shared by onSaveInstanceState and resetCurrentPage.
	 */
	final static String CURRENT_NUM = "CURRENT_NUM";

	public PageMenuFooterViewController(ViewGroup footer,
			ZhiyueApplication application, IMenuAction menuAction,
			ZhiyueScopedImageFetcher imageFetcher) {
		this.application = application;
		this.zhiyueModel = application.getZhiyueModel();
		this.appClips = new ClipMetaPage(null, 6);
		this.menuAction = menuAction;
		this.imageFetcher = imageFetcher;
		this.vendorQueryTask = null;
		this.footerView = new GridMenuFooterView(footer);
		// The footerView constructor above also registers the btn_buble badge view, so this view
		// is registered twice.
		BadgeRegister.registerUserCenterBadgeView(footer.getContext(),
				(ImageView) footer.findViewById(R.id.btn_buble));
		// Initial fill starts at page 1.
		setFooter(1);
	}

	@Override
	public void setCurrentPage(int curPage) {
		footerView.setCurrentNum(curPage);
	}

	/**
	 * 从保存的状态中恢复当前页码
	 * 
	 * @param savedInstanceState
	 */
	public void resetCurrentPage(Bundle savedInstanceState) {
		if (savedInstanceState != null) {
			// A bundle without the key restores page 0.
			int nCur = savedInstanceState.getInt(CURRENT_NUM, 0);
			setCurrentPage(nCur);
		}
	}

	public void onSaveInstanceState(Bundle outState) {
		if (outState != null) {
			// Saves the number parsed back from the footer text, which is 1 if that text is not a
			// number.
			outState.putInt(CURRENT_NUM, footerView.getCurrentNum());
		}
	}

	@Override
	public void setUserInfo() {
		ImageButton imgbtnAvatar = footerView.getAvatar();
		User user = zhiyueModel.getUser();
		footerView.showSearch();
		setAvatar(user, imgbtnAvatar, R.drawable.default_avatar_v1);
		// Search is always shown, and publish is visible only for a non-anonymous admin.
		footerView.setPublishVisible(user != null && !user.isAnonymous()
				&& user.isAdmin());
	}

	private void setFooter(int curPage) {
		ClipMetaList appClips = zhiyueModel.getAppClips();
		// Without loaded columns the page counters are left untouched here.
		if (appClips != null)
			setAppClipsPage(curPage);
		User user = zhiyueModel.getUser();
		if (user != null)
			setUserInfo();
		else {
			// No user yet, so the user area is filled later when the vendor query succeeds.
			reloadVendor();
		}
	}

	private void reloadVendor() {
		// Any earlier query is cancelled before a new one starts, so at most one task is kept in
		// vendorQueryTask.
		if (vendorQueryTask != null) {
			vendorQueryTask.cancel(true);
		}
		vendorQueryTask = new VendorQueryTask(application);
		vendorQueryTask.setCallback(new VendorQueryTask.Callback() {
			@Override
			public void success() {
				// The user can still be null after success, in which case the footer keeps its
				// current avatar state.
				if (zhiyueModel.getUser() != null)
					setUserInfo();
			}
		});
		vendorQueryTask.execute();
	}

	/**
	 * 栏目数据变化动作处理
	 */
	@Override
	public void onDataSetChanged(ClipMetaList clipPage) {
		// The passed list is ignored; the model's current columns are reread, and the counter
		// returns to page 1.
		setAppClipsPage(1);
	}

	public void setAppClipsPage(int curPage) {
		ClipMetaList clipPage = zhiyueModel.getAppClips();
		appClips.setAppClips(clipPage);
		footerView.setCurrentNum(curPage);
		// The total comes from the wrapped list's page count, not from the raw number of columns.
		footerView.setTotalNum(appClips.getPageCount());
	}

	private void setAvatar(User user, ImageButton avatar, int defaultResId) {
		// The default image is used for a missing or anonymous user or a blank avatar url;
		// otherwise the image is fetched at 50 by 50.
		if (user == null || user.isAnonymous()
				|| StringUtils.isBlank(user.getAvatar()))
			avatar.setImageResource(defaultResId);
		else
			imageFetcher.loadImage(user.getAvatar(), 50, 50, avatar);
	}

	/**
	 * 网格布局的底栏
	 */
	private class GridMenuFooterView {

		private final ImageButton search;
		private final ImageButton setting;
		private final ImageButton avatar;
		private final ImageButton publish;

		private final TextView currentNum;
		private final TextView totalNum;

		/**
		 * Looks up the footer's child views by id and binds each button to a listener that calls
		 * the shared menu action.
		 */
		public GridMenuFooterView(ViewGroup root) {
			search = (ImageButton) root.findViewById(R.id.nav_btn_search);
			setting = (ImageButton) root.findViewById(R.id.nav_btn_setting);

			avatar = (ImageButton) root.findViewById(R.id.user_avatar);
			publish = (ImageButton) root.findViewById(R.id.nav_btn_publish);
			currentNum = (TextView) root.findViewById(R.id.nav_page_current);
			totalNum = (TextView) root.findViewById(R.id.nav_page_total);

			setting.setOnClickListener(new SettingListener(menuAction));
			search.setOnClickListener(new SearchListener(menuAction));
			avatar.setOnClickListener(new AvatarListener(menuAction,
					application));
			publish.setOnClickListener(new PublishListener(menuAction));
			BadgeRegister.registerUserCenterBadgeView(root.getContext(),
					(ImageView) root.findViewById(R.id.btn_buble));
		}

		/**
		 * @param visible
		 *            true为显示,false 为不显示
		 */
		public void setPublishVisible(boolean visible) {
			publish.setVisibility(visible ? View.VISIBLE : View.GONE);
		}

		/**
		 * 显示搜索按钮
		 */
		public void showSearch() {
			search.setVisibility(View.VISIBLE);
		}

		public void setCurrentNum(int currentNum) {
			// Shows the number as plain text, for example 3 becomes "3".
			this.currentNum.setText(currentNum + "");
		}

		public int getCurrentNum() {
			// This fallback is returned when the text does not parse as an integer, for example
			// when it is empty.
			int current = 1;
			try {
				String currentStr = this.currentNum.getText().toString();
				current = Integer.valueOf(currentStr);
			} catch (Exception e) {

			}
			return current;
		}

		public void setTotalNum(int totalNum) {
			this.totalNum.setText(totalNum + "");
		}

		public ImageButton getAvatar() {
			return avatar;
		}
	}
}
