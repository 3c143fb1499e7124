/*
 * Same shape as the group loader, but for users. The background step calls
 * DiscoverUserManager.queryMore with the caller's isQueryFirst flag. The callback gets onBeginLoad
 * before the fetch and handle(exception, count) after it, and both run on the UI thread.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.manager.DiscoverUserManager;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverType;

/**
 * 取一批发现的人（附近的人第一批带上位置）
 */
public class DiscoverUserLoader extends AsyncTask<Void, Void, Integer> {

	public static interface Callback {
		public void onBeginLoad();

		public void handle(Exception e, int count);
	}

	final DiscoverUserManager discoverUserManager;
	final DiscoverType discoverType;
	/**
	 * Supplied by the caller instead of being read from the manager's state, and passed unchanged
	 * to queryMore.
	 */
	final boolean isQueryFirst;
	Callback callback;
	Exception e;

	public DiscoverUserLoader(DiscoverUserManager discoverUserManager, DiscoverType discoverType, boolean isQueryFirst) {
		this.discoverUserManager = discoverUserManager;
		this.discoverType = discoverType;
		this.isQueryFirst = isQueryFirst;
	}

	public DiscoverUserLoader setCallback(Callback callback) {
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
			return discoverUserManager.queryMore(isQueryFirst);
		} catch (Exception e) {
			// On failure the count is 0 and the exception goes to the callback.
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
