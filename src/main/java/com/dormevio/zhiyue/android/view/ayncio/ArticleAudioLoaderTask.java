/*
 * Fetches an article's audio file from the model by id on a background thread. It wraps the
 * outcome in a Result that pairs the file with an error string. On success the error is the empty
 * string. On an HTTP failure or a null file, the error is FETCH_FAILED and the file is null, so
 * callers can test either field.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;

import org.apache.http.HttpException;

public class ArticleAudioLoaderTask extends
		AsyncTask<Void, Void, ArticleAudioLoaderTask.Result> {
	private static final String LOG = "audioLoader";

	/**
	 * Also returned as the error text of every failed Result.
	 */
	public static final String FETCH_FAILED = "获取音频失败";

	final String id;

	Callback callback;
	final ZhiyueModel zhiyueModel;

	public ArticleAudioLoaderTask setCallBack(Callback cb) {
		this.callback = cb;
		return this;
	}

	public ArticleAudioLoaderTask(ZhiyueModel zhiyueModel, String id) {
		this.id = id;
		this.zhiyueModel = zhiyueModel;
	}

	@Override
	protected Result doInBackground(Void... params) {
		File file = null;
		try {
			file = zhiyueModel.getAudio(id);
		} catch (HttpException e) {
			Log.e(LOG, FETCH_FAILED, e);
			return new Result(file, FETCH_FAILED);
		}
		// getAudio can return null without throwing; that case is logged at info level instead of
		// as an error.
		if (file == null) {
			Log.i(LOG, FETCH_FAILED);
			return new Result(file, FETCH_FAILED);
		} else {
			return new Result(file, "");
		}
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (this.callback != null) {
			callback.handle(result);
		}
	}

	public static interface Callback {
		public void handle(ArticleAudioLoaderTask.Result result);
	}

	public class Result {
		File file;
		String error;

		public File getFile() {
			return file;
		}

		public String getError() {
			return error;
		}

		public void setError(String error) {
			this.error = error;
		}

		public Result(File file, String error) {
			this.file = file;
			this.error = error;
		}
	}

}
