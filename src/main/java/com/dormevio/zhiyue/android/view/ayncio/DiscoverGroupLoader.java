/*
 * Runs one discover-group fetch through android.os.AsyncTask. onPreExecute tells the callback that
 * loading began, doInBackground asks DiscoverGroupManager for more groups, and onPostExecute hands
 * the callback any exception together with the count. The manager keeps the group list between
 * runs, and the loader only chooses whether this fetch starts from the beginning.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.manager.DiscoverGroupManager;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;

/**
 * 取一批发现的群组，还没取过时从头取
 */
public class DiscoverGroupLoader extends AsyncTask<Void, Void, Integer> {

	public static interface Callback {
		public void onBeginLoad();

		public void handle(Exception e, int count);
	}

	final DiscoverGroupManager discoverGroupManager;
	final DiscoverType discoverType;
	Callback callback;
	Exception e;

	public DiscoverGroupLoader(DiscoverGroupManager discoverGroupManager, DiscoverType discoverType) {
		this.discoverGroupManager = discoverGroupManager;
		this.discoverType = discoverType;
	}

	public DiscoverGroupLoader setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected void onPreExecute() {
		if (callback != null)
			callback.onBeginLoad();
	}

	@Override
	protected Integer doInBackground(Void... params) {
		try {
			// queryMore gets true only while getGroups() is null, that is, before any group list
			// is held.
			return discoverGroupManager.queryMore(discoverGroupManager.getGroups() == null);
		} catch (Exception e) {
			// The exception is kept for onPostExecute, and the count falls back to 0 so that the
			// callback still receives a number.
			this.e = e;
			return 0;
		}
	}

	@Override
	protected void onPostExecute(Integer count) {
		if (callback != null)
			callback.handle(e, count);
	}
}
