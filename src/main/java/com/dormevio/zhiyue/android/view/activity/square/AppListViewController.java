/*
 * Connects a LoadMoreListView to a PortalAppInfoLoader: the first page is requested during
 * construction, later pages arrive through the list's load-more footer, and after each load the
 * adapter is reset with the resulting list. A single loading flag, set in each callback's
 * beforeLoad and cleared in its handle, stops refresh and load-more from overlapping. Callers can
 * pass LoadCallback hooks that receive each result before the list updates, and clicking an item
 * launches the splash screen for that app.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.app.Activity;
import android.view.View;
import android.widget.ListView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfo;
import com.dormevio.zhiyue.android.model.meta.app.AppInfos;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.bitmap.ImageWorker;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

import java.util.List;

public class AppListViewController {

	/**
	 * Optional hook that receives each raw result before the controller updates the list; either
	 * hook may be null.
	 */
	public interface LoadCallback {
		void handle(PortalAppInfoLoader.Result result);
	}

	final Activity context;
	final ZhiyueScopedImageFetcher imageFetcher;

	final PortalAppsManager portalAppsManager;
	final PortalAppInfoLoader appInfosLoader;
	final AppListAdapter appListAdapater;
	final SquareItemStarClickListener.OnStarClickListener onStarClickListener;
	final LoadCallback loadNewCallbackEx;
	final LoadCallback loadMoreCallbackEx;

	final LoadMoreListView appListView;

	/**
	 * True between a callback's beforeLoad and its handle; checked before a refresh or load-more
	 * is started.
	 */
	boolean loading = false;

	public AppListViewController(Activity context,
			PortalAppsManager portalAppsManager,
			PortalAppInfoLoader appInfosLoader,
			SquareItemStarClickListener.OnStarClickListener onStarClickListener,
			LoadCallback loadNewCallback, LoadCallback loadMoreCallback) {

		this.onStarClickListener = onStarClickListener;
		ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
		this.context = context;
		this.imageFetcher = app.createScopedImageFetcher();
		this.portalAppsManager = portalAppsManager;
		this.appInfosLoader = appInfosLoader;
		this.appListAdapater = new AppListAdapter(context,
				context.getLayoutInflater(), imageFetcher, null,
				portalAppsManager);
		this.appListView = (LoadMoreListView) context.findViewById(R.id.applist);
		this.loadNewCallbackEx = loadNewCallback;
		this.loadMoreCallbackEx = loadMoreCallback;

		// The two callback fields are initialised before the constructor body runs, so init can
		// already pass them to the loader.
		init();
	}

	public void onDestroy() {
		ImageWorker.recycleImageViewChilds(this.appListView);
	}

	private void init() {

		appListView.setAdapter(appListAdapater);

		appListAdapater.setItemOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) v.getTag();
				AppInfo appInfo = holder.getAppInfo();
				SquareSplashActivityFactory.start(context, appInfo.getId());
			}
		});

		appListAdapater.setStarOnClickListener(new SquareItemStarClickListener(
				this.onStarClickListener, context, portalAppsManager));

		appListView
				.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {

					@Override
					public void onRefresh(PullToRefreshBase<ListView> refreshView) {
						// While a load is running, the pull is ended at once by completing the
						// refresh instead of starting a second request.
						if (!isLoading()) {
							appInfosLoader.refresh(loadNewCallback);
						} else {
							appListView.onRefreshComplete();
							return;
						}
					}
				});

		appInfosLoader.loadLocalFirst(loadNewCallback);

		resetFooter(null);
		setPullToRefreshEnabled(false);
		setNoMoreData();
	}

	/**
	 * Picks the footer: a null list shows the no-data state, a list with more pages installs a
	 * load-more listener, and any other list shows no-more-data. The listener starts nothing and
	 * returns false while a load is running.
	 */
	private void resetFooter(AppInfos appInfos) {
		if (appInfos != null) {
			if (appInfos.hasMore()) {
				appListView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						if (!isLoading()) {
							appInfosLoader.loadMore(locaMoreCallback);
							return true;
						} else {
							return false;
						}
					}
				});
			} else {
				appListView.setNoMoreData();
			}
		} else {
			appListView.setNoData();
		}
	}

	PortalAppInfoLoader.Callback loadNewCallback = new PortalAppInfoLoader.Callback() {

		@Override
		public void beforeLoad() {
			setLoading(true);
		}

		@Override
		public void handle(PortalAppInfoLoader.Result result) {

			// The external hook runs before the adapter and footer are touched.
			if (loadNewCallbackEx != null) {
				loadNewCallbackEx.handle(result);
			}

			onFinishLoading();
			appListView.onRefreshComplete();

			// Success needs both no exception and a non-null page; an exception without a message
			// falls through to the generic failure notice.
			if (result.e == null && result.apps != null) {
				appListAdapater.reset(result.apps.items());
				resetFooter(result.apps);
			} else if ((result.e != null) && (result.e.getMessage() != null)) {
				Notice.noticeException(context, result.e);
			} else {
				Notice.notice(context, "获取数据失败");
			}
		}
	};

	PortalAppInfoLoader.Callback locaMoreCallback = new PortalAppInfoLoader.Callback() {
		@Override
		public void beforeLoad() {
			setLoading(true);
		}

		@Override
		public void handle(PortalAppInfoLoader.Result result) {
			if (loadMoreCallbackEx != null) {
				loadMoreCallbackEx.handle(result);
			}

			onFinishLoading();

			// Load-more redraws from the manager's current portal list rather than the result, and
			// only when the page added items; the footer is reset from that list even after a
			// failure.
			AppInfos portalApps = portalAppsManager.getPortalApps();

			if (result.e == null && result.newCount > 0) {
				appListAdapater.reset(portalApps.items());
			} else if ((result.e != null) && (result.e.getMessage() != null)) {
				Notice.noticeException(context, result.e);
			} else {
				Notice.notice(context, "获取数据失败");
			}

			resetFooter(portalApps);
		}
	};

	private void onFinishLoading() {
		setLoading(false);
	}

	private void setLoading(boolean loading) {
		this.loading = loading;
	}

	private boolean isLoading() {
		return this.loading;
	}

	public void notifyDataSetChanged() {
		appListAdapater.notifyDataSetChanged();
	}

	public void reset(List<AppInfo> infos) {
		appListAdapater.reset(infos);
	}

	public final void setPullToRefreshEnabled(boolean enable) {
		appListView.setMode(PullToRefreshBase.Mode.DISABLED);
	}

	public final void setNoMoreData() {
		appListView.setNoMoreData();
	}

	public void refreshAppInfos() {
		appInfosLoader.refresh(loadNewCallback);
	}
}
