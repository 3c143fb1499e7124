/*
 * Builds a list dialog of actions for one comment and runs the action the user picks. create fills
 * a per-call list from shared Action constants, based on the comment and the logged-in user. It
 * turns their labels into the dialog items in the same order. The click handler looks the tapped
 * index back up in that list to decide between replying through the caller's listener, copying the
 * text, starting a report task, or deleting through ArticleCommentDeleter. Every choice, cancel
 * included, ends by dismissing the dialog.
 */
package com.dormevio.zhiyue.android.view.activity.order;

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
import java.util.List;

public class ProductMessageItemClickDialog {
	/**
	 * Shared label and type pairs; each dialog only chooses which of them to include, so the order
	 * of the adds in create decides the menu order.
	 */
	private static Action ACTION_REPLY = new Action("回复评论", ActionType.REPLY);
	private static Action ACTION_COPY = new Action("复制评论", ActionType.COPY);
	private static Action ACTION_INFORM = new Action("举报评论", ActionType.INFORM);
	private static Action ACTION_DELETE = new Action("删除评论", ActionType.DELETE);
	private static Action ACTION_CANCEL = new Action("取消", ActionType.CANCEL);
	
	public interface OnReplyClickListener {
		public void onReply(String commentId, String userName);
	}
	
	public static Dialog create(final Context context,
			final ArticleComment articleComment,
			final OnReplyClickListener replyClickListener,
			final LayoutInflater inflater,
			final ArticleCommentDeleter.Callback deleteCommentCallback) {
		// Menu order is reply, copy, inform, delete, cancel, where reply, copy and delete are
		// optional; for example, a blocked comment of nonzero type seen by a user who is neither
		// admin nor its creator yields just inform and cancel.
		final List<Action> actions = new ArrayList<Action>(5);
		boolean commentBlocked = articleComment.getBlocked() != 0;
		if (!commentBlocked)
			actions.add(ACTION_REPLY);
		
		int commentType = articleComment.getType();
		if (commentType == 0) {
			actions.add(ACTION_COPY);
		}
		actions.add(ACTION_INFORM);
		
		// Delete is offered only to a logged-in admin or to the user whose id equals the comment's
		// creator; a null user never gets delete.
		final User loginedUser = ((ZhiyueApplication) context.getApplicationContext()).getZhiyueModel().getUser();
		if (loginedUser != null && (loginedUser.isAdmin() || StringUtils.equals(articleComment.getCreater(), loginedUser.getId())))
			actions.add(ACTION_DELETE);
		actions.add(ACTION_CANCEL);
		
		// Labels are copied in list order so the dialog's which index maps straight back to an
		// entry in actions.
		CharSequence[] operations = new CharSequence[actions.size()];
		for (int i = 0; i < operations.length; ++i)
			operations[i] = actions.get(i).desc;

		Dialog dlg = CuttListDialog.createDialog(context,
				(LayoutInflater) context
						.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				context.getString(R.string.btn_comment_next), operations,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						Action action = actions.get(which);
						// CANCEL has no case, so choosing it only reaches the dismiss below.
						switch (action.action) {
						case REPLY:
							if (replyClickListener != null)
								replyClickListener.onReply(articleComment.getId(), articleComment.getUserName());
							break;
						case INFORM:
							ZhiyueApplication app = (ZhiyueApplication) context.getApplicationContext();
							new InformCommentTask(
									context,
									articleComment.getId(),
									2,
									app.getZhiyueModel())
									.setCallbak(
											new InformCommentTask.Callbak() {

												@Override
												public void handle(
														Integer result) {
													// A result of 0 is reported as success and any other
													// value as failure.
													Notice.notice(
															context,
															result.intValue() == 0 ? "举报成功"
																	: "举报失败");

												}
											}).execute();
							break;
						case COPY:
							ClipboardManager clipboard = new ClipboardManager(
									context);
							clipboard.copy(articleComment.getText());
							Notice.notice(context, R.string.copy_success);
							break;
						case DELETE:
							new ArticleCommentDeleter(
									((ZhiyueApplication) context
											.getApplicationContext())
											.getZhiyueModel(),
									articleComment.getId())
									.delete(deleteCommentCallback);
							break;
						}
						dialog.dismiss();
					}
				});

		return dlg;
	}
	
	private static class Action {
		final String desc;
		final ActionType action;
		
		private Action(String desc, ActionType action) {
			super();
			this.desc = desc;
			this.action = action;
		}
	}
	
	private static enum ActionType {
		REPLY, COPY, INFORM, CANCEL, DELETE
	}
}
