/*
 * Wraps a list of portal items, storing the given list without copying it.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import java.util.List;

/**
 * 门户下的全部应用
 */
public class PortalAll {
	List<PortalAllItem> items;

	public PortalAll(List<PortalAllItem> items) {
		this.items = items;
	}
}
