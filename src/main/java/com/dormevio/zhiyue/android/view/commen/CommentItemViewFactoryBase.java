/*
 * Shared base for comment row factories. It holds the context, model and audio player map, and
 * gives subclasses helpers to build a comment's content view, open the author's profile from the
 * avatar, and reset audio playback. Both content helpers wrap the given view in a new
 * CommentContentView on each call. They touch the audio view only for comments of type 1 on SDK
 * level 12 or above.
 */
package com.dormevio.zhiyue.android.view.commen;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.meta.article.ArticleComment;
import com.dormevio.zhiyue.android.system.SystemManagers;
import com.dormevio.zhiyue.android.utils.audio.AudioPlayMap;
import com.dormevio.zhiyue.android.view.activity.factory.UserInfoActivityFactory;

public abstract class CommentItemViewFactoryBase {

	protected final Context context;

	final ZhiyueModel zhiyueModel;

	final AudioPlayMap players;

	public CommentItemViewFactoryBase(Context context,
			ZhiyueModel zhiyueModel, AudioPlayMap players) {
		super();
		this.context = context;
		this.zhiyueModel = zhiyueModel;
		this.players = players;
	}

	/**
	 * Subclasses bind articleComment onto view, reusing it where possible, and return the view to
	 * show.
	 */
	public abstract View rebuild(View view,
			ArticleComment articleComment, int limitTextLines);

	protected void initCommentContent(View commentContentView,
			ArticleComment articleComment, int limitTextLines) {
		CommentContentView commentContentViewManager = new CommentContentView(
				commentContentView, articleComment, limitTextLines);

		int sdk = SystemManagers.sdkVersion();
		// Audio playback is registered only when both conditions hold; other comments get just the
		// content wrapper.
		if (articleComment.getType() == 1 && sdk >= 12) {
			commentContentViewManager.getCommentAudioView().getView()
					.registePlayEvent(context, players, null, articleComment.getId(),false);
		}

	}

	protected void setAvatarClickEvent(ImageView imageView,
			final String userId, final String avatar, final String userName) {
		// The ids are captured in final parameters, so each click opens the profile of the comment
		// the listener was set for, passing false as the last flag.
		imageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				UserInfoActivityFactory
						.start(context, userId, avatar, userName, false);
			}
		});
	}

	protected void resetAudioState(View view,
			ArticleComment articleComment) {
		// Passes -1 for limitTextLines, since only the audio part is touched here.
		CommentContentView commentContentViewManager = new CommentContentView(
				view, articleComment, -1);

		int sdk = SystemManagers.sdkVersion();
		if (articleComment.getType() == 1 && sdk >= 12) {
			commentContentViewManager.getCommentAudioView().getView()
					.resetState();
		}
	}
}
