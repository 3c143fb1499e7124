/*
 * Serves the service-point screens: categories through SpCatsTask, item lists through SpItemsTask
 * subclasses, and liked status and like/unlike through MapTask and ActionTask. Every manager is
 * looked up through zhiyueModel.getSpManagers() each time it is needed, with one items manager per
 * category id. Each task calls onBegin in onPreExecute, runs its query in doInBackground, and
 * delivers the result or the caught exception to the callback in onPostExecute. Item tasks also
 * report how many items the query produced and whether the list has no further page.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteTrace;
import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.SpItemsManager;
import com.dormevio.zhiyue.android.model.manager.SpLikedManager;
import com.dormevio.zhiyue.android.model.meta.sp.SpCatList;
import com.dormevio.zhiyue.android.model.meta.sp.SpItem;
import com.dormevio.zhiyue.android.model.meta.sp.SpItemList;
import com.dormevio.zhiyue.android.utils.bitmap.AsyncTask;
import com.dormevio.zhiyue.android.view.ayncio.ActionTask.ActionCallback;
import com.dormevio.zhiyue.android.view.ayncio.MapTask.MapCallback;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * 服务类目、类目下的服务点、我收藏的服务点，以及收藏和收藏状态
 */
public class SpTask {

	final ZhiyueModel zhiyueModel;

	public SpTask(ZhiyueModel zhiyueModel) {
		super();
		this.zhiyueModel = zhiyueModel;
	}

	public static interface SpCatsCallback {
		public void onBegin();

		public void handle(Exception e, SpCatList catList);
	}

	public static interface SpItemsCallback {
		public void onBegin();

		public void handle(Exception e, ExcuteTrace trace, SpItemList result, int count, boolean noMore);
	}

	/**
	 * 类目，先读本地
	 */
	public void querySpCats(SpCatsCallback callback) {
		new SpCatsTask(ExcuteType.LOCAL_FIRST).setCallback(callback).execute();
	}

	/**
	 * 从网络更新类目；force 时网络失败就报错，否则退回本地
	 */
	public void updateSpCats(boolean force, SpCatsCallback callback) {
		new SpCatsTask(force ? ExcuteType.REMOTE : ExcuteType.REMOTE_FIRST).setCallback(callback).execute();
	}

	public void getNew(final String catId, final boolean remote, final ExcuteTrace trace, SpItemsCallback callback) {
		new SpItemsTask(trace) {

			@Override
			protected SpItemList query() throws Exception {
				// The trace goes to the manager and is also kept in the task, so the callback
				// receives the same ExcuteTrace object that the caller passed in.
				SpItemList result = itemsManager(catId).getNew(remote, trace);
				// count is the size of the returned list, or 0 when the list or its items are
				// null.
				count = result == null || result.getItems() == null ? 0 : result.getItems().size();
				return result;
			}
		}.setCallback(callback).execute();
	}

	public void getMore(final String catId, SpItemsCallback callback) {
		// getMore has no trace parameter, so the callback is handed a fresh ExcuteTrace.
		new SpItemsTask(new ExcuteTrace()) {

			@Override
			protected SpItemList query() throws Exception {
				// Here count is whatever the manager's getMore returns, while the returned list is
				// the manager's getItems(). The count and the list size can therefore differ.
				count = itemsManager(catId).getMore();
				return itemsManager(catId).getItems();
			}
		}.setCallback(callback).execute();
	}

	public void getLikedNew(final boolean remote, SpItemsCallback callback) {
		new SpItemsTask(new ExcuteTrace()) {

			@Override
			protected SpItemList query() throws Exception {
				SpItemList result = likedManager().getNew(remote);
				count = result == null || result.getItems() == null ? 0 : result.getItems().size();
				return result;
			}
		}.setCallback(callback).execute();
	}

	public void getLikedMore(SpItemsCallback callback) {
		new SpItemsTask(new ExcuteTrace()) {

			@Override
			protected SpItemList query() throws Exception {
				count = likedManager().getMore();
				return likedManager().getItems();
			}
		}.setCallback(callback).execute();
	}

	/**
	 * 是否收藏了服务点：{id: "1"|"0"}
	 */
	public void getStatus(final String catId, final String spId, MapCallback callback) {
		new MapTask() {

			@Override
			protected Map<String, String> query() throws Exception {
				// The manager takes a list of ids, so this single item is wrapped in a one-element
				// list; the map comes back keyed by id.
				List<String> ids = new ArrayList<String>(1);
				ids.add(spId);
				return likedManager().getStatus(catId, ids);
			}
		}.setCallback(callback).execute();
	}

	public void like(final String catId, final SpItem spItem, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return likedManager().like(spItem.getId());
			}
		}.setCallback(callback).execute();
	}

	public void unlike(final String catId, final SpItem spItem, ActionCallback callback) {
		new ActionTask() {

			@Override
			protected ActionMessage query() throws Exception {
				return likedManager().unlike(spItem.getId());
			}
		}.setCallback(callback).execute();
	}

	/**
	 * Each call looks the manager up again by category id.
	 */
	SpItemsManager itemsManager(String catId) {
		return zhiyueModel.getSpManagers().getSpItemsManagers().grab(catId);
	}

	SpLikedManager likedManager() {
		return zhiyueModel.getSpManagers().getSpLikedManager();
	}

	private class SpCatsTask extends AsyncTask<Void, Void, SpCatsResult> {

		final ExcuteType excuteType;
		SpCatsCallback callback;

		SpCatsTask(ExcuteType excuteType) {
			this.excuteType = excuteType;
		}

		public SpCatsTask setCallback(SpCatsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		@Override
		protected SpCatsResult doInBackground(Void... params) {
			SpCatsResult result = new SpCatsResult();
			try {
				// excuteType is LOCAL_FIRST, REMOTE or REMOTE_FIRST, as chosen by querySpCats or
				// updateSpCats.
				result.result = zhiyueModel.getSpManagers().getSpCatsManager().querySpCatList(excuteType);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(SpCatsResult result) {
			super.onPostExecute(result);
			if (callback != null)
				callback.handle(result.e, result.result);
		}
	}

	/**
	 * Pairs the category list with any exception, so that one object passes from doInBackground to
	 * onPostExecute.
	 */
	class SpCatsResult {
		Exception e;
		SpCatList result;
	}

	private abstract class SpItemsTask extends AsyncTask<Void, Void, SpItemsResult> {

		final ExcuteTrace trace;
		SpItemsCallback callback;
		/**
		 * Set by a subclass's query() on the background thread and copied into the result right
		 * after it returns; stays 0 if query() throws.
		 */
		int count = 0;

		SpItemsTask(ExcuteTrace trace) {
			this.trace = trace;
		}

		public SpItemsTask setCallback(SpItemsCallback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBegin();
		}

		@Override
		protected SpItemsResult doInBackground(Void... params) {
			SpItemsResult result = new SpItemsResult();
			try {
				result.result = query();
				result.count = count;
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(SpItemsResult result) {
			super.onPostExecute(result);
			if (callback != null) {
				// noMore is true when no list came back, which includes every failure, or when
				// getLongNext() is 0 or below. For example, getLongNext() of 0 gives noMore true,
				// and 35 gives false.
				boolean noMore = result.result == null || result.result.getLongNext() <= 0;
				callback.handle(result.e, trace, result.result, result.count, noMore);
			}
		}

		protected abstract SpItemList query() throws Exception;
	}

	/**
	 * Stays 0 unless query() succeeds and the task's count is copied in.
	 */
	class SpItemsResult {
		Exception e;
		SpItemList result;
		int count = 0;
	}
}
