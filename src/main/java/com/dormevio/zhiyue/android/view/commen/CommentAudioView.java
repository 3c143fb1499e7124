/*
 * Gathers a comment layout's audio player parts into one AudioView, then fills in the audio length
 * and the optional transcript text. The constructor looks up every view once, and the setters
 * write only to those cached views.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.widget.AudioView;

/**
 * 语音评论：播放控件、时长和语音附带的文字
 */
public class CommentAudioView {

	final AudioView audioView = new AudioView();
	final TextView textVoiceReply;

	public CommentAudioView(View view) {
		// Each part is found by id under the given comment view; an id the layout lacks leaves
		// that field null.
		audioView.root = view.findViewById(R.id.audio_root);
		audioView.audioSecond = (TextView) view.findViewById(R.id.comment_length);
		audioView.playButton = (ImageView) view.findViewById(R.id.btn_play);
		audioView.pauseButton = (ImageView) view.findViewById(R.id.btn_pause);
		audioView.continueButton = (ImageView) view.findViewById(R.id.btn_continue);
		audioView.progressBar = (ProgressBar) view.findViewById(R.id.progressBar);
		audioView.initDefaultAnimation(view.getContext());
		textVoiceReply = (TextView) view.findViewById(R.id.text_voice_reply);
	}

	public AudioView getView() {
		return audioView;
	}

	public void setAudioLength(long second) {
		// Passes the raw length to AudioView, which handles its display.
		audioView.setAudioLength(second);
	}

	/**
	 * @param length 已格式化的时长，如 1'05"
	 */
	public void setAudioLength(String length) {
		// Writes the already formatted text exactly as given.
		audioView.audioSecond.setText(length);
	}

	public void setTextVoiceReply(String text) {
		// Layouts without the transcript view skip this step.
		if (textVoiceReply == null) {
			return;
		}
		// Blank text hides the view, so a reused row does not keep showing an earlier comment's
		// text.
		if (StringUtils.isNotBlank(text)) {
			textVoiceReply.setText(text);
			textVoiceReply.setVisibility(View.VISIBLE);
		} else {
			textVoiceReply.setVisibility(View.GONE);
		}
	}
}
