/*
 * Starts playing a local audio file through an AudioPlayer built on the background thread, then
 * reports through onStarted whether starting worked. onStarted receives null on success. It
 * receives an error text when the file is null or when starting throws.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayer;

import java.io.File;

public class ArticleAudioPlayerTask extends
		AsyncTask<Void, Void, String> {

	final File file;

	Callback callback;

	public ArticleAudioPlayerTask setCallBack(Callback cb) {
		callback = cb;
		return this;
	}

	AudioPlayMap audioPlayerList;
	public ArticleAudioPlayerTask(File file,
			AudioPlayMap audioPlayerList) {
		this.file = file;
		this.audioPlayerList=audioPlayerList;
	}

	@Override
	protected String doInBackground(Void... params) {
		if (file == null) {
			return "无效的音频文件";
		} else {
			// The player gets this.callback as it stands at this moment, so setCallBack must be
			// called before execute() for the player to receive it.
			AudioPlayer audioPlayer = new AudioPlayer(this.file, this.callback,
					audioPlayerList);
			try {
				audioPlayer.startPlaying();
				return null;
			} catch (Exception e) {
				// an unplayable file is removed so it is fetched again next time
				file.delete();
				return "无效的音频文件";
			}

		}

	}
	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		if (this.callback != null) {
			this.callback.onStarted(result);
		}
	}

	public static interface Callback {
		public void onError(String Error);

		public void onStarted(String Error);

		public void onCompleted();
	}
}
