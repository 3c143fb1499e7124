/*
 * Builds the display list from raw messages in one pass and keeps their order. Non-likes and likes
 * without a post stay separate items, while likes that share a post id merge into one
 * ContribLikeMessage placed where the first of them appears.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribMessageBvo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 讨论区消息的显示列表：每条评论一项（ContribMessageBvo），对同一帖子的喜欢合成一项（ContribLikeMessage）
 */
public class ContribMessageList extends ArrayList<Object> {

	static final int TYPE_LIKE = 1;

	public static ContribMessageList make(List<ContribMessageBvo> messages) {
		ContribMessageList list = new ContribMessageList();
		if (messages == null)
			return list;
		HashMap<String, ContribLikeMessage> likes = new HashMap<String, ContribLikeMessage>();
		for (ContribMessageBvo message : messages) {
			if (message.getType() != TYPE_LIKE || message.getPost() == null) {
				list.add(message);
				continue;
			}
			ContribLikeMessage like = likes.get(message.getPost().getId());
			if (like == null) {
				like = new ContribLikeMessage(message.getPost());
				likes.put(message.getPost().getId(), like);
				list.add(like);
			}
			// A like with no actor still creates or keeps the merged entry but adds no name to it.
			if (message.getActionUser() != null)
				like.getUsers().add(message.getActionUser());
		}
		return list;
	}
}
