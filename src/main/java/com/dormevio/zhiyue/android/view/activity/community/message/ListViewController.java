/*
 * Shows a pull-to-refresh, load-more list of contribution messages and drives every load through
 * ContribMessageLoader. The constructor wires the adapter and listeners, then starts a first load:
 * REMOTE when new messages are flagged, otherwise LOCAL_FIRST. The initial load, pull-to-refresh,
 * the refresh view's click and load-more all share one callback. That callback stops both spinners
 * and passes data to onGetNewData, which replaces the adapter contents and rebuilds the footer
 * from contribManagers' has-more state.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.api.model.meta.AppCounts;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.api.model.meta.MyFeedback;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.AppCountsManager;
import com.dormevio.zhiyue.android.model.manager.ContribManagers;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.ayncio.ContribMessageLoader;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.dormevio.zhiyue.android.view.widget.RefreshView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class ListViewController {
	private static final String TAG = "ListViewController";

	private final Context context;
	private final LoadMoreListView listView;
	private final RefreshView refreshView;
	private final ContribMessageAdapter adapter;
	private final ContribManagers contribManagers;
	/**
	 * Shared by every loader this controller starts, so refresh and load-more results take the
	 * same handling path.
	 */
	private ContribMessageLoader.Callback loaderCallback;
	private final RefreshListener refreshListener = new RefreshListener();


	public ListViewController(Activity context, boolean haveNewMessage,
			final LoadMoreListView listView, final RefreshView refreshView,
			ZhiyueModel zhiyueModel,
			ZhiyueScopedImageFetcher imageFetcher,
			ContribMessageClickListener itemClickListener) {
		this.context = context;
		this.listView = listView;
		this.contribManagers = zhiyueModel.getContribManagers();
		this.refreshView = refreshView;

		// Shows the empty-state footer until the first load returns.
		resetFooter(null);

		this.refreshView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				refreshView.setRefreshing();
				listView.setRefreshing();
			}
		});

		adapter = new ContribMessageAdapter(context, context.getLayoutInflater(),
				imageFetcher);
		adapter.setItemClickListener(itemClickListener);
		this.listView.setAdapter(adapter);

		this.listView.setOnRefreshListener(refreshListener);

		AppCountsManager appCountsManager = zhiyueModel.getAppCountsManager();

		// Built before the first loader runs. The contrib count is read once here, so the badge
		// check in every later load uses this snapshot.
		loaderCallback = create(appCountsManager);
		new ContribMessageLoader(haveNewMessage ? ContentProviderTemplateMethod.ExcuteType.REMOTE
				: ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST, false, contribManagers, loaderCallback).execute();
	}

	private class RefreshListener implements
			PullToRefreshBase.OnRefreshListener<ListView> {

		@Override
		public void onRefresh(PullToRefreshBase<ListView> refreshView) {
			// A pull-to-refresh during a load-more does not start a second request; it only ends
			// the pull animation.
			if (!listView.isLoadingMore()) {
				new ContribMessageLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE, false, contribManagers,
						loaderCallback).execute();
			} else {
				listView.onRefreshComplete();
			}
		}

	}

	/**
	 * Redraws the list and footer from whatever the manager holds after clearing.
	 */
	public void clear() {
		contribManagers.clearContribMessage();
		onGetNewData(contribManagers.getContribMessage());
	}

	private ContribMessageLoader.Callback create(AppCountsManager appCountsManager) {
		ZhiyueApplication appContext = (ZhiyueApplication) context.getApplicationContext();
		AppCounts appCounts = appCountsManager.getAppCounts(appContext.getZhiyueModel().getUserId());

		// Stays null when no counts are stored for the current user, which skips the badge
		// clearing below.
		final MyFeedback contrib = (appCounts == null) ? null : appCounts.getContrib();

		return new ContribMessageLoader.Callback() {
			@Override
			public void handle(ContribMessageLoader.Result result) {
				listView.onRefreshComplete();
				refreshView.setNotRefreshing();

				// Success needs both no exception and a non-null list; an empty list still counts
				// as success and shows the no-data footer.
				if (result.e == null && result.contribMessageBvos != null) {
					if (contrib != null) {
						// The badge is cleared only when the snapshot had a positive count, for
						// example 3, and the load succeeded.
						if (contrib.getContribCount() > 0) {
							BadgeBroadcast.clearContribLabel(context);
						}
					}
					onGetNewData(result.contribMessageBvos);
				} else {
					// Reached also when the list is null without an exception, in which case
					// result.e is null.
					Log.e(TAG, result.e);
					Notice.notice(context, "加载失败");
				}
			}

			@Override
			public void onBeginLoad() {
				refreshView.setRefreshing();
				listView.setLoadingData();
			}
		};
	}

	private void onGetNewData(List<ContribMessageBvo> dataList) {
		ContribMessageList data = ContribMessageList.make(dataList);
		adapter.resetContribList(data);
		resetFooter(data);
	}

	private void resetFooter(ContribMessageList contribActivityBvos) {
		// Three outcomes: null or zero items give no-data; items with no more on the server give
		// no-more; otherwise a load-more hook is installed.
		if (contribActivityBvos == null || contribActivityBvos.size() == 0) {
			listView.setNoData();
		} else {
			if (!contribManagers.hasMoreContribMessage()) {
				listView.setNoMoreData();
			} else {
				listView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						// Each load-more starts a new REMOTE_ONLY loader with the shared callback,
						// so its result also replaces the adapter data through onGetNewData.
						new ContribMessageLoader(ContentProviderTemplateMethod.ExcuteType.REMOTE_ONLY, true,
								contribManagers, loaderCallback).execute();
						return true;
					}

				});
			}
		}
	}
}
