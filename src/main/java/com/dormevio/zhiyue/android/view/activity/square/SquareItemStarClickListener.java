/*
 * Toggles an app's bookmark when its star button is clicked. It reads the app from the button's
 * tag, updates the manager and swaps the star image. The optional listener is told of the change
 * before the manager is updated.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.content.Context;
import android.view.View;
import android.widget.ImageButton;

import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;

public class SquareItemStarClickListener implements View.OnClickListener {

	final OnStarClickListener listener;
	final Context context;
	final PortalAppsManager appsManager;

	public SquareItemStarClickListener(OnStarClickListener listener,
			Context context, PortalAppsManager appsManager) {
		this.listener = listener;
		this.context = context;
		this.appsManager = appsManager;
	}

	@Override
	public void onClick(View view) {
		ImageButton btn = (ImageButton) view;
		// The clicked view must be an ImageButton tagged with its AppInfo, or these casts fail.
		AppInfo appInfo = (AppInfo) btn.getTag();

		// The current mark decides the direction. A marked app is unbookmarked and gets the plain
		// star, and an unmarked app is bookmarked and gets the active star.
		if (appInfo.isMarked()) {
			if (listener != null) {
				listener.onUnStaredListener(appInfo);
			}
			appsManager.unBookmark(appInfo);
			btn.setImageDrawable(StarDrawable.getStarDrawble(context));
		} else {
			if (listener != null) {
				listener.onStaredListener(appInfo);
			}
			appsManager.bookmark(appInfo);
			btn.setImageDrawable(StarDrawable.getActiveStarDrawble(context));
		}
	}

	public interface OnStarClickListener {
		void onStaredListener(AppInfo appInfo);

		void onUnStaredListener(AppInfo appInfo);
	}}
