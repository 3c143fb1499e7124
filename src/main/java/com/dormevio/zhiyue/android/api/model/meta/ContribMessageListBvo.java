/*
 * One page of discussion notices, with a string next value kept beside the items.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class ContribMessageListBvo {

	List<ContribMessageBvo> items;
	String next;

	public ContribMessageListBvo() {
	}

	public List<ContribMessageBvo> getItems() {
		return items;
	}

	public void setItems(List<ContribMessageBvo> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
