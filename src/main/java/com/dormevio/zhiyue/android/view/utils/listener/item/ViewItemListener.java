/*
 * Click listener for one navigation menu row. On each click it reads that row's clip metadata from
 * the adapter and dispatches to the matching `IMenuAction` method by column type. Rows whose
 * column type is null do nothing. For the contribution column, cached app counts decide whether
 * the remote list should be loaded.
 */
package com.dormevio.zhiyue.android.view.utils.listener.item;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;
import com.dormevio.zhiyue.android.view.activity.ShareAppController;
import com.dormevio.zhiyue.android.view.navigation.adapter.AbstractMenuAdapter;
import com.dormevio.zhiyue.android.view.navigation.controller.IMenuAction;

public class ViewItemListener implements View.OnClickListener {
	private final IMenuAction menuAction;
	private final AbstractMenuAdapter abstractMenuAdapter;
	/**
	 * Only the position is stored; the `ClipMeta` is looked up at click time, so it reflects what
	 * the adapter holds at that moment.
	 */
	private final int position;
	private final Context context;
	private final AppCountsManager appCountsManager;
	private final ZhiyueModel zhiyueModel;

	public ViewItemListener(IMenuAction menuAction, AbstractMenuAdapter abstractMenuAdapter, int position, Context context, AppCountsManager appCountsManager, ZhiyueModel zhiyueModel) {
		this.menuAction = menuAction;
		this.abstractMenuAdapter = abstractMenuAdapter;
		this.position = position;
		this.context = context;
		this.appCountsManager = appCountsManager;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	public void onClick(View v) {
		ClipMeta clipMeta = abstractMenuAdapter.getClipMeta(position);
		// A null column type ends the click with no navigation.
		if (clipMeta.getColumnType() != null) {
			switch (clipMeta.getColumnType()) {
				case user:
					menuAction.gotoMyLike(clipMeta, true);
					break;
				case contrib:
					menuAction.gotoContriblist(clipMeta, isRemoteContriblist());
					break;
				case chatting: {
					menuAction.gotoChatting(null);
					break;
				}
				case shareApp: {
					// The cast requires the listener to be built with an `Activity` as its
					// context; any other `Context` fails here at click time.
					menuAction.gotoShareApp(new ShareAppController((Activity) context, 1, 2, 3));
					break;
				}
				case feed:
					menuAction.gotoUserFeed(clipMeta, true);
					break;
				case post:
					menuAction.gotoTougao();
					break;
				case order: {
					menuAction.gotoPublishOrder();
					break;
				}
				case sp:
					menuAction.gotoSp(clipMeta.getItemId(), clipMeta.getName());
					break;
				// Any column type not listed above opens as an ordinary clip.
				default:
					menuAction.gotoClip(clipMeta, true);
					break;
			}
		}
	}

	/**
	 * Returns true for anonymous users and when no counts are cached; false only for a signed-in
	 * user whose new-contribution count is not above zero. For example, a count of 0 gives false
	 * and 3 gives true.
	 */
	private boolean isRemoteContriblist() {
		boolean hasNew = true;
		if (!isUserAnonymous()) {
			AppCounts appCounts = appCountsManager.getAppCounts(zhiyueModel.getUserId());
			// unknown counts still load the remote list
			hasNew = appCounts == null || appCounts.getContribNewCount() > 0;
		}

		return hasNew;
	}

	private boolean isUserAnonymous() {
		return zhiyueModel.isUserAnonymous();
	}
}
