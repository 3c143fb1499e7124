/*
 * Drives a comment input bar: a text editor with an emoticon panel and, when both recording
 * overlays are passed in, a hold-to-talk voice mode. The constructor finds the child views under
 * root and wires the keyboard/voice toggle, the emoticon button, editor focus and the post button.
 * Text and voice comments both go out through OnCommentPostListener, which the caller sets.
 * Recording follows touch events on the record button: pressing starts a recorder and a seconds
 * counter, dragging more than 150 px vertically shows the cancel overlay, and releasing stops the
 * recorder and posts the recording unless it was cancelled or is too short. hiddenOthers is an
 * empty hook, called wherever the emoticon panel is closed, that subclasses can override.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.content.Context;
import android.os.Handler;
import android.text.InputFilter;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.ViewUtils;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;
import com.dormevio.zhiyue.android.utils.emoticon.input.EmotionInputFragment;
import com.dormevio.zhiyue.android.utils.emoticon.meta.Emoticon;
import com.dormevio.zhiyue.android.utils.emoticon.meta.EmoticonTextEdit;

import java.io.File;

public class CommentInputView {

	final Context context;
	final View root;
	final InputMethodManager imm;
	protected final EmoticonTextEdit commentEdit;

	final LinearLayout layoutCommentWithKeyboard;
	final LinearLayout layoutCommentWithVoice;

	final LinearLayout emoticonPanel;
	final RelativeLayout audioRecordingView;
	final RelativeLayout audioRecordingCancelView;
	/**
	 * Y position of the last press on the record button; later moves and the release are compared
	 * with it against yDistanceLimit to detect the cancel drag.
	 */
	float yLastDown;
	float yDistanceLimit = 150;

	OnCommentPostListener commentPostListener;
	View.OnTouchListener audioOnRecordListener;

	public CommentInputView(View root, String savedTextComment,
			RelativeLayout audioRecordingView,
			RelativeLayout audioRecordingCancelView) {
		super();
		this.context = root.getContext();
		this.root = root;
		this.audioRecordingView = audioRecordingView;
		this.audioRecordingCancelView = audioRecordingCancelView;
		layoutCommentWithKeyboard = (LinearLayout) root
				.findViewById(R.id.comment_keyboard);
		// Voice mode is set up only when both overlays are given; otherwise layoutCommentWithVoice
		// stays null and no Switch or record listener is attached.
		if (audioRecordingCancelView != null && audioRecordingView != null) {
			layoutCommentWithVoice = (LinearLayout) root
					.findViewById(R.id.comment_voice);
			layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
			layoutCommentWithVoice.setVisibility(View.GONE);
			Switch aSwitch = new Switch();
			layoutCommentWithKeyboard.findViewById(R.id.btn_switch_to_voice)
					.setOnClickListener(aSwitch);
			layoutCommentWithVoice.findViewById(R.id.btn_switch_to_keyboard)
					.setOnClickListener(aSwitch);

			initAudioCommentRecorder();
		} else {
			layoutCommentWithVoice = null;
		}
		imm = (InputMethodManager) context
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		commentEdit = (EmoticonTextEdit) root.findViewById(R.id.text);
		// Blank saved text leaves the editor as it was inflated.
		if (StringUtils.isNotBlank(savedTextComment)) {
			commentEdit.setText(savedTextComment);
		}
		emoticonPanel = (LinearLayout) root
				.findViewById(R.id.comment_emoticon_input_panel);
		layoutCommentWithKeyboard.findViewById(R.id.btn_open_emoticon)
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// Toggles the emoticon panel; opening it also calls hideSoftInputMode on
						// the editor, and closing it calls the hiddenOthers hook.
						if (emoticonPanel.getVisibility() == View.GONE) {
							emoticonPanel.setVisibility(View.VISIBLE);
							ViewUtils.hideSoftInputMode(commentEdit, context,
									true);
						} else {
							emoticonPanel.setVisibility(View.GONE);
							hiddenOthers();
						}
					}
				});

		// Any focus change, whether gained or lost, closes the emoticon panel.
		commentEdit.setOnFocusChangeListener(new View.OnFocusChangeListener() {
			@Override
			public void onFocusChange(View v, boolean hasFocus) {
				emoticonPanel.setVisibility(View.GONE);
				hiddenOthers();
			}
		});

		Button postButton = (Button) root.findViewById(R.id.post_comment);
		postButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String text = commentEdit.getText().toString();

				// Only length is checked, so text made only of spaces is posted. The editor is
				// cleared only when a listener is set, so without one the text stays.
				if (text.length() > 0) {
					ViewUtils.hideSoftInputMode(commentEdit, context, true);

					if (commentPostListener != null) {
						commentPostListener.onPost(text);
						commentEdit.setText("");
					}
				} else {
					Notice.notice(context, "评论内容不能为空");
				}
			}
		});
	}

	protected void hiddenOthers() {
	}

	public void hiddenAll() {
		emoticonPanel.setVisibility(View.GONE);
	}

	public void setVisible(boolean visible) {
		root.setVisibility(visible ? View.VISIBLE : View.GONE);
	}

	public Context getContext() {
		return context;
	}

	/**
	 * Blank reserved text keeps the current contents; otherwise the cursor goes to the end of the
	 * reserved text.
	 */
	public void beginReply(final String reservedText) {
		if (StringUtils.isNotBlank(reservedText)) {
			commentEdit.setText(reservedText);
			commentEdit.setSelection(reservedText.length());
		}
		commentEdit.requestFocus();
		ViewUtils.hideSoftInputMode(commentEdit, context, false);
	}

	public void setOnCommentPostListener(
			OnCommentPostListener commentPostListener) {
		this.commentPostListener = commentPostListener;
	}

	public void setEditOnTouchListener(
			final View.OnTouchListener editOnTouchListener) {
		// The caller's listener result is ignored, and returning false lets the editor still
		// handle the touch itself.
		commentEdit.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (editOnTouchListener != null) {
					editOnTouchListener.onTouch(v, event);
				}
				emoticonPanel.setVisibility(View.GONE);
				hiddenOthers();
				commentEdit.requestFocus();
				return false;
			}

		});
	}

	public void setAudioOnRecordListener(
			View.OnTouchListener audioOnRecordListener) {
		this.audioOnRecordListener = audioOnRecordListener;
	}

	public void setEditorActionListener(
			TextView.OnEditorActionListener editorActionListener) {
		commentEdit.setOnEditorActionListener(editorActionListener);
	}

	public void onEmojiconClicked(Emoticon emojicon) {
		EmotionInputFragment.input(this.commentEdit, emojicon);
	}

	public void onEmoticonBackspaceClicked(View v) {
		EmotionInputFragment.backspace(this.commentEdit);
	}

	private void initAudioCommentRecorder() {
		final Button recordButton = (Button) root.findViewById(R.id.btn_record);
		final Animation animShow = AnimationUtils.loadAnimation(context,
				R.anim.fade_in);
		final SystemManagers systemManager = ((ZhiyueApplication) context
				.getApplicationContext()).getSystemManager();

		recordButton.setOnTouchListener(new View.OnTouchListener() {

			// Each touch listener owns one recorder, whose file name comes from the time the
			// listener was created.
			private AudioRecorderImpl audioRecorder = new AudioRecorderImpl(
					systemManager.getAppAudioDir());

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// audioOnRecordListener不为空且返回false时，不处理录音
				if (audioOnRecordListener == null
						|| audioOnRecordListener.onTouch(v, event)) {
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN: {
						recordButton.setText(R.string.hold_talking);
						audioRecordingView.setVisibility(View.VISIBLE);
						audioRecordingView.startAnimation(animShow);

						audioRecorder.startRecording();
						updateSeconds(1, audioRecorder);

						yLastDown = event.getY();

					}
						break;
					case MotionEvent.ACTION_UP: {
						recordButton.setText(R.string.hold_to_talk);
						audioRecordingView.setVisibility(View.INVISIBLE);
						audioRecordingCancelView.setVisibility(View.INVISIBLE);

						// Installs a new touch listener with a fresh recorder, so the next press
						// records to a new file; the code below still uses this listener's own
						// recorder.
						initAudioCommentRecorder();

						if (!audioRecorder.isStop()) {
							long duration = audioRecorder.getDuration();
							audioRecorder.stopRecording();

							float y = 0;
							try {
								y = event.getY();
							} catch (Exception e) {
							}

							// The recording is posted only if the release is within 150 px of the
							// press, a listener is set, and the duration is at least 2 in
							// getDuration's units. A press at y=400 and release at y=200 is 200
							// apart, so it is discarded.
							if (!(Math.abs(y - yLastDown) > yDistanceLimit)
									&& commentPostListener != null) {
								String text = commentEdit.getText().toString();
								if (duration >= 2) {
									commentPostListener.onPost(
											audioRecorder.getCurFileName(),
											duration, text);
									commentEdit.setText("");
								}
							}
						}
					}
						break;
					case MotionEvent.ACTION_MOVE: {
						// 录音已停止时不处理
						if (!audioRecorder.isStop()) {
							float y = 0;
							try {
								y = event.getY();
							} catch (Exception e) {
							}

							// The same threshold switches between the recording and cancel
							// overlays while moving; recording continues, and only the release
							// decides whether to keep it.
							if (Math.abs(y - yLastDown) > yDistanceLimit) {
								audioRecordingView.setVisibility(View.INVISIBLE);
								audioRecordingCancelView
										.setVisibility(View.VISIBLE);
							} else {
								audioRecordingView.setVisibility(View.VISIBLE);
								audioRecordingCancelView
										.setVisibility(View.INVISIBLE);
							}
						}
					}
						break;
					}
				}
				return false;
			}
		});
	}

	private class AudioRecorderImpl extends AudioRecorder {
		public AudioRecorderImpl(File dir) {
			// File path is the directory, a separator, then the current time in milliseconds.
			super(dir + File.separator + System.currentTimeMillis());

			setListener(new AudioRecorder.Listener() {
				@Override
				public void onError(String error_msg) {
					recordErrorHandle(AudioRecorderImpl.this, error_msg);
				}

				@Override
				public void onDurationReached() {
					// At the length limit the recording is posted, whatever the drag distance, and
					// then stopped, so the later release sees isStop and posts nothing more.
					Notice.notice(context, "达到最大录音长度60s");
					((Button) root.findViewById(R.id.btn_record))
							.setText(R.string.hold_to_talk);
					audioRecordingView.setVisibility(View.INVISIBLE);
					audioRecordingCancelView.setVisibility(View.INVISIBLE);

					if (!isStop()) {
						long duration = getDuration();

						if (commentPostListener != null) {
							String text = commentEdit.getText().toString();
							commentPostListener.onPost(mFileName, duration,
									text);
							commentEdit.setText("");
						}

						stopRecording();
					}
				}
			});
		}
	}

	/**
	 * Shows the count followed by a double quote in both overlays and schedules itself again every
	 * 1000 ms while the recorder runs; a new press starts the count at 1.
	 */
	private void updateSeconds(final int duration,
			final AudioRecorderImpl audioRecorderImpl) {
		((TextView) audioRecordingView.findViewById(R.id.record_start_seconds))
				.setText(duration + "\"");
		((TextView) audioRecordingCancelView
				.findViewById(R.id.record_cancel_seconds)).setText(duration
				+ "\"");

		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if (!audioRecorderImpl.isStop()) {
					updateSeconds(duration + 1, audioRecorderImpl);
				}
			}
		}, 1000);
	}

	/**
	 * Stops the recorder, hides the recording overlay and shows the error text as a notice.
	 */
	private void recordErrorHandle(AudioRecorder audioRecorder, String error_msg) {
		audioRecorder.stopRecording();
		audioRecordingView.setVisibility(View.INVISIBLE);
		Notice.notice(context, error_msg);
	}

	private class Switch implements View.OnClickListener {

		@Override
		public void onClick(View view) {
			// The direction comes from whether the keyboard layout is visible. Going to voice
			// hides the soft keyboard and the emoticon panel; going back focuses the editor and
			// toggles the soft keyboard.
			if (layoutCommentWithKeyboard.getVisibility() == View.VISIBLE) {
				// 键盘切语音
				imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
				layoutCommentWithKeyboard.setVisibility(View.GONE);
				emoticonPanel.setVisibility(View.GONE);
				hiddenOthers();
				layoutCommentWithVoice.setVisibility(View.VISIBLE);
			} else {
				// 语音切键盘
				commentEdit.requestFocus();
				imm.toggleSoftInput(0, InputMethodManager.HIDE_NOT_ALWAYS);
				layoutCommentWithKeyboard.setVisibility(View.VISIBLE);
				layoutCommentWithVoice.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * Replaces any filters already on the editor with a single maximum-length filter.
	 */
	public void setInputLimit(int inputLimit) {
		InputFilter[] filters = { new InputFilter.LengthFilter(inputLimit) };
		commentEdit.setFilters(filters);
	}
	
	public interface OnCommentPostListener {
		/**
		 * 评论该文章
		 */
		public void onPost(String comment);

		/**
		 * 评论该文章
		 */
		public void onPost(String audioComment, long second, String comment);
	}

}
