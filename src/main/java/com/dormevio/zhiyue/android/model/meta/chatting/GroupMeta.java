/*
 * Holds a group's id, name, description, image id, type, member count, member limit and three
 * status numbers. type, members and max have getters only. The other fields, including push,
 * visible and apply, can be set, so status changes are recorded on the object itself.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * 群
 */
public class GroupMeta {
	String id;
	String name;
	String desc;
	String imageId;
	/**
	 * 0 公开群，可直接加入；其它需审核
	 */
	int type;
	/**
	 * members is the current count and max the limit; nothing here checks one against the other.
	 */
	int members;
	int max;
	/**
	 * 1 接收推送，0 不接收，-1 未知
	 */
	int push;
	/**
	 * 1 已加入，0 未加入，-1 未知
	 */
	int visible;
	/**
	 * 1 已申请待审核，-1 未通过或未知
	 */
	int apply;

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public void setDesc(String desc) {
		this.desc = desc;
	}

	public String getImageId() {
		return imageId;
	}

	public void setImageId(String imageId) {
		this.imageId = imageId;
	}

	public int getType() {
		return type;
	}

	public int getMembers() {
		return members;
	}

	public int getMax() {
		return max;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public int getVisible() {
		return visible;
	}

	public void setVisible(int visible) {
		this.visible = visible;
	}

	public int getApply() {
		return apply;
	}

	public void setApply(int apply) {
		this.apply = apply;
	}
}
