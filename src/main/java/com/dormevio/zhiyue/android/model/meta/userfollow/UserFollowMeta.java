/*
 * Read-only holder of one followed item id.
 */
package com.dormevio.zhiyue.android.model.meta.userfollow;

/**
 * 用户关注的栏目
 */
public class UserFollowMeta {
	String itemId;

	public String getItemId() {
		return itemId;
	}
}
