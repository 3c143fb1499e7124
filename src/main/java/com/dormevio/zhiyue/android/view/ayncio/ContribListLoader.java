/*
 * Loads contribution lists in pages through the model's contrib managers. loadNew and loadMore
 * build a NewLoader or MoreLoader with a sort order chosen from the type and a fixed page size.
 * execute() cancels the previous loader before starting the new one, so a single instance keeps
 * only one live request. The callback gets onBeginLoadContrib first, then handle with the
 * request's ExcuteType and a Result.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.api.provider.ContribProvider.ContribType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribList;

public class ContribListLoader {

	/**
	 * Sort codes are sent as strings: NOTICE lists use POST_ORDER, every other type UPDATE_ORDER.
	 */
	private static final String POST_ORDER = "0";

	private static final String UPDATE_ORDER = "1";

	/**
	 * Page size sent with every request, as a string.
	 */
	private static final String loadSize = "20";

	final ZhiyueModel zhiyueModel;

	public ContribListLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	/**
	 * Paging always goes to the remote source, whatever ExcuteType the caller used for the first
	 * page.
	 */
	public void loadMore(String cid, ContribType type, Callback callback) {
		execute(new MoreLoader(cid, ExcuteType.REMOTE_ONLY, type, getSortType(type), getLoadSize()).setCallback(callback));
	}

	public void loadNew(String cid, ExcuteType means, ContribType type, Callback callback) {
		execute(new NewLoader(cid, means, type, getSortType(type), getLoadSize()).setCallback(callback));
	}

	LoaderBase loader;

	/**
	 * Cancelling the old loader stops its callback, so a late reply cannot overwrite a newer one.
	 */
	private void execute(LoaderBase loader) {
		if (this.loader != null && !this.loader.isCancelled()) {
			this.loader.cancel(true);
		}
		this.loader = loader;
		this.loader.execute();
	}

	private abstract class LoaderBase extends AsyncTask<Void, Void, Result> {

		final String cid;
		final ExcuteType means;
		final ContribType type;
		protected final String sort;
		protected final String size;
		protected Callback callback;

		public LoaderBase(String cid, ExcuteType means, ContribType type, String sort, String size) {
			this.cid = cid;
			this.means = means;
			this.type = type;
			this.sort = sort;
			this.size = size;
			this.callback = null;
		}

		public LoaderBase setCallback(Callback callback) {
			this.callback = callback;
			return this;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			if (callback != null)
				callback.onBeginLoadContrib();
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// A loader cancelled before it runs returns an empty result with no exception.
				if (!isCancelled()) {
					load(result);
				}
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		protected abstract void load(Result result) throws Exception;

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			if (!isCancelled() && callback != null)
				callback.handle(means, result);
		}

	}

	/**
	 * Fills contribList with the first page, fetched the way means specifies.
	 */
	private class NewLoader extends LoaderBase {

		public NewLoader(String cid, ExcuteType means, ContribType type, String sort, String size) {
			super(cid, means, type, sort, size);
		}

		@Override
		protected void load(Result result) throws Exception {
			result.contribList = zhiyueModel.getContribManagers().queryNewContribList(cid, means, type, size, sort);
		}

	}

	/**
	 * Fills only count, the value returned by queryMoreContribList; contribList stays null.
	 */
	private class MoreLoader extends LoaderBase {

		public MoreLoader(String cid, ExcuteType means, ContribType type, String sort, String size) {
			super(cid, means, type, sort, size);
		}

		@Override
		protected void load(Result result) throws Exception {
			result.count = zhiyueModel.getContribManagers().queryMoreContribList(cid, type, size, sort);
		}
	}

	/**
	 * For example, NOTICE gives "0" and any other type gives "1".
	 */
	public static String getSortType(ContribType type) {
		return type == ContribType.NOTICE ? POST_ORDER : UPDATE_ORDER;
	}

	public static String getLoadSize() {
		return loadSize;
	}

	/**
	 * Fields a loader does not set keep their defaults, null or 0.
	 */
	public static class Result {
		public Exception e;
		public ContribList contribList;
		public int count;
	}

	public interface Callback {
		void handle(ExcuteType means, Result result);

		void onBeginLoadContrib();
	}
}
