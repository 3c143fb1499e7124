/*
 * Gathers the likes on one post into a single entry: the post plus the users who liked it,
 * appended by ContribMessageList.make in message order.
 */
package com.dormevio.zhiyue.android.view.activity.community.message;

import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;

import java.util.ArrayList;
import java.util.List;

/**
 * 对同一个帖子的喜欢，合成一条
 */
public class ContribLikeMessage {

	final ContribBvo post;
	final List<UserInfo> users = new ArrayList<UserInfo>();

	public ContribLikeMessage(ContribBvo post) {
		this.post = post;
	}

	public ContribBvo getPost() {
		return post;
	}

	public List<UserInfo> getUsers() {
		return users;
	}
}
