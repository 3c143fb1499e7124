/*
 * Drives a press-to-talk button. One touch listener holds the recorder for the current press and
 * the point where the finger went down. Pressing starts a new recording, and moving more than
 * CANCEL_DISTANCE vertically swaps the start tip for the cancel tip. Lifting stops the recording
 * and posts the file unless it was cancelled or too short. The recorder's own listener handles
 * errors and the maximum length, stopping the recording and, at the limit, posting without waiting
 * for the finger. A one-second timer updates the seconds shown on both tips until the recorder
 * stops.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.content.Context;
import android.os.Handler;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.view.ayncio.VenderLoader;

import java.io.File;

/**
 * 按住说话：按下开始录音，上滑取消，松开发出
 */
public class AudioRecorderView {

	/**
	 * Pixels of vertical travel from the press point. The distance is absolute, so sliding down by
	 * the same amount also cancels.
	 */
	static final float CANCEL_DISTANCE = 150;
	static final int MIN_SECONDS = 1;

	final View root;
	final View startTip;
	final View cancelTip;
	final Button recordButton;

	public static interface AudioMessagePoster {
		public void post(String filePath, int len);
	}

	public AudioRecorderView(View root, View startTip, View cancelTip) {
		this.root = root;
		this.startTip = startTip;
		this.cancelTip = cancelTip;
		this.recordButton = (Button) root.findViewById(R.id.btn_record);
	}

	public void setSwitch2KeyBoardListener(View.OnClickListener listener) {
		root.findViewById(R.id.btn_switch_to_keyboard).setOnClickListener(listener);
	}

	public void show() {
		root.setVisibility(View.VISIBLE);
	}

	public void hide() {
		root.setVisibility(View.GONE);
	}

	public void registRecordingEvent(final Context context, final User user, final File audioDir,
			final AudioMessagePoster poster) {
		recordButton.setOnTouchListener(new View.OnTouchListener() {

			AudioRecorder recorder;
			float yDown;

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					// A blocked user gets no recording on this press.
					if (VenderLoader.checkBlocked(user, context))
						return false;
					// Each press gets a new recorder and file, so an earlier recording is never
					// reused.
					recorder = newRecorder(context, audioDir, poster);
					recordButton.setText(R.string.chatting_release_to_send);
					startTip.setVisibility(View.VISIBLE);
					recorder.startRecording();
					updateSeconds(1, recorder);
					yDown = event.getY();
					break;
				case MotionEvent.ACTION_MOVE:
					if (recorder != null && !recorder.isStop()) {
						boolean cancel = Math.abs(event.getY() - yDown) > CANCEL_DISTANCE;
						startTip.setVisibility(cancel ? View.INVISIBLE : View.VISIBLE);
						cancelTip.setVisibility(cancel ? View.VISIBLE : View.INVISIBLE);
					}
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					resetTips();
					// Skipped when onError or onDurationReached has already stopped the recorder,
					// so one recording is not posted twice.
					if (recorder != null && !recorder.isStop()) {
						// The duration is read before stopRecording, and it is the length that
						// gets posted.
						long duration = recorder.getDuration();
						recorder.stopRecording();
						// Example: down at y 400 and up at y 230 is 170 px, more than 150, so the
						// recording is dropped. A system CANCEL always drops it.
						boolean cancel = event.getAction() == MotionEvent.ACTION_CANCEL
								|| Math.abs(event.getY() - yDown) > CANCEL_DISTANCE;
						if (!cancel) {
							if (duration >= MIN_SECONDS)
								poster.post(recorder.getCurFileName(), (int) duration);
							else
								Notice.notice(context, R.string.chatting_record_too_short);
						}
					}
					break;
				}
				// Returning false lets the Button run its own touch handling, which keeps it
				// receiving the rest of the gesture.
				return false;
			}
		});
	}

	private AudioRecorder newRecorder(final Context context, File audioDir, final AudioMessagePoster poster) {
		// The file name is the current time in milliseconds, inside audioDir.
		final AudioRecorder recorder = new AudioRecorder(audioDir + File.separator + System.currentTimeMillis());
		recorder.setListener(new AudioRecorder.Listener() {
			@Override
			public void onError(String error_msg) {
				recorder.stopRecording();
				resetTips();
				Notice.notice(context, error_msg);
			}

			@Override
			public void onDurationReached() {
				Notice.notice(context, "达到最大录音长度60s");
				resetTips();
				if (!recorder.isStop()) {
					long duration = recorder.getDuration();
					recorder.stopRecording();
					poster.post(recorder.getCurFileName(), (int) duration);
				}
			}
		});
		return recorder;
	}

	private void resetTips() {
		recordButton.setText(R.string.chatting_hold_to_talk);
		startTip.setVisibility(View.INVISIBLE);
		cancelTip.setVisibility(View.INVISIBLE);
	}

	private void updateSeconds(final int seconds, final AudioRecorder recorder) {
		TextView startSeconds = (TextView) startTip.findViewById(R.id.record_start_seconds);
		TextView cancelSeconds = (TextView) cancelTip.findViewById(R.id.record_cancel_seconds);
		if (startSeconds != null)
			startSeconds.setText(seconds + "\"");
		if (cancelSeconds != null)
			cancelSeconds.setText(seconds + "\"");
		// new Handler binds to the calling thread's looper, the UI thread for touch events. The
		// chain is tied to this recorder and ends on the first tick after it stops.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!recorder.isStop())
					updateSeconds(seconds + 1, recorder);
			}
		}, 1000);
	}
}
