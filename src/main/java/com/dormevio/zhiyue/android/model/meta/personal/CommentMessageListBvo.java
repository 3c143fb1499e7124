/*
 * One page of replies; next is a primitive long, so a missing value reads as 0, not -1.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

import java.util.List;

/**
 * 回复我的评论，next 为 -1 时没有更多
 */
public class CommentMessageListBvo {
	List<CommentMessage> items;
	long next;

	public List<CommentMessage> getItems() {
		return items;
	}

	public long getNext() {
		return next;
	}
}
