/*
 * Fetches the CSS file from the model on a background thread and hands it to an optional callback.
 * A failed fetch is only printed, so in that case the callback receives null with no error
 * details.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;

import java.io.File;

public class LocalCssGen extends AsyncTask<Void, Void, File> {

	final ZhiyueModel zhiyueModel;

	public LocalCssGen(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	Callback callback = null;

	public LocalCssGen setCallback(Callback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected File doInBackground(Void... params) {
		File voCss = null;
		try {
			voCss = zhiyueModel.getCssFile();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return voCss;
	}

	@Override
	protected void onPostExecute(File voCss) {
		super.onPostExecute(voCss);
		if (callback != null)
			callback.handle(voCss);
	}

	public interface Callback {
		void handle(File voCss);
	}

}
