/*
 * Builds the short comment row under a post: it writes the user name followed by a full-width
 * colon, then hands the content to the base factory.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;

/**
 * 帖子下方的简短评论：“名字：内容”一行，语音评论可直接播放
 */
public class PostCommentItemViewFactory extends CommentItemViewFactoryBase {

	public PostCommentItemViewFactory(Context context, ZhiyueModel zhiyueModel, AudioPlayMap players) {
		super(context, zhiyueModel, players);
	}

	@Override
	public View rebuild(View view, ArticleComment articleComment, int limitTextLines) {
		TextView userName = (TextView) view.findViewById(R.id.comment_user_name);
		userName.setText(articleComment.getUserName() + "：");
		// Only the comment_field subview is passed on, together with the caller's line limit.
		initCommentContent(view.findViewById(R.id.comment_field), articleComment, limitTextLines);
		return view;
	}
}
