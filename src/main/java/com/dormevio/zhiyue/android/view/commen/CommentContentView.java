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
		commentAudioView = new CommentAudioView(view);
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
