/*
 * Immutable pair of counts, new private messages and new post activity, set only in the
 * constructor.
 */
package com.dormevio.zhiyue.android.model.meta.personal;

/**
 * 新私信数和新帖子动态数
 */
public class UserOtherCount {
	final int mpNew;
	final int contribs;

	public UserOtherCount(int mpNew, int contribs) {
		this.mpNew = mpNew;
		this.contribs = contribs;
	}

	public int getContribs() {
		return contribs;
	}
}
