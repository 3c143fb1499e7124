/*
 * Pairs an item id with an int type through plain accessors; ArticleBvo carries one as its
 * sellItem.
 */
package com.dormevio.zhiyue.android.api.model.meta;

public class SellItem {
	String itemId;
	int type;

	public void setType(int type) {
		this.type = type;
	}

	public void setItemId(String itemId) {
		this.itemId = itemId;
	}

	public int getType() {
		return type;
	}

	public String getItemId() {
		return itemId;
	}
}
