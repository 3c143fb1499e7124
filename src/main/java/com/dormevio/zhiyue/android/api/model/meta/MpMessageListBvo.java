/*
 * Holds a list of MpMessageBvo items as a plain bean with one getter and one setter.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class MpMessageListBvo {

	List<MpMessageBvo> items;

	public MpMessageListBvo() {
	}

	public List<MpMessageBvo> getItems() {
		return items;
	}

	public void setItems(List<MpMessageBvo> items) {
		this.items = items;
	}
}
