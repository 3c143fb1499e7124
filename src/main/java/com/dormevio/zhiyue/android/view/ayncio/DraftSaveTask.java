/*
 * Calls DraftManager.flush on an AsyncTask background thread, so the caller does not wait for it.
 * There is no result and no callback.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.service.draft.DraftManager;

public class DraftSaveTask extends AsyncTask<Void, Void, Void> {

	private final DraftManager draftManager;

	public DraftSaveTask(DraftManager draftManager) {
		this.draftManager = draftManager;
	}

	@Override
	protected Void doInBackground(Void... params) {
		draftManager.flush();
		return null;
	}

}
