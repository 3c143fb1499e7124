/*
 * Describes one input field of an order form: its key name, title and memo, whether it is optional
 * or editable, its input type and the candidate values of a drop-down. It is read-only, with
 * package-private fields and getters only.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.util.List;

public class OrderFieldMeta {
	public static final String ORDER_FIELD_TEL = "tel";
	public static final String ORDER_FIELD_ADDR = "addr";
	public static final String ORDER_FIELD_MEMO = "memo";

	/**
	 * Codes for the type field; for TYPE_OPTIONS, options holds the candidates and size picks
	 * which item of the data to take.
	 */
	public static final int TYPE_STRING = 0;
	public static final int TYPE_NUMBER = 1;
	public static final int TYPE_EMAIL = 2;
	public static final int TYPE_OPTIONS = 3;

	String name;
	String title;
	String memo;
	int optional; // optional =1 表示必须， optional = 0 表示可选
	int fix; // fix=1 表示不能编辑， fix = 0 表示可编辑
	int size; // 如果是输入框 表示输入长度， 如果是下拉列表，表示提取数据第几项
	int type;
	List<String> options; // 下拉列表候选数据

	public int getFix() {
		return fix;
	}

	public List<String> getOptions() {
		return options;
	}

	public String getName() {
		return name;
	}

	public String getTitle() {
		return title;
	}

	public String getMemo() {
		return memo;
	}

	public int getOptional() {
		return optional;
	}

	public int getSize() {
		return size;
	}

	public int getType() {
		return type;
	}
}
