/*
 * Records microphone audio as AMR into a fixed path, with startRecording and stopRecording paired
 * around one MediaRecorder. The stop flag drives the elapsed-time readout. The recorder stops
 * itself at the maximum duration and reports that through the listener. A failed start releases
 * the recorder and reports an error instead.
 */
package com.dormevio.zhiyue.android.utils.audio;

import android.media.MediaRecorder;

import com.dormevio.zhiyue.android.utils.Log;

import java.io.File;
import java.io.IOException;

/**
 * 录一段语音（AMR），最长 60 秒
 */
public class AudioRecorder {

	private static final String TAG = "AudioRecorder";
	private static final int MAX_DURATION_MS = 60 * 1000;

	public interface Listener {
		void onError(String error_msg);

		void onDurationReached();
	}

	protected final String mFileName;
	MediaRecorder recorder;
	Listener listener;
	long startTime;
	boolean stop = true;

	public AudioRecorder(String fileName) {
		this.mFileName = fileName;
	}

	public void setListener(Listener listener) {
		this.listener = listener;
	}

	public String getCurFileName() {
		return mFileName;
	}

	public synchronized void startRecording() {
		recorder = new MediaRecorder();
		try {
			// Source, output format, encoder and output file are set in this order because
			// MediaRecorder needs the format after the source and the encoder after the format,
			// all before prepare.
			recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			recorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			recorder.setOutputFile(mFileName);
			recorder.setMaxDuration(MAX_DURATION_MS);
			recorder.setOnInfoListener(new MediaRecorder.OnInfoListener() {
				@Override
				public void onInfo(MediaRecorder mr, int what, int extra) {
					if (what == MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED && listener != null)
						listener.onDurationReached();
				}
			});
			recorder.prepare();
			recorder.start();
			startTime = System.currentTimeMillis();
			stop = false;
		} catch (IOException | RuntimeException e) {
			Log.e(TAG, "start recording failed", e);
			recorder.release();
			recorder = null;
			stop = true;
			if (listener != null)
				listener.onError("无法录音");
		}
	}

	/**
	 * @return 录好的文件是否可用
	 */
	public synchronized boolean stopRecording() {
		if (recorder != null) {
			try {
				// stop() throws a RuntimeException when no valid data was recorded, for example
				// when stopped right after start; the recorder is still released and the file
				// check decides the result.
				recorder.stop();
			} catch (RuntimeException e) {
				Log.e(TAG, "stop recording failed", e);
			}
			recorder.release();
			recorder = null;
		}
		stop = true;
		File file = new File(mFileName);
		return file.exists() && file.length() > 0;
	}

	public boolean isStop() {
		return stop;
	}

	/** 已录的秒数 */
	public long getDuration() {
		// Whole seconds, truncated: 2500 ms elapsed gives 2.
		return stop ? 0 : (System.currentTimeMillis() - startTime) / 1000;
	}

	/** 显示用的语音秒数（AudioView.setAudioLength 接收秒数）：不足一秒的也算一秒 */
	public static long formatSecond(long second) {
		return Math.max(1, second);
	}
}
