/*
 * Loads a user's message list in pages of "20" and keeps only the most recent request running.
 * loadNew and loadMore each wrap a loader that cancels the previous one before it starts.
 * LoaderBase fires onBeginLoad, runs load on the worker thread while catching errors into Result,
 * and skips handle when the task was cancelled. NewLoader asks the per-uid message manager for
 * fresh messages, and MoreLoader pages further and then reads back the accumulated list.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.provider.ContentProviderTemplateMethod.ExcuteType;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.message.Messages;

public class UserMessageLoader {

	public interface Callback {

		void onBeginLoad();

		void handle(ExcuteType type, Result result);
	}

	public static class Result {

		public int count;
		public Exception e;

		public Messages UserMessages;
	}

	/**
	 * Holds the request parameters and the callback. Subclasses fill Result in load, and the type
	 * is passed back to handle so the caller can tell which source answered.
	 */
	private abstract class LoaderBase extends AsyncTask<Void, Void, Result> {

		protected final ExcuteType type;
		protected final String source;
		protected final String size;
		final String uid;
		protected Callback callback;
		public LoaderBase(String uid, ExcuteType type, String source, String size) {
			this.uid = uid;
			this.type = type;
			this.source = source;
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
			if(callback != null)
				callback.onBeginLoad();
		}

		@Override
		protected Result doInBackground(Void... params) {
			Result result = new Result();
			try {
				// A task cancelled before it starts skips the query and returns an empty Result.
				// That Result is never delivered, because onPostExecute also checks isCancelled.
				if (!isCancelled())
					load(result);
			} catch (Exception e) {
				result.e = e;
			}
			return result;
		}

		@Override
		protected void onPostExecute(Result result) {
			super.onPostExecute(result);
			// A superseded loader is cancelled in execute, so its late result never reaches the
			// callback.
			if (!isCancelled() && callback != null)
				callback.handle(type, result);
		}

		protected abstract void load(Result result) throws Exception;
	}

	LoaderBase loader;

	final ZhiyueModel zhiyueModel;

	private static final String loadSize = "20";

	public UserMessageLoader(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public void loadMore(String uid, String type,
			Callback callback) {
		// loadMore always fetches remotely. Its String type argument is passed on as the source
		// that selects the message list.
		execute(new MoreLoader(uid, ExcuteType.REMOTE_ONLY, type,
				getLoadSize()).setCallback(callback));
	}

	public void loadNew(String uid, ExcuteType type,
			String source, Callback callback) {
		execute(new NewLoader(uid, type, source, getLoadSize())
				.setCallback(callback));
	}

	public AsyncTask.Status getStatus() {
		// With no loader yet started, this reports FINISHED, so callers see the loader as idle.
		return loader == null ? AsyncTask.Status.FINISHED : loader.getStatus();
	}

	public boolean cancel(Boolean mayInterruptIfRunning) {
		// With no loader there is nothing to cancel, and this reports success.
		return loader == null ? true : loader.cancel(mayInterruptIfRunning);
	}

	// 取消尚在运行的加载任务后再启动新的
	private void execute(LoaderBase curLoader) {
		// Only one loader is kept. A new request interrupts the running one, so overlapping
		// refreshes and pages cannot deliver out of order.
		if (loader != null && !loader.isCancelled())
			loader.cancel(true);

		loader = curLoader;
		loader.execute();
	}

	private class NewLoader extends LoaderBase {

		public NewLoader(String uid, ExcuteType type, String source,
				String size) {
			super(uid, type, source, size);
		}

		@Override
		protected void load(Result result) throws Exception {
			result.UserMessages = zhiyueModel.getMessageManagers()
					.grabManager(uid).queryNewUserMessages(type, source, size);
			// The count is the size of the returned list. A null Messages would throw here and end
			// up in result.e.
			result.count = result.UserMessages.getItems().size();
		}
	}

	private class MoreLoader extends LoaderBase {

		public MoreLoader(String uid, ExcuteType type, String source, String size) {
			super(uid, type, source, size);
		}

		@Override
		protected void load(Result result) throws Exception {
			// count comes from the paging call. The list delivered afterwards is the manager's
			// full list for this source, not just the new page.
			result.count = zhiyueModel.getMessageManagers().grabManager(uid)
					.queryMoreUserMessage(source, size);
			result.UserMessages = zhiyueModel.getMessageManagers()
					.grabManager(uid).getUserMessages(source);
		}
	}

	public static String getLoadSize() {
		return loadSize;
	}
}
