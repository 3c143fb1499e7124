/*
 * Shows the bookmarked apps in a framed screen, with a controller that loads the bookmarks and
 * tracks star clicks. The layout must be set before the controller is built, because the
 * controller finds its list view in that layout.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.Bundle;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.view.activity.FrameActivity;

public class AppSquareBookmarkAcivity extends FrameActivity implements FrameActivity.FrameHeader1btn {

	PortalAppsManager portalAppsManager;
	BookmarkListViewController listViewController;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.app_square_collection);

		portalAppsManager = ((ZhiyueApplication) getApplication())
				.getZhiyueModel().getPortalAppsManager();

		listViewController = new BookmarkListViewController(this,
				portalAppsManager);
	} 

	@Override
	public void finish() {
		if (listViewController.isBookmarkChanged()) {
			portalAppsManager.flushBookmarks();
			// Bookmarks are flushed and result code 1 is returned only if a star was clicked while
			// the screen was open.
			setResult(1);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		listViewController.onDestroy();
		super.onDestroy();
	}

}
