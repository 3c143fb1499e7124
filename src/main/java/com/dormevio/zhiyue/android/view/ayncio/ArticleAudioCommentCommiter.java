/*
 * Stops an audio recording and, only if stopping succeeds, uploads the recorded file as an article
 * comment. It then reports the returned comment to an optional callback on the main thread. A null
 * result covers three cases: the recorder did not stop, the upload threw an HTTP error, or the
 * reply could not be parsed. The two upload failures are also logged.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

import org.apache.http.HttpException;

public class ArticleAudioCommentCommiter extends
		AsyncTask<Void, Void, ArticleComment> {

	private static final String LOG = "ArticleAudioCommentCommiter";

	final String audioFile;
	final ZhiyueModel zhiyueModel;
	final AudioRecorder audioRecorder;
	final String duration;
	final String commentType;
	final String commentId;
	final String articleId;
	final String text;
	Callback callback;

	public ArticleAudioCommentCommiter setCallBack(Callback cb) {
		callback = cb;
		return this;
	}

	public ArticleAudioCommentCommiter(AudioRecorder audioRecorder,
			ZhiyueModel zhiyueModel, String audioFile, String articleId,
			String duration, String commentType, String commentId, String text) {
		this.audioRecorder = audioRecorder;
		this.zhiyueModel = zhiyueModel;
		this.audioFile = audioFile;
		this.articleId = articleId;
		this.duration = duration;
		this.commentType = commentType;
		this.commentId = commentId;
		this.text = text;
	}

	@Override
	protected ArticleComment doInBackground(Void... params) {
		// The recorder is stopped here on the background thread, before the upload reads
		// audioFile. If stopping returns false, the task ends without uploading anything.
		boolean stop = audioRecorder.stopRecording();
		if (!stop) {
			return null;
		} else {
			try {
				// uploadAudio takes commentType and duration before articleId, which is a
				// different order from the constructor's parameters.
				return zhiyueModel.uploadAudio(audioFile, commentType, duration,
						articleId, commentId, text);
			} catch (HttpException e) {
				Log.e(LOG, "上传audio出错", e);
			} catch (DataParserException e) {
				Log.e(LOG, "上传audio出错", e);
			}
			return null;
		}
	}

	@Override
	protected void onPostExecute(ArticleComment result) {
		super.onPostExecute(result);
		if (callback != null) {
			callback.handle(result);
		}
	}

	public static interface Callback {
		public void handle(ArticleComment commentMessage);
	}

}
