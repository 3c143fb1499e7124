/*
 * Serializable bean holding a user's brief profile, filled either field by field through setters
 * or in one step from a User through the copy constructor.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.region.PortalRegion;
import com.dormevio.zhiyue.android.model.meta.user.User;

import java.io.Serializable;

/**
 * 文章、评论、消息里带的用户简要信息
 */
public class UserInfo implements Serializable {

	/**
	 * Named userId here, while the source User exposes it as getId.
	 */
	String userId;
	String name;
	String avatar;
	int level;
	PortalRegion region;
	String addr;
	int blocked;

	public UserInfo() {
	}

	/**
	 * Copies id, name, avatar, level, region and address from the given User, which must not be
	 * null; blocked is not copied and keeps its default of 0.
	 */
	public UserInfo(User user) {
		this.userId = user.getId();
		this.name = user.getName();
		this.avatar = user.getAvatar();
		this.level = user.getLevel();
		this.region = user.getRegion();
		this.addr = user.getAddr();
	}

	public String getUserId() {
		return userId;
	}

	public void setUserId(String userId) {
		this.userId = userId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getAvatar() {
		return avatar;
	}

	public void setAvatar(String avatar) {
		this.avatar = avatar;
	}

	public int getLevel() {
		return level;
	}

	public void setLevel(int level) {
		this.level = level;
	}

	public PortalRegion getRegion() {
		return region;
	}

	public void setRegion(PortalRegion region) {
		this.region = region;
	}

	public String getAddr() {
		return addr;
	}

	public void setAddr(String addr) {
		this.addr = addr;
	}

	public int getBlocked() {
		return blocked;
	}

	public void setBlocked(int blocked) {
		this.blocked = blocked;
	}
}
