/*
 * Read-only holder of a blocked user's id, display name and avatar.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

/**
 * 被屏蔽的用户
 */
public class BlockedUser {
	String userId;
	String name;
	String avatar;

	public String getUserId() {
		return userId;
	}

	public String getName() {
		return name;
	}

	public String getAvatar() {
		return avatar;
	}
}
