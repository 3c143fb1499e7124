/*
 * Carries the discussion-area message counts as a plain bean, with a helper that says whether
 * anything new is waiting.
 */
package com.dormevio.zhiyue.android.api.model.meta;

/**
 * 讨论区的新消息数：comment 为新评论，star 为新的赞，contribCount 为总数
 */
public class MyFeedback {

	int contribCount;
	int comment;
	int star;

	public MyFeedback() {
	}

	public MyFeedback(int contribCount, int comment, int star) {
		this.contribCount = contribCount;
		this.comment = comment;
		this.star = star;
	}

	public int getContribCount() {
		return contribCount;
	}

	public void setContribCount(int contribCount) {
		this.contribCount = contribCount;
	}

	public int getComment() {
		return comment;
	}

	public void setComment(int comment) {
		this.comment = comment;
	}

	public int getStar() {
		return star;
	}

	public void setStar(int star) {
		this.star = star;
	}

	/**
	 * Only contribCount is checked, so a total of 0 or below means no message even when comment or
	 * star is positive.
	 */
	public boolean noMessage() {
		return contribCount <= 0;
	}

	@Override
	public String toString() {
		// Prints only the total; for example, counts (3, 2, 1) print as "3".
		return String.valueOf(contribCount);
	}
}
