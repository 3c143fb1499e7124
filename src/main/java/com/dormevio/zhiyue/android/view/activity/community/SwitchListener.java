/*
 * Reacts to a community filter choice. Two types open their own screens and leave the list as it
 * is. Any other type retitles the header, shows the list the model already holds for that type,
 * and asks ContribListLoader for newer posts, from the server when remote is true or local data
 * first otherwise.
 */
package com.dormevio.zhiyue.android.view.activity.community;

import android.content.Intent;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.view.activity.community.blocklist.BlockListActivity;
import com.dormevio.zhiyue.android.view.activity.community.message.ContribMessageActivity;
import com.dormevio.zhiyue.android.view.ayncio.ContribListLoader;

/**
 * 讨论区筛选切换：动态和黑名单打开各自的页面，其余的换标题并载入这一类帖子（remote 为真时从网络取）
 */
public class SwitchListener implements CommunityFilterDialogController.OnSwitchListener {

	final String userId;
	final SwitchContext switchContext;
	final CommunityItemView.Context context;
	final ContribListLoader contribListLoader;

	public SwitchListener(String userId, SwitchContext switchContext, CommunityItemView.Context context,
			ContribListLoader contribListLoader) {
		this.userId = userId;
		this.switchContext = switchContext;
		this.context = context;
		this.contribListLoader = contribListLoader;
	}

	@Override
	public void onSwitch(ContribType type, boolean remote) {
		switch (type) {
		// ALL_MESSAGE and BLACK_LIST open separate screens; returning keeps the current title and
		// list.
		case ALL_MESSAGE:
			ContribMessageActivity.start(context.getContext());
			return;
		case BLACK_LIST:
			context.getContext().startActivity(new Intent(context.getContext(), BlockListActivity.class));
			return;
		default:
			break;
		}
		// The title joins the filter's mapped name with the context's super title.
		switchContext.titleView.setText(CommunityFilterDialogController.mapFilterName(type, context.getSupperTitle()));
		ListViewController listViewController = switchContext.listViewController;
		// The held list is shown first so the switch shows posts while the load runs.
		listViewController.setData(type, context.getZhiyueModel().getContribManagers().getContribList(type), -1);
		listViewController.setRefreshView();
		// remote true asks for REMOTE and false for LOCAL_FIRST; the list controller's
		// LoaderCallback receives the result.
		contribListLoader.loadNew(userId, remote ? ExcuteType.REMOTE : ExcuteType.LOCAL_FIRST, type,
				listViewController.new LoaderCallback(true));
	}
}
