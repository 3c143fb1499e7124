/*
 * Read-only permission flags for the current user on a product, kept as int codes rather than
 * booleans.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 当前用户对商品的管理权限：已上栏目、可编辑
 */
public class ProductAdminMeta implements Serializable {
	int cliped;
	int editable;

	public int getCliped() {
		return cliped;
	}

	public int getEditable() {
		return editable;
	}
}
