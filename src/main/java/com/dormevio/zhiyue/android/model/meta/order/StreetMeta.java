/*
 * Carries the street home page response: columns, a product list, raw headlines in hl with a slot
 * for built ones, and a paging cursor. Only getLongNext derives a value, turning the next string
 * into a number.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.HeadLine;
import com.dormevio.zhiyue.android.api.model.meta.HeadLineBvo;
import com.dormevio.zhiyue.android.model.meta.clip.ClipMeta;

import java.util.List;

/**
 * 街区首页 返回格式
 *
 */
public class StreetMeta {
	List<ClipMeta> columns;
	List<OrderProductMeta> products;
	List<HeadLineBvo> hl;
	List<HeadLine> headlineBuilded;

	String next;


	public List<ClipMeta> getColumns() {
		return columns;
	}
	public void setColumns(List<ClipMeta> columns) {
		this.columns = columns;
	}
	public List<OrderProductMeta> getProducts() {
		return products;
	}
	public void setProducts(List<OrderProductMeta> products) {
		this.products = products;
	}
	public List<HeadLineBvo> getHl() {
		return hl;
	}
	public void setHl(List<HeadLineBvo> hl) {
		this.hl = hl;
	}
	public List<HeadLine> getHeadlineBuilded() {
		return headlineBuilded;
	}
	public void setHeadlineBuilded(List<HeadLine> headlineBuilded) {
		this.headlineBuilded = headlineBuilded;
	}
	public String getNext() {
		return next;
	}
	public void setNext(String next) {
		this.next = next;
	}


	/**
	 * Returns -1 when next is null or not a number, since Long.valueOf throws
	 * NumberFormatException for both; "15" gives 15.
	 */
	public long getLongNext() {
		long next = -1;
		try {
			next = Long.valueOf(this.next);
		}catch(NumberFormatException e) {}
		return next;
	}

	public void filter() {

	}
}
