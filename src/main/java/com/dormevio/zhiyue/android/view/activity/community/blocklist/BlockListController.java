/*
 * Runs the blocked-user list. It starts from the users the model already holds and queries the
 * server first when none are held. It also handles pull-to-refresh (remote only) and load-more. A
 * single LoaderCallback handles every query result: it stops both refresh indicators, replaces the
 * adapter data and recomputes the list footer. The footer state comes from resetFooter, which
 * installs a load-more listener only while the model reports more users.
 */
package com.dormevio.zhiyue.android.view.activity.community.blocklist;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.AuthBlockList;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class BlockListController {

	final Activity activity;
	final RefreshView refreshview;
	final LoadMoreListView listView;
	final ZhiyueModel zhiyueModel;
	final ZhiyueScopedImageFetcher imageFetcher;
	final LayoutInflater inflater;

	/**
	 * One callback instance is shared by the initial, refresh and load-more queries.
	 */
	final LoaderCallback loaderCallback = new LoaderCallback();
	final RefreshListener refreshListener = new RefreshListener();

	final AuthBlockList blockListLoader;
	final BlockListAdapter adapter;

	public BlockListController(Activity activity, RefreshView refreshView,
			LoadMoreListView list) {
		this.activity = activity;
		this.refreshview = refreshView;
		this.listView = list;
		ZhiyueApplication zhiyueApp = (ZhiyueApplication) activity
				.getApplication();
		this.zhiyueModel = zhiyueApp.getZhiyueModel();
		this.imageFetcher = zhiyueApp.createScopedImageFetcher();
		this.inflater = activity.getLayoutInflater();

		this.blockListLoader = new AuthBlockList(zhiyueModel);

		List<BlockedUser> users = zhiyueModel.getContribManagers()
				.getBlockedUser();
		this.adapter = new BlockListAdapter(activity, zhiyueModel, imageFetcher,
				inflater, users);
		// Only null starts a query. An empty held list is shown as having no data, without asking
		// the server.
		if (users == null) {
			this.blockListLoader
					.queryNewBlockedUsers(
							ContentProviderTemplateMethod.ExcuteType.REMOTE_FIRST,
							loaderCallback);
		}
		listView.setAdapter(adapter);
		// With null users the footer shows no data until the callback delivers a result.
		resetFooter(users);
		listView.setOnRefreshListener(refreshListener);

		refreshview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				BlockListController.this.refreshview.setRefreshing();
				BlockListController.this.listView.setRefreshing();
			}
		});
	}

	/**
	 * Footer states: a null or empty list means no data, the model reporting nothing more means no
	 * more data, and otherwise a load-more listener is installed.
	 */
	private void resetFooter(List<BlockedUser> users) {
		if (users == null) {
			listView.setNoData();
			return;
		}

		int count = users.size();
		if (count == 0) {
			listView.setNoData();
			return;
		}

		if (!zhiyueModel.getContribManagers().hasMoreBlockedUser()) {
			listView.setNoMoreData();
			return;
		}

		listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
			@Override
			public boolean onLoadMore() {
				// Returning false skips loading while a refresh or another load is running, so two
				// queries do not overlap.
				if (listView.isRefreshing() || listView.isLoadingMore()) {
					return false;
				}

				blockListLoader.queryMoreBlockedUsers(loaderCallback);
				return true;
			}
		});
	}

	private class LoaderCallback implements AuthBlockList.QueryCallback {
		@Override
		public void handle(AuthBlockList.QueryResult result) {
			// Both indicators are stopped before the error check, so they also stop when the query
			// fails.
			listView.onRefreshComplete();
			refreshview.setNotRefreshing();
			if (result.e != null || result.users == null) {
				Notice.notice(activity, "加载失败");
				return;
			}
			// The result replaces the adapter list as a whole, and the footer is recomputed from
			// the new list.
			adapter.resetData(result.users);
			resetFooter(result.users);
		}

		@Override
		public void beginQuery() {
			refreshview.setRefreshing();
			listView.setLoadingData();
		}
	}

	private class RefreshListener implements PullToRefreshBase.OnRefreshListener<ListView> {
		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-to-refresh during load-more is not queried. It only completes at once so the
			// pull indicator stops.
			if (!listView.isLoadingMore()) {
				blockListLoader.queryNewBlockedUsers(
						ContentProviderTemplateMethod.ExcuteType.REMOTE,
						loaderCallback);
			} else {
				listView.onRefreshComplete();
			}
		}
	}
}
