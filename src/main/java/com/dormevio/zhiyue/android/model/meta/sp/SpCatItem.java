/*
 * Category record with five string fields, set by the all-args constructor or left null by the
 * no-arg one. There are no setters, but code in the same package writes the fields directly, as
 * SpCatList does for the root node.
 */
package com.dormevio.zhiyue.android.model.meta.sp;

public class SpCatItem {
	String id;
	String name;
	String parent;
	String lbs;
	String update;

	public SpCatItem() {
	}

	public SpCatItem(String id, String name, String parent, String lbs,
			String update) {
		super();
		this.id = id;
		this.name = name;
		this.parent = parent;
		this.lbs = lbs;
		this.update = update;
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getParent() {
		return parent;
	}

	public String getLbs() {
		return lbs;
	}

	public String getUpdate() {
		return update;
	}

	/**
	 * Only the exact string "1" gives true; null or any other value gives false.
	 */
	public boolean isLbs() {
		return "1".equals(lbs);
	}

}
