/*
 * Holds the avatar, names and post views of one merged like row so a recycled row can be refilled
 * directly.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;

/**
 * 合成后的喜欢消息的视图
 */
public class ContribLikeMessageViewHolder {

	final ImageView avatar;
	final TextView userNames;
	final TextView post;
	/**
	 * Replaced on every bind with the merged like the row now shows.
	 */
	ContribLikeMessage msgLike;

	public ContribLikeMessageViewHolder(View view) {
		avatar = (ImageView) view.findViewById(R.id.user_avatar);
		userNames = (TextView) view.findViewById(R.id.user_name);
		post = (TextView) view.findViewById(R.id.link);
	}

	public ContribLikeMessage getMsgLike() {
		return msgLike;
	}
}
