/*
 * Plays one file with a MediaPlayer prepared synchronously, registering in the play map once
 * started and unregistering in release. Completion and errors both release the player before
 * notifying the callback. The paused flag separates a paused player from a stopped one, so
 * isPlaying is false while paused.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaPlayer;

import com.dormevio.zhiyue.android.view.ayncio.ArticleAudioPlayerTask;

import java.io.File;
import java.io.IOException;

/**
 * 播放一个语音文件，播放期间登记在 AudioPlayMap 里
 */
public class AudioPlayer {

	final File file;
	final ArticleAudioPlayerTask.Callback callback;
	final AudioPlayMap playMap;
	MediaPlayer player;
	boolean paused;

	public AudioPlayer(File file, ArticleAudioPlayerTask.Callback callback, AudioPlayMap playMap) {
		this.file = file;
		this.callback = callback;
		this.playMap = playMap;
	}

	public void startPlaying() throws IOException {
		player = new MediaPlayer();
		player.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			@Override
			public void onCompletion(MediaPlayer mp) {
				release();
				if (callback != null)
					callback.onCompleted();
			}
		});
		player.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) {
				release();
				if (callback != null)
					callback.onError("播放出错");
				// Returning true marks the error as handled, so MediaPlayer does not also call the
				// completion listener.
				return true;
			}
		});
		// If the path is bad or prepare fails, the half-built player is released before the
		// exception reaches the caller, and nothing is registered.
		try {
			player.setDataSource(file.getAbsolutePath());
			player.prepare();
		} catch (IOException e) {
			release();
			throw e;
		}
		player.start();
		paused = false;
		if (playMap != null)
			playMap.put(file.getAbsolutePath(), this);
	}

	public synchronized boolean isPlaying() {
		return player != null && !paused && player.isPlaying();
	}

	public synchronized boolean isPaused() {
		return player != null && paused;
	}

	public synchronized void pause() {
		if (player != null && player.isPlaying()) {
			player.pause();
			paused = true;
		}
	}

	public synchronized void resume() {
		if (player != null && paused) {
			player.start();
			paused = false;
		}
	}

	synchronized void release() {
		if (player != null) {
			try {
				// stop() throws IllegalStateException in states where stopping is not allowed;
				// ignoring it lets release still free the player and unregister it.
				player.stop();
			} catch (IllegalStateException e) {
			}
			player.release();
			player = null;
		}
		paused = false;
		if (playMap != null)
			playMap.remove(file.getAbsolutePath(), this);
	}
}
