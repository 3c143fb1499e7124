/*
 * Holds the fields common to a contribution. Identity, creator details and creation time are fixed
 * at construction, while target, location and article item id can change later.
 */
package com.dormevio.zhiyue.android.model.meta.contrib;

public class ContribMeta {

	final String id;
	final String creater;
	final String createrName;
	final int createrLevel;
	final String createrImageId;
	final long createTime;
	String target;
	String loc;
	/**
	 * Set by ContribItem.build from the embedded article's data.
	 */
	String itemId; // 文章itemid

	public String getCreater() {
		return creater;
	}

	public String getLoc() {
		return loc;
	}

	public String getItemId() {
		return itemId;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public ContribMeta(String id, String creater, String createrName,
			int createrLevel, String createrImageId, long createTime,
			String target, String loc) {
		this.id = id;
		this.creater = creater;
		this.createrName = createrName;
		this.createrLevel = createrLevel;
		this.createrImageId = createrImageId;
		this.createTime = createTime;
		this.target = target;
		this.loc = loc;
	}

	/**
	 * Returns false for a different id; otherwise replaces the target only when the other one is
	 * non-null, and returns true.
	 */
	public boolean merge(ContribMeta ci) {
		if (!id.equals(ci.getId()))
			return false;

		if (ci.getTarget() != null) {
			this.target = ci.getTarget();
		}
		return true;
	}

	public String getTarget() {
		return target;
	}

	public String getId() {
		return id;
	}

	public String getCreaterName() {
		return createrName;
	}

	public String getCreaterImageId() {
		return createrImageId;
	}

	public int getCreaterLevel() {
		return createrLevel;
	}

	public long getCreateTime() {
		return createTime;
	}

}
