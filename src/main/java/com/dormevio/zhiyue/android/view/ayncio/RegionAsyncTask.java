/*
 * Runs portal-region operations in the background by wrapping calls on the model's
 * PortalRegionListManager in AsyncTask subclasses and handing results to callback interfaces. The
 * list and search tasks catch any exception into a small result holder. In onPostExecute they then
 * report the error, the regions, a count and a more-pages flag derived from getLongNext(). Loading
 * new regions can first clear the manager, while loading more reads back the manager's whole item
 * list afterwards, so both list tasks depend on that shared manager's state. The region-selection
 * and startup tasks swallow exceptions and pass a null region instead.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.PortalRegionListManager;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.region.PortalRegions;
import com.dormevio.zhiyue.android.model.meta.region.PortalStartup;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;

public class RegionAsyncTask {

	final ZhiyueModel zhiyueModel;
	final ZhiyueApplication application;

	public RegionAsyncTask(ZhiyueModel zhiyueModel,
			ZhiyueApplication application) {
		this.zhiyueModel = zhiyueModel;
		this.application = application;
	}

	/**
	 * Page size for every list and search request; the manager calls receive its string form,
	 * "30".
	 */
	final static int REGION_ITEM_SIZE_INT = 30;
	final static String REGION_ITEM_SIZE = String
			.valueOf(REGION_ITEM_SIZE_INT);

	public void loadNewPortalRegions(String appId, String lbs,
			final PortalRegionListCallback callback, boolean remote) {
		// Passes no previous list and isNew true; with remote true the task clears the manager's
		// list before loading the first page.
		new PortalRegionListTask(appId, lbs, null, true, remote)
				.setCallback(callback).execute();
	}

	/**
	 * 获得更多门户
	 * 
	 * @param appId
	 * @param lbs
	 * @param old
	 * @param callback
	 */
	public void loadMorePortalRegions(String appId, String lbs,
			PortalRegions old,
			final PortalRegionListCallback callback) {
		// isNew false sends the task down the loadMore path with old as the current list; the
		// remote flag has no effect on that path.
		new PortalRegionListTask(appId, lbs, old, false, false).setCallback(
				callback).execute();
	}

	/**
	 * Carries data from doInBackground to onPostExecute: either result and count are set, or e
	 * holds the failure while result stays null and count stays 0.
	 */
	class PortalRegionSearchResult {
		PortalRegions result;
		Exception e;
		int count;
	}

	class PortalRegionListResult {
		PortalRegions result;
		Exception e;
		int count;
	}

	private class PortalRegionSearchTask extends
			AsyncTask<Void, Void, PortalRegionSearchResult> {

		String keyWord;
		String appId;
		String lbs;
		String deviceId;
		PortalRegionSearchCallback callback;

		private PortalRegionSearchTask(String keyWord, String appId,
				String deviceId, String lbs) {

			this.keyWord = keyWord;
			this.appId = appId;
			this.deviceId = deviceId;
			this.lbs = lbs;
		}

		public PortalRegionSearchTask setCallback(
				PortalRegionSearchCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected PortalRegionSearchResult doInBackground(Void... voids) {
			PortalRegionSearchResult result = new PortalRegionSearchResult();

			try {
				result.result = zhiyueModel.getPortalRegionListManager()
						.search(keyWord, appId, application.getDeviceId_2(), lbs,
								REGION_ITEM_SIZE);
				// count is the number of regions in the returned page, or 0 when the manager
				// returns null.
				result.count = result.result == null ? 0 : result.result.size();
			} catch (Exception e) {
				result.e = e;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		@Override
		protected void onPostExecute(PortalRegionSearchResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				boolean mayHaveMore = false;
				if (result.result != null) {
					// A positive next marker means another page can be requested; for example 0
					// gives false. A null result, as after an exception, also reports no more
					// pages.
					mayHaveMore = result.result.getLongNext() > 0;
				} else {
					mayHaveMore = false;
				}
				callback.handle(result.e, result.result, result.count,
						mayHaveMore);
			}
		}
	}

	private class PortalRegionListTask extends
			AsyncTask<Void, Void, PortalRegionListResult> {

		boolean isNew;
		String appId;
		String lbs;
		PortalRegions old;
		boolean remote;
		PortalRegionListCallback callback;

		private PortalRegionListTask(String appId, String lbs,
				PortalRegions old, boolean isNew, boolean remote) {
			this.appId = appId;
			this.old = old;
			this.isNew = isNew;
			this.remote = remote;
			this.lbs = lbs;
		}

		public PortalRegionListTask setCallback(
				PortalRegionListCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected PortalRegionListResult doInBackground(Void... voids) {
			PortalRegionListResult result = new PortalRegionListResult();

			try {
				if (isNew) {
					// A remote refresh empties the manager's list first, so loadNew starts from an
					// empty state.
					if (remote) {
						zhiyueModel.getPortalRegionListManager().clear();
					}
					result.result = zhiyueModel.getPortalRegionListManager()
							.loadNew(appId, application.getDeviceId_2(), lbs,
									REGION_ITEM_SIZE);
					result.count = result.result == null ? 0 : result.result
							.size();
				} else {
					// count takes whatever loadMore returns, while result is read back from the
					// manager's full item list. The two therefore need not describe the same
					// range.
					result.count = zhiyueModel.getPortalRegionListManager()
							.loadMore(appId, application.getDeviceId_2(), "", old,
									REGION_ITEM_SIZE);
					result.result = zhiyueModel.getPortalRegionListManager()
							.getItems();
				}
			} catch (Exception e) {
				result.e = e;
			}

			return result;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		@Override
		protected void onPostExecute(PortalRegionListResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				boolean mayHaveMore = false;
				if (result.result != null) {
					mayHaveMore = result.result.getLongNext() > 0;
				} else {
					mayHaveMore = false;
				}
				callback.handle(result.e, result.result, result.count,
						mayHaveMore);
			}
		}
	}

	/**
	 * onBegin is called from onPreExecute, and handle is called from onPostExecute with the
	 * exception, regions, count and more-pages flag.
	 */
	public static interface PortalRegionListCallback {
		public void handle(Exception e, PortalRegions result, int count,
				boolean mayHaveMore);

		public void onBegin();
	}

	public static interface PortalRegionSearchCallback {
		public void handle(Exception e, PortalRegions result, int count,
				boolean mayHaveMore);

		public void onBegin();
	}

	public void searchPortalRegions(String keyWord, String appId,
			String deviceId, String lbs,
			PortalRegionSearchCallback callback) {
		new PortalRegionSearchTask(keyWord, appId, deviceId, lbs)
				.setCallback(callback).execute();
	}

	/**
	 * Receives the region, or null when none was found or the call failed.
	 */
	public static interface PortalRegionCallback {
		public void handle(PortalRegion result);
	}

	/**
	 * 通知系统当前region改变
	 * 
	 * @param regionId
	 * @param callback
	 */
	public void portalSetRegion(final String regionId,
			final PortalRegionCallback callback) {
		new AsyncTask<Void, Void, PortalRegion>() {

			@Override
			protected PortalRegion doInBackground(Void... params) {

				PortalRegionListManager manager = zhiyueModel
						.getPortalRegionListManager();

				PortalRegion result = null;
				try {
					// Any exception is swallowed, so the callback gets null both on failure and
					// when the manager returns no region.
					result = manager.portalSetRegion(regionId);
				} catch (Exception e) {

				}
				return result;
			}

			@Override
			protected void onPostExecute(PortalRegion result) {
				super.onPostExecute(result);

				if (callback != null) {
					callback.handle(result);
				}

			}
		}.execute();
	}

	/**
	 * 后台调用门户启动接口，结果不做处理
	 */
	public void portalStartup() {
		new AsyncTask<Void, Void, PortalStartup>() {

			@Override
			protected PortalStartup doInBackground(Void... params) {

				PortalStartup result = null;
				try {
					// Exceptions are dropped, and the task defines no onPostExecute, so the
					// returned startup is discarded.
					result = zhiyueModel.getPortalRegionListManager()
							.portalStartup(null);
				} catch (Exception e) {

				}
				return result;
			}

		}.execute();
	}

	/**
	 * 优先取本地已选的region，没有时取门户启动接口返回的region
	 */
	public void getPortalRegion(final PortalRegionCallback callback) {
		new AsyncTask<Void, Void, PortalRegion>() {

			@Override
			protected PortalRegion doInBackground(Void... params) {

				PortalRegionListManager manager = zhiyueModel
						.getPortalRegionListManager();
				// A locally stored region is returned as is, and portalStartup() is still started
				// as a separate task so the startup call happens in both branches.
				PortalRegion result = manager.getSelectedRegionLocal();
				if (result != null) {
					portalStartup();
				} else {
					result = null;
					try {
						PortalStartup startup = zhiyueModel
								.getPortalRegionListManager().portalStartup(
										null);
						// Falls back to the region in the startup response. A null startup, a null
						// region or an exception all leave result null.
						if (startup != null && startup.getRegion() != null) {
							result = startup.getRegion();
						} else {
							result = null;
						}
					} catch (Exception e) {

					}

				}
				return result;
			}

			@Override
			protected void onPostExecute(PortalRegion result) {
				super.onPostExecute(result);

				if (callback != null) {
					callback.handle(result);
				}

			}
		}.execute();
	}

}
