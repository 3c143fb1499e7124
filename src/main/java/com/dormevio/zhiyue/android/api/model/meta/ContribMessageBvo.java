/*
 * Bean for one discussion notice: an int kind, a comment, the post and the acting user.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 讨论区消息：actionUser 对 post 做了 type 所说的事（评论时 comment 为该评论）
 */
public class ContribMessageBvo {

	int type;
	/**
	 * Null unless set; nothing in the class ties it to type.
	 */
	CommentBvo comment;
	ContribBvo post;
	UserInfo actionUser;

	public ContribMessageBvo() {
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public CommentBvo getComment() {
		return comment;
	}

	public void setComment(CommentBvo comment) {
		this.comment = comment;
	}

	public ContribBvo getPost() {
		return post;
	}

	public void setPost(ContribBvo post) {
		this.post = post;
	}

	public UserInfo getActionUser() {
		return actionUser;
	}

	public void setActionUser(UserInfo actionUser) {
		this.actionUser = actionUser;
	}
}
