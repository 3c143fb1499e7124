/*
 * Turns taps on message rows into a small action dialog. The row's tag picks the kind: a comment
 * holder gets a dialog that may offer a reply and opening the post, and any other tag is handled
 * as a like holder that gets only the open-post action. Each dialog keeps its actions in a list
 * whose order matches its label array, so the tapped index selects the action. A reply goes to the
 * ReplyListener given to setReplyListener, and opening a post rebuilds it as an Article and starts
 * the article screen.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;
import com.dormevio.zhiyue.android.model.meta.article.Article;
import com.dormevio.zhiyue.android.model.meta.card.CardMetaAtom;
import com.dormevio.zhiyue.android.model.meta.contrib.ContribItem;
import com.dormevio.zhiyue.android.model.transform.HtmlParserImpl;
import com.dormevio.zhiyue.android.view.activity.factory.ArticleActivityFactory;
import com.dormevio.zhiyue.android.view.widget.CuttListDialog;

import java.util.ArrayList;
import java.util.List;

public class ContribMessageClickListener implements View.OnClickListener {
	
	public static interface ReplyListener {
		void onReply(Context context, ContribMessageBvo contribMessage);
	}
	
	private enum ActionType {
		
		REPLY,
		
		GOTO_ORI,
		
		CANCEL
		
	}
	
	/**
	 * Pairs a dialog label with what choosing it does.
	 */
	private class TargetAction {
		
		final String desc;
		
		final ActionType action;
		
		private TargetAction(String desc, ActionType action) {
			this.desc = desc;
			this.action = action;
		}
		
	}

	ReplyListener replyListener;
	
	/**
	 * Used when a post is rebuilt as a ContribItem; the no-argument constructor leaves it null.
	 */
	HtmlParserImpl htmlParser;

    public ContribMessageClickListener(){}

	public ContribMessageClickListener(HtmlParserImpl htmlParser) {
        this.htmlParser = htmlParser;
    }

    public void setReplyListener(ReplyListener replyListener) {
		this.replyListener = replyListener;
	}
	
	@Override
	public void onClick(View v) {
		// Every row using this listener needs a ContribCommentMessageViewHolder or
		// ContribLikeMessageViewHolder tag, since anything else reaches the like branch's cast.
		Object obj = v.getTag();
		if (obj instanceof ContribCommentMessageViewHolder) {
			ContribCommentMessageViewHolder holder = (ContribCommentMessageViewHolder) obj; 
			showTarget(v.getContext(), holder.getContribMessageBvo());
		} else {
			ContribLikeMessageViewHolder holder = (ContribLikeMessageViewHolder) obj;
			showJump(v.getContext(), holder.getMsgLike());
		}
	}
	
	/**
	 * Holds up to three actions; with a missing or blocked comment the list is [open post,
	 * cancel], so which 0 opens the post. The context must be an Activity, because gotoOri casts
	 * it.
	 */
	private void showTarget(final Context context, final ContribMessageBvo contribMessageBvo) {
		final List<TargetAction> targetActions = new ArrayList<TargetAction>(3);
		// Replying is only offered for a comment that exists and is not blocked
		boolean authorDeleted = contribMessageBvo.getComment() == null
		|| contribMessageBvo.getComment().getBlocked() != 0;
		if (!authorDeleted) {
			targetActions.add(new TargetAction(context.getString(R.string.alert_dialog_target), ActionType.REPLY));
		}
		targetActions.add(new TargetAction(context.getString(R.string.alert_dialog_ori), ActionType.GOTO_ORI));
		targetActions.add(new TargetAction(context.getString(R.string.btn_cancel), ActionType.CANCEL));
		CharSequence[] targets = new CharSequence[targetActions.size()];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = targetActions.get(i).desc;
		}
		CuttListDialog.createDialog(context, (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE),
				context.getString(R.string.alert_dialog_op), targets, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						TargetAction item = targetActions.get(which);
						switch (item.action) {
						case REPLY:
							gotoReply(context, contribMessageBvo);
							break;
						case GOTO_ORI:
							// Passes the comment's blocked value, or 0 when the message has no
							// comment.
							gotoOri((Activity)context, contribMessageBvo.getPost(), contribMessageBvo.getComment() == null ? 0 : contribMessageBvo.getComment().getBlocked());
							break;
						case CANCEL:
						default:
							break;
						}
						// Every choice, cancel included, closes the dialog.
						dialog.dismiss();
					}
				}
		).show();
	}
	
	/**
	 * The list never holds REPLY, so that case never matches; this dialog also closes on a touch
	 * outside it.
	 */
	private void showJump(final Context context, final ContribLikeMessage message) {
		final List<TargetAction> targetActions = new ArrayList<TargetAction>(2);
		targetActions.add(new TargetAction(context.getString(R.string.alert_dialog_ori), ActionType.GOTO_ORI));
		targetActions.add(new TargetAction(context.getString(R.string.btn_cancel), ActionType.CANCEL));
		CharSequence[] targets = new CharSequence[targetActions.size()];
		for (int i = 0; i < targets.length; i++) {
			targets[i] = targetActions.get(i).desc;
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle(R.string.alert_dialog_op);
		builder.setItems(targets, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				TargetAction item = targetActions.get(which);
				switch (item.action) {
				case REPLY:
					break;
				case GOTO_ORI:
					gotoOri((Activity)context, message.getPost(), 0);
					break;
				case CANCEL:
				default:
					break;
				}
				dialog.dismiss();
			}
		});
		AlertDialog infoDialog = builder.create();
		infoDialog.setCanceledOnTouchOutside(true);
		infoDialog.show();
	}
	
	/**
	 * With no listener set, choosing reply does nothing.
	 */
	private void gotoReply(Context context, ContribMessageBvo contribMessage) {
		if (replyListener != null) {
			replyListener.onReply(context, contribMessage);
		}
	}
	/**
	 * Builds a ContribItem from the post with its creator name, the given blocked value and zero
	 * or empty values for the rest, then converts it; a null Article opens nothing. The like and
	 * share flags are true only when the article's fields equal 1, and the article's action value
	 * is passed last.
	 */
	private void gotoOri(Activity activity, ContribBvo post,int blocked) {
		ContribItem contribItem = ContribItem.build(post, htmlParser, post.getCreaterName(),
				0,
				"", blocked,
				0
		);
		Article article = contribItem.toArticle();
		if (article != null) {
			CardMetaAtom metaAtom = new CardMetaAtom(article.getItemId(), article, null,
					CardMetaAtom.ArticleType.COMMUNITY);
			int articleId = article.getAction();
			String title = article.getTitle();
			ArticleActivityFactory.start(activity, title, metaAtom, article.getLikeAble() == 1, 
					article.getShare() == 1, false, true, false, 
					ArticleActivityFactory.ShowType.NORMAL, articleId);
		}
	}
}
