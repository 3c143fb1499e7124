/*
 * Wraps the default contact fields for a new shop; the list constructor replaces a null list with
 * an empty one, while the no-argument constructor leaves it null.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.ArrayList;
import java.util.List;

/**
 * 新建商店时默认的联系方式字段
 */
public class OrderDefaultsMeta {
	List<OrderFieldMeta> fields;

	public OrderDefaultsMeta() {
	}

	public OrderDefaultsMeta(List<OrderFieldMeta> fields) {
		this.fields = fields == null ? new ArrayList<OrderFieldMeta>(0) : fields;
	}

	public List<OrderFieldMeta> getFields() {
		return fields;
	}
}
