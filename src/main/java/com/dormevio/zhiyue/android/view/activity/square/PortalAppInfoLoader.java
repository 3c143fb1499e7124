/*
 * Runs app-list fetches from a PortalAppsManager on AsyncTasks and reports each through a
 * Callback: beforeLoad before the fetch and handle with a Result after it. New loads return a page
 * of apps, either local-first or remote, while more-loads return only a count. Exceptions from the
 * fetch are caught and put into the Result instead of being thrown.
 */
package com.dormevio.zhiyue.android.view.activity.square;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod;
import com.dormevio.zhiyue.android.model.manager.PortalAppsManager;
import com.dormevio.zhiyue.android.model.meta.app.AppInfos;

public class PortalAppInfoLoader {

	/**
	 * Page size, passed to the manager as a string.
	 */
	private static final String BATCH_SIZE = "20";
	final PortalAppsManager portalAppsManager;

	public PortalAppInfoLoader(PortalAppsManager portalAppsManager) {
		this.portalAppsManager = portalAppsManager;
	}

	public void loadLocalFirst(Callback callback) {
		new LoadNew(callback, true).execute();
	}

	public void refresh(Callback callback) {
		new LoadNew(callback, false).execute();
	}

	public void loadMore(Callback callback) {
		new LoadMore(callback).execute();
	}

	class LoadNew extends Loader {
		final boolean localFirst;

		public LoadNew(Callback callback, boolean localFirst) {
			super(callback);
			this.localFirst = localFirst;
		}

		@Override
		protected com.dormevio.zhiyue.android.view.activity.square.PortalAppInfoLoader.Result doInBackground(
				Void... params) {

			Result result = new Result();
			try {
				// Refresh always goes remote; only loadLocalFirst allows the manager to answer
				// from local data.
				ContentProviderTemplateMethod.ExcuteType localFirstExcuteType = ContentProviderTemplateMethod.ExcuteType.REMOTE;
				if (localFirst) {
					localFirstExcuteType = ContentProviderTemplateMethod.ExcuteType.LOCAL_FIRST;
				}
				result.apps = portalAppsManager.getNew(localFirstExcuteType,
						BATCH_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
				// The failure is passed back to handle in the Result, and apps stays null.
				result.e = e;
			}
			return result;
		}

	}

	class LoadMore extends Loader {
		public LoadMore(Callback callback) {
			super(callback);
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// Only a count comes back here; ListViewController reads the list itself from the
				// manager.
				result.newCount = portalAppsManager.getMore(BATCH_SIZE);
			} catch (Exception e) {
				e.printStackTrace();
				result.e = e;
			}
			return result;
		}
	}

	/**
	 * Calls the callback hooks on the UI thread, before and after the background fetch.
	 */
	abstract public class Loader extends AsyncTask<Void, Void, Result> {
		final Callback callback;

		public Loader(Callback callback) {
			this.callback = callback;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null) {
				callback.beforeLoad();
			}
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// With a null callback both hooks are skipped, and handle is also skipped for a
			// cancelled task.
			if (callback != null && !isCancelled()) {
				callback.handle(result);
			}
		}
	}

	/**
	 * apps or newCount is filled depending on the task, and e is non-null when the fetch threw.
	 */
	public class Result {
		AppInfos apps;
		int newCount;
		Exception e;
	}

	public interface Callback {
		void beforeLoad();

		void handle(Result result);
	}

}
