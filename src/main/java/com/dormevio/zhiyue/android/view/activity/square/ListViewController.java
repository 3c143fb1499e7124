/*
 * Drives the paged app list. A PortalAppInfoLoader fetches data in the background, and two
 * callbacks put the results into the adapter and set the footer. The first load reads local data
 * first, pull-to-refresh reloads from remote, and the footer's load-more hook fetches the next
 * page. A single loading flag, set in beforeLoad and cleared in handle, keeps refresh and
 * load-more from starting while another load is running. Star clicks are forwarded to the listener
 * supplied by the caller.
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
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.factory.SquareSplashActivityFactory;
import com.dormevio.zhiyue.android.view.commen.LoadMoreListView;
import com.handmark.pulltorefresh.library.PullToRefreshBase;

public class ListViewController {

	final Activity context;
	final ZhiyueScopedImageFetcher imageFetcher;

	final PortalAppsManager portalAppsManager;
	final PortalAppInfoLoader appInfosLoader;
	final AppListAdapter appListAdapater;
	final LoadMoreListView appListView;

	final SquareItemStarClickListener.OnStarClickListener onStarClickListener;

	public ListViewController(Activity context,
			PortalAppsManager portalAppsManager,
			PortalAppInfoLoader appInfosLoader,
			SquareItemStarClickListener.OnStarClickListener onStarClickListener) {
		this.onStarClickListener = onStarClickListener;
		ZhiyueApplication app = (ZhiyueApplication) context.getApplication();
		this.context = context;
		this.imageFetcher = app.createScopedImageFetcher();

		this.portalAppsManager = portalAppsManager;
		this.appInfosLoader = appInfosLoader;

		// Starts with no items; the first load's callback fills the adapter.
		appListAdapater = new AppListAdapter(context, context.getLayoutInflater(),
				imageFetcher, null, portalAppsManager);
		appListView = (LoadMoreListView) context.findViewById(R.id.applist);

		init();
	}

	private void init() {
		appListView.setAdapter(appListAdapater);
		appListAdapater.setItemOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				AppListAdapter.ViewHolder holder = (AppListAdapter.ViewHolder) view.getTag();
				AppInfo ai = holder.getAppInfo();
				SquareSplashActivityFactory.start(context, ai.getId());
			}
		});

		appListAdapater.setStarOnClickListener(new SquareItemStarClickListener(
				onStarClickListener, context, portalAppsManager));

		appListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// While a load is running, a pull only ends the refresh indicator and does not
				// start a second load.
				if (!isLoading()) {
					appInfosLoader.refresh(loadNewCallback);
				} else {
					appListView.onRefreshComplete();
				}
			}
		});

		// Starts the first load, then shows the no-data footer until that load's callback sets the
		// real footer.
		appInfosLoader.loadLocalFirst(loadNewCallback);
		resetFooter(null);
	}

	/**
	 * Shared by both callbacks, the refresh hook and the load-more hook, all of which run as UI
	 * callbacks.
	 */
	boolean loading = false;

	/**
	 * Handles both the first load and refresh. On success the adapter's items are replaced with
	 * the returned page, and the footer follows that page's hasMore.
	 */
	PortalAppInfoLoader.Callback loadNewCallback = new PortalAppInfoLoader.Callback() {
		@Override
		public void beforeLoad() {
			setLoading(true);
		}

		@Override
		public void handle(PortalAppInfoLoader.Result result) {
			onFinishLoading();
			appListView.onRefreshComplete();

			if (result.e == null && result.apps != null) {
				appListAdapater.reset(result.apps.items());
				resetFooter(result.apps);
			} else {
				// An exception with a message is shown as it is. A null page or an exception
				// without a message gives the generic failure notice.
				if (result.e != null && result.e.getMessage() != null) {
					Notice.noticeException(context, result.e);
				} else {
					Notice.notice(context, "获取数据失败");
				}
			}
		}
	};

	/**
	 * Handles load-more. The result carries only a count, so on success the whole list is read
	 * back from the manager with getPortalApps and shown.
	 */
	PortalAppInfoLoader.Callback locaMoreCallback = new PortalAppInfoLoader.Callback() {
		@Override
		public void beforeLoad() {
			setLoading(true);
		}

		@Override
		public void handle(PortalAppInfoLoader.Result result) {
			onFinishLoading();

			// A count of zero with no exception also takes the failure branch and shows the
			// generic notice, leaving the footer as it was.
			if (result.e == null && result.newCount > 0) {
				AppInfos apps = portalAppsManager.getPortalApps();
				appListAdapater.reset(apps.items());
				resetFooter(apps);
			} else {
				if (result.e != null && result.e.getMessage() != null) {
					Notice.noticeException(context, result.e);
				} else {
					Notice.notice(context, "获取数据失败");
				}
			}
		}
	};

	/**
	 * Null means no data. Otherwise the footer offers load-more while hasMore is true, and shows
	 * the no-more-data state when it is false.
	 */
	private void resetFooter(AppInfos apps) {
		if (apps != null) {
			if (apps.hasMore()) {
				appListView.setMore(new LoadMoreListView.OnLoadMoreListener() {
					@Override
					public boolean onLoadMore() {
						if (!isLoading()) {
							appInfosLoader.loadMore(locaMoreCallback);
							return true;
						}
						// Starts nothing and returns false while another load is running.
						return false;
					}
				});
			} else {
				appListView.setNoMoreData();
			}
		} else {
			appListView.setNoData();
		}
	}

	private void onFinishLoading() {
		setLoading(false);
	}

	private void setLoading(boolean loading) {
		this.loading = loading;
	}

	private boolean isLoading() {
		return loading;
	}

	public void notifyDataSetChanged() {
		appListAdapater.notifyDataSetChanged();
	}
}
