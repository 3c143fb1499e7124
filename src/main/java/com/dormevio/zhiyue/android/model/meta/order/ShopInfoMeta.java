/*
 * Holds the shop a coupon belongs to. It is built either empty or from its fields plus the owner's
 * user object, of which only the name is kept.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.VoUserMe;

import java.util.Map;

/**
 * 优惠券所属的商店
 */
public class ShopInfoMeta {
	String itemId;
	String name;
	String tel;
	String ownerId;
	String ownerName;
	Map<String, String> params;

	public ShopInfoMeta() {
	}

	public ShopInfoMeta(String itemId, String name, String tel, String ownerId, VoUserMe owner,
			Map<String, String> params) {
		this.itemId = itemId;
		this.name = name;
		this.tel = tel;
		this.ownerId = ownerId;
		// A null owner gives an empty name rather than null.
		this.ownerName = owner == null ? "" : owner.getName();
		this.params = params;
	}

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public String getTel() {
		return tel;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public Map<String, String> getParams() {
		return params;
	}

	/**
	 * 商店没有关闭私信时可以给店主发消息
	 */
	public boolean canMessage() {
		// Messaging is allowed unless the flag is present and not "1": missing params or a missing
		// flag give true, "1" gives true, and "0" gives false.
		return params == null || params.get(OrderItemMeta.PARAM_MSG) == null
				|| params.get(OrderItemMeta.PARAM_MSG).equals("1");
	}
}
