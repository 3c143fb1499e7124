/*
 * Builds the pop-up list of actions a user can take on a forum comment and carries out the one
 * they tap. create reads the signed-in user from the application model and fills a per-dialog
 * action list. Delete goes first and only for an admin or the comment's creator, copy only for a
 * comment whose type is 0, and inform always goes last. The same list supplies the row labels and
 * resolves the tapped index, so labels and handlers stay aligned. Each case either calls the
 * caller's listener, copies to the clipboard, or starts a background report or delete task, and
 * then the dialog is dismissed.
 */
package com.dormevio.zhiyue.android.view.activity.article.forum;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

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

public class ForumPostItemMoreDialog {

	/**
	 * 回复
	 */
	private static Action ACTION_REPLY = new Action("回复", ActionType.REPLY);
	/**
	 * 复制
	 */
	private static Action ACTION_COPY = new Action("复制评论", ActionType.COPY);
	/**
	 * 删除评论
	 */
	private static Action ACTION_DELETE = new Action("删除", ActionType.DELETE);
	/**
	 * 举报
	 */
	private static Action ACTION_INFORM = new Action("举报", ActionType.INFORM);

	/**
	 * 取消
	 */
	private static Action ACTION_CANCEL = new Action("取消", ActionType.CANCEL);

	public interface OnReplyClickListener {
		void onReply(String commentId, String userName);
	}

	public interface OnDeletedCommentCallback {
		void onDeletedComment();
	}

	public static Dialog create(final Context context,
			final ArticleComment articleComment,
			final OnReplyClickListener replyClickListener,
			LayoutInflater inflater,
			final ArticleCommentDeleter.Callback deleteCommentCallback) {
		// A fresh list per call, shared by the label array below and the click listener, so index
		// "which" maps back to the same Action the row showed. Example: an admin opening a type-0
		// comment gets [删除, 复制评论, 举报], and which=1 resolves to COPY.
		final List<Action> actions = new ArrayList<Action>(5);

		ZhiyueApplication application = (ZhiyueApplication) context
				.getApplicationContext();
		User user = application.getZhiyueModel().getUser();

		// A null user means nobody is signed in, so delete is never offered. Otherwise the creator
		// id on the comment is compared with the user's id.
		if (user != null
				&& (user.isAdmin() || StringUtils.equals(
						articleComment.getCreater(), user.getId()))) {
			actions.add(ACTION_DELETE);
		}

		if (articleComment.getType() == 0) {
			actions.add(ACTION_COPY);
		}

		actions.add(ACTION_INFORM);

		// Labels are copied in list order; reordering the adds above changes both the on-screen
		// order and which handler each row runs.
		CharSequence[] strings = new CharSequence[actions.size()];
		for (int index = 0; index < strings.length; index++)
			strings[index] = actions.get(index).desc;
		return CuttListDialog.createDialog(context, inflater, "", strings,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// which is the row position in the string array, which has the same length
						// and order as actions.
						Action action = actions.get(which);
						switch (action.action) {
						case REPLY:
							if (replyClickListener != null)
								replyClickListener.onReply(
										articleComment.getId(),
										articleComment.getUserName());
							break;
						// The comment text goes on the system clipboard through the app's
						// ClipboardManager wrapper, then a toast-style notice confirms it.
						case COPY:
							ClipboardManager clipboardManager = new ClipboardManager(
									context);
							clipboardManager.copy(articleComment.getText());
							Notice.notice(context, R.string.copy_success);
							break;
						// The report is sent by InformCommentTask with the comment id and the app
						// model. The callback shows "举报成功" when the result is 0 and "举报失败" for any
						// other value.
						case INFORM:
							ZhiyueApplication application = (ZhiyueApplication) context
									.getApplicationContext();
							new InformCommentTask(context, articleComment
									.getId(), 2, application
									.getZhiyueModel()).setCallbak(
									new InformCommentTask.Callbak() {

										@Override
										public void handle(Integer result) {
											Notice.notice(
													context,
													result == 0 ? "举报成功"
															: "举报失败");
										}
									}).execute();
							break;
						// Deletion goes through ArticleCommentDeleter, which is built from the
						// model and the comment id. The outcome is reported to the caller's
						// deleteCommentCallback, not handled here.
						case DELETE:
							ZhiyueApplication zhiyueApplication = (ZhiyueApplication) context
									.getApplicationContext();
							new ArticleCommentDeleter(zhiyueApplication
									.getZhiyueModel(),
									articleComment.getId())
									.delete(deleteCommentCallback);
							break;
						}
						// Runs after every case, including the ones that start background work, so
						// the dialog closes as soon as an action is chosen.
						dialog.dismiss();
					}
				});

	}

	/**
	 * List adapter that renders Action labels into comment_dialog_list_item rows and reuses
	 * convertView when one is given.
	 */
	private static class ForumPostDialogListAdapter extends BaseAdapter {
		final LayoutInflater inflater;

		final Context context;

		List<Action> actions;

		public ForumPostDialogListAdapter(Context context,
				LayoutInflater inflater, List<Action> actions) {
			this.context = context;
			this.actions = actions;
			this.inflater = inflater;
		}

		@Override
		public int getCount() {
			return actions.size();
		}

		@Override
		public Object getItem(int position) {
			return actions.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Row ids are just positions, since actions have no stable id of their own.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			Action action = actions.get(position);
			View view;

			if (convertView == null)
				view = inflater.inflate(R.layout.comment_dialog_list_item, null);
			else
				view = convertView;

			TextView textView = (TextView) view.findViewById(R.id.action_name);
			textView.setText(action.desc);
			// The red color is chosen by comparing the label text with "删除", not by ActionType, so
			// renaming the delete label would turn it black.
			if (StringUtils.equals(action.desc, "删除")) {
				textView.setTextColor(((ZhiyueApplication) context
						.getApplicationContext()).getResources().getColor(
						R.color.font_red));
			} else {
				textView.setTextColor(((ZhiyueApplication) context
						.getApplicationContext()).getResources().getColor(
						R.color.font_black));
			}
			return view;
		}

	}

	private enum ActionType {
		REPLY, COPY, INFORM, CANCEL, DELETE
	}

	/**
	 * Pairs the text shown in the dialog with the ActionType that the click switch dispatches on.
	 */
	private static class Action {

		final String desc;
		final ActionType action;

		private Action(String desc, ActionType action) {
			this.desc = desc;
			this.action = action;
		}

	}
}
