/*
 * Read-only location and owner data of a product's shop; the coordinates stay strings and must be
 * parsed before any numeric use.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import java.io.Serializable;

/**
 * 商品所属商店的位置和店主
 */
public class SimpleShopMeta implements Serializable {
	String lat;
	String lng;
	String ownerId;
	String ownerAvatar;
	String ownerAddress;

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerAvatar() {
		return ownerAvatar;
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}
}
