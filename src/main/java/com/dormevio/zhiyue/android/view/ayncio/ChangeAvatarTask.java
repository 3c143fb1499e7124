/*
 * Uploads a bitmap as the user's new avatar off the main thread. The bitmap is first written to a
 * timestamped file in the given directory. That file is uploaded, and the message returned by a
 * successful upload is passed to the avatar update call. The callback gets the bitmap on success,
 * the server message on a rejection, or the exception.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.graphics.Bitmap;
import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.api.model.meta.ResultMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.utils.FileUtils;

import java.io.File;

public class ChangeAvatarTask extends AsyncTask<Void, Void, ChangeAvatarTask.Result> {

	private ZhiyueModel zhiyueModel;

	private Bitmap bitmap;

	private File dir;

	public ChangeAvatarTask(ZhiyueModel zhiyueModel, Bitmap bitmap, File dir) {
		this.zhiyueModel = zhiyueModel;
		this.bitmap = bitmap;
		this.dir = dir;
	}

	ChangeAvatarCallback callback;

	public ChangeAvatarTask setCallback(ChangeAvatarCallback callback) {
		this.callback = callback;
		return this;
	}

	@Override
	protected Result doInBackground(Void... params) {
		Result r = new Result();
		try {
			// The millisecond timestamp gives each attempt its own file, for example
			// crop-1700000000000 inside dir.
			String cropFilePath = this.dir.getAbsolutePath() + File.separator + "crop-" + System.currentTimeMillis();
			File cropFile = new File(cropFilePath);
			FileUtils.writeBitmapToFile(bitmap, cropFile);
			ActionMessage uploadImage = zhiyueModel.uploadImage(cropFilePath, 0);
			// A non-zero upload code stops here with the server's message; on code 0 the message
			// is passed on as the avatar value.
			if (uploadImage.getCode() != 0) {
				r.message = uploadImage.getMessage();
			} else {
				ResultMessage ru = zhiyueModel.updateUserAvatar(uploadImage.getMessage());
				// Only result 0 counts as success; then the original bitmap is returned so the
				// caller can show it.
				if (ru.getResult() == 0) {
					r.bitmap = this.bitmap;
				} else {
					r.message = ru.getMessage();
				}
			}
		} catch (Exception e) {
			r.e = e;
		}
		return r;
	}

	@Override
	protected void onPostExecute(Result result) {
		super.onPostExecute(result);
		if (callback != null && !isCancelled()) {
			callback.handle(result.bitmap, result.message, result.e);
		}
	};

	public interface ChangeAvatarCallback {
		public void handle(Bitmap bitmap, String message, Exception e);
	}

	/**
	 * At most one of bitmap, message and e is set; all null means neither branch set a value.
	 */
	public class Result {
		Bitmap bitmap;
		String message;
		Exception e;
	}

}
