/*
 * Read-only shop member record: user id, name, avatar and the time the member joined.
 */
package com.dormevio.zhiyue.android.model.meta.order;

/**
 * 商店的会员
 */
public class OrderMemberMeta {
	String userId;
	String name;
	String avatar;
	/**
	 * 加入时间
	 */
	long time;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}

	public long getTime() {
		return time;
	}
}
