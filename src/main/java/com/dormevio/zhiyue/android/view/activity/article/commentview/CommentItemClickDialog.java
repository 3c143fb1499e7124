/*
 * Builds a list dialog of actions for one comment. The actions offered depend on the comment's
 * blocked flag and type and on the current user. The label array is filled in the same order as
 * the action list, so the clicked index maps straight back to its action. Actions can only appear
 * in the order reply, copy, report, delete, cancel, and report and cancel are always there.
 */
package com.dormevio.zhiyue.android.view.activity.article.commentview;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.model.meta.user.User;
import com.dormevio.zhiyue.android.system.ClipboardManager;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.view.ayncio.ArticleCommentDeleter;
import com.dormevio.zhiyue.android.view.ayncio.InformCommentTask;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.ArrayList;

public class CommentItemClickDialog {

	public interface OnReplyClickListener {

		void onReply(String commentId, String userName);

	}

	/**
	 * The kinds of action the dialog can dispatch on.
	 */
	private enum ActionType {
		REPLY, COPY, INFORM, CANCEL, DELETE
	}

	/**
	 * Pairs a visible label with the action it triggers.
	 */
	private static class Action {
		final String desc;
		final ActionType action;

		private Action(String desc, ActionType action) {
			this.desc = desc;
			this.action = action;
		}
	}

	private static Action ACTION_REPLY = new Action("回复评论", ActionType.REPLY);

	private static Action ACTION_COPY = new Action("复制评论", ActionType.COPY);
	
	private static Action ACTION_INFORM = new Action("举报评论", ActionType.INFORM);
	
	private static Action ACTION_DELETE = new Action("删除评论", ActionType.DELETE);
	
	private static Action ACTION_CANCEL = new Action("取消", ActionType.CANCEL);

	public static Dialog create(final Context context,
			final ArticleComment detailComment,
			final OnReplyClickListener replyClickListener, LayoutInflater inf,
			final ArticleCommentDeleter.Callback onDeleteCommentReturn) {
		// Reply is offered only when getBlocked returns 0.
		final boolean canReply = (detailComment.getBlocked() == 0);

		// The capacity of 5 matches the number of possible actions.
		ArrayList<Action> actions = new ArrayList<Action>(5);
		if (canReply) {
			actions.add(ACTION_REPLY);
		}

		// only plain-text comments can be copied
		int commentType = detailComment.getType();
		if (commentType == 0) {
			actions.add(ACTION_COPY);
		}
		
		actions.add(ACTION_INFORM);
		
		ZhiyueApplication mZhiyueApplication = (ZhiyueApplication) context
				.getApplicationContext();
        User user = mZhiyueApplication.getZhiyueModel().getUser();
        // Delete is offered to admins and to the comment's creator; with no user there is no
        // delete.
        if (user != null && (user.isAdmin() || StringUtils.equals(detailComment.getCreater(), user.getId()))) {
            actions.add(ACTION_DELETE);
        }
		
		actions.add(ACTION_CANCEL);

		final ArrayList<Action> finalActions = actions;

		// For a blocked plain-text comment by another non-admin user, the list is copy, report,
		// cancel, and tapping index 1 runs report.
		CharSequence[] items = new CharSequence[finalActions.size()];
		for (int i = 0; i < items.length; i++) {
			items[i] = finalActions.get(i).desc;
		}

		return CuttListDialog.createDialog(
				context,
				(LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				context.getString(R.string.btn_comment_next), items,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						Action action = finalActions.get(which);
						switch (action.action) {
						case REPLY: {
							if (replyClickListener != null) {
								replyClickListener.onReply(detailComment.getId(),
										detailComment.getUserName());
							}
							break;
						}
						case INFORM: {
							ZhiyueApplication mZhiyueApplication = (ZhiyueApplication) context
									.getApplicationContext();
							new InformCommentTask(context, detailComment.getId(), 
									2, mZhiyueApplication.getZhiyueModel()).setCallbak(new InformCommentTask.Callbak() {
								
								@Override
								public void handle(Integer result) {
									
									// A result of 0 shows the success notice, and any other value
									// shows the failure notice.
									if(result == 0){
										
										Notice.notice(context, "举报成功");
									}else{
										Notice.notice(context, "举报失败");
									}
								}
							}).execute();
							break;
						}
						case COPY: {
							(new ClipboardManager(context))
									.copy(detailComment.getText());
							Notice.notice(context, R.string.copy_success);
							break;
						}
						case DELETE: {
							ZhiyueApplication mZhiyueApplication = (ZhiyueApplication) context
									.getApplicationContext();
							// The delete outcome goes to the caller's callback, not to this
							// dialog.
							new ArticleCommentDeleter(mZhiyueApplication.getZhiyueModel(), detailComment.getId()).delete(onDeleteCommentReturn);
							break;
						}
						case CANCEL: {
							break;
						}
						}
						// Runs after every action, cancel included, so each choice closes the
						// dialog.
						dialog.dismiss();
					}

				});
	}

}
