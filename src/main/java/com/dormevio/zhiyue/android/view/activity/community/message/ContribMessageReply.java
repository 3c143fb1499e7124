/*
 * Starts a reply to a message in the shared comment input. Only message types 2 and 14 are
 * handled; the prefix is the msg_reply text, a space, the acting user's name and a full-width
 * colon, and the input is made visible only when beginReplyMeta accepts the target.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.content.Context;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.view.activity.article.commentview.CommentInputViewController;

public class ContribMessageReply implements ContribMessageClickListener.ReplyListener {

	final CommentInputViewController commentInputViewController;

	public ContribMessageReply(
			CommentInputViewController commentInputViewController) {
		super();
		this.commentInputViewController = commentInputViewController;
	}

	@Override
	public void onReply(Context context, ContribMessageBvo contribMessage) {
		int type = contribMessage.getType();
		if (type == 2 || type == 14) {
			String prefix = context.getResources().getString(R.string.msg_reply)
					+ " " + contribMessage.getActionUser().getName() + "：";
			String postId = contribMessage.getPost().getId();
			// These messages must carry a comment, since its id is read with no null check.
			String cmtId = contribMessage.getComment().getId();
			CommentInputViewController.ReplyMeta replyTo = new CommentInputViewController.ReplyMeta(prefix, postId, cmtId);
			if (commentInputViewController.beginReplyMeta(replyTo)) {
				commentInputViewController.setVisible(true);
			}
		}
	}

}
