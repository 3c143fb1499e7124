/*
 * Holds the subviews of one comment row so the adapter can refill a recycled row without looking
 * them up again; the adapter sets the bound message before filling the views.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;

/**
 * 一条评论消息的视图
 */
public class ContribCommentMessageViewHolder {

	final ImageView avatar;
	final TextView userName;
	final TextView time;
	final TextView text;
	final TextView post;
	/**
	 * Replaced on every bind, so it always names the message the row currently shows.
	 */
	ContribMessageBvo contribMessageBvo;

	public ContribCommentMessageViewHolder(View view) {
		avatar = (ImageView) view.findViewById(R.id.user_avatar);
		userName = (TextView) view.findViewById(R.id.user_name);
		time = (TextView) view.findViewById(R.id.border_time);
		text = (TextView) view.findViewById(R.id.text);
		post = (TextView) view.findViewById(R.id.link);
	}

	public ContribMessageBvo getContribMessageBvo() {
		return contribMessageBvo;
	}
}
