/*
 * Holds one product line of an order; price stays a string and is parsed only on request, and the
 * image field is split into ids only on request.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 订单中的一种商品及其数量
 */
public class OrderProductCountMeta implements Serializable {
	String id;
	String name;
	int num;
	String price;
	/**
	 * 图片 id，多张以 ; 分隔
	 */
	String image;

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getNum() {
		return num;
	}

	public String getPrice() {
		return price;
	}

	/**
	 * Any parse failure, including a null or non-numeric price, gives 0 instead of an exception.
	 */
	public double getDoublePrice() {
		try {
			return Double.parseDouble(price);
		} catch (Exception e) {
			return 0;
		}
	}

	public String getImage() {
		return image;
	}

	/**
	 * A null image gives an empty array; "a;b" gives two ids.
	 */
	public String[] getImages() {
		return image == null ? new String[0] : image.split(";");
	}
}
