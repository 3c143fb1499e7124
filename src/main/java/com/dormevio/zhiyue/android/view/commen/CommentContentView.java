/*
 * Fills a comment row with either text or voice content, chosen by the comment type. Each row view
 * keeps one CommentAudioView in a view tag, and every later bind of that row reuses it.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioRecorder;

/**
 * 评论内容：文字评论显示文字（可限行数），语音评论显示语音控件
 */
public class CommentContentView {

	final CommentAudioView commentAudioView;

	public CommentContentView(View view, ArticleComment comment, int limitTextLines) {
		TextView text = (TextView) view.findViewById(R.id.comment_content);
		View voice = view.findViewById(R.id.voice_field);
		// 同一条评论的视图用同一个语音控件：重置播放状态时要找到注册过播放的那个
		CommentAudioView audio = (CommentAudioView) view.getTag(R.id.voice_field);
		// Reuses the tagged audio view when present, so the views are looked up only on the row's
		// first bind.
		commentAudioView = audio != null ? audio : new CommentAudioView(view);
		// Stored under the voice field id, where the next bind of this row finds it.
		view.setTag(R.id.voice_field, commentAudioView);
		// Type 1 is shown as voice: the text is hidden, and the voice field shows the formatted
		// length and the transcript.
		if (comment.getType() == 1) {
			text.setVisibility(View.GONE);
			if (voice != null) {
				voice.setVisibility(View.VISIBLE);
			}
			commentAudioView.setAudioLength(AudioRecorder.formatSecond((int) comment.getSecond()));
			commentAudioView.setTextVoiceReply(comment.getText());
		} else {
			text.setVisibility(View.VISIBLE);
			text.setText(comment.getText());
			// A positive limit caps the lines. Zero or negative clears the cap, which a reused row
			// needs after an earlier bind set a limit.
			if (limitTextLines > 0) {
				text.setMaxLines(limitTextLines);
			} else {
				text.setMaxLines(Integer.MAX_VALUE);
			}
			if (voice != null) {
				voice.setVisibility(View.GONE);
			}
		}
	}

	public CommentAudioView getCommentAudioView() {
		return commentAudioView;
	}
}
