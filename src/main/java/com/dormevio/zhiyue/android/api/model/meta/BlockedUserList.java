/*
 * One page of blocked users, with a string next value kept beside the items.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.contrib.BlockedUser;
import java.util.List;

public class BlockedUserList {

	List<BlockedUser> items;
	String next;

	public BlockedUserList() {
	}

	public List<BlockedUser> getItems() {
		return items;
	}

	public void setItems(List<BlockedUser> items) {
		this.items = items;
	}

	public String getNext() {
		return next;
	}

	public void setNext(String next) {
		this.next = next;
	}
}
