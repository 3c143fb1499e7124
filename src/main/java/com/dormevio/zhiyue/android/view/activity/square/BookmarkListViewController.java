/*
 * Lists the bookmarked apps in the activity's list view. A row click opens the app's splash
 * screen, and a star click toggles its bookmark. Star clicks refresh the list and set a flag that
 * the owning activity reads in finish to decide whether to flush bookmarks. The constructor grabs
 * the bookmarks from the manager before giving their items to the adapter, and it needs the
 * activity's layout to already contain the list view.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;

public class BookmarkListViewController {

	final Activity context;
	final ZhiyueScopedImageFetcher imageFetcher;

	final PortalAppsManager portalAppsManager;
	final AppListAdapter appListAdapater;
	final ListView appListView;
	/**
	 * Set by any star click and never reset, so starring and then unstarring the same app still
	 * counts as a change.
	 */
	boolean bookmarkChanged = false;

	public BookmarkListViewController(Activity context,
			PortalAppsManager portalAppsManager) {
		ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
		this.context = context;
		this.imageFetcher = app.createScopedImageFetcher();

		this.portalAppsManager = portalAppsManager;
		// Must run before getBookmarkApps so that the adapter receives the grabbed bookmarks.
		portalAppsManager.grabBookMarks();
		appListAdapater = new AppListAdapter(context, context.getLayoutInflater(),
				imageFetcher, portalAppsManager.getBookmarkApps().items(),
				portalAppsManager);
		// The activity must have set a layout containing this id before the controller is built.
		appListView = (ListView) context.findViewById(R.id.applist);

		init();
	}

	private void init() {
		appListView.setAdapter(appListAdapater);
		appListAdapater.setItemOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) view
						.getTag();
				AppInfo ai = holder.getAppInfo();
				SquareSplashActivityFactory.start(context, ai.getId());
			}
		});

		appListAdapater.setStarOnClickListener(new SquareItemStarClickListener(
				new SquareItemStarClickListener.OnStarClickListener() {

					@Override
					public void onStaredListener(AppInfo appInfo) {
						appListAdapater.notifyDataSetChanged();
						bookmarkChanged = true;
					}

					@Override
					public void onUnStaredListener(AppInfo appInfo) {
						appListAdapater.notifyDataSetChanged();
						bookmarkChanged = true;
					}

				}, context, portalAppsManager));

	}

	public boolean isBookmarkChanged() {
		return bookmarkChanged;
	}

	/**
	 * Recycles the images held by the list's child image views; the owning activity calls this
	 * from its onDestroy.
	 */
	public void onDestroy() {
		ImageWorker.recycleImageViewChilds(appListView);
	}

}
