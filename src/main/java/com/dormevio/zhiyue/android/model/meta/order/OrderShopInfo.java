/*
 * Gathers the fields a shop preview shows into one object, copied either from an existing shop's
 * OrderItemMeta or passed in one by one. The OrderItemMeta constructor delegates to the full
 * constructor, then builds its own picture list and keeps the source meta. The full constructor
 * stores every argument as given and leaves meta null. Values are exposed through getters only;
 * clipName and tagName are stored but have no getter here.
 */
package com.dormevio.zhiyue.android.model.meta.order;

import com.dormevio.zhiyue.android.api.model.meta.ImageInfo;
import com.dormevio.zhiyue.android.model.meta.draft.ImageDraftImpl;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 商店预览页显示的商店信息：来自已有的商店，或来自正在新建、编辑的内容
 */
public class OrderShopInfo {
	/**
	 * 商店的 itemId，新建时为空
	 */
	String orderId;
	String orderTitle;
	String orderMemo;
	long createTime;
	long updateTime;
	String clipName;
	String tagName;
	String ownerId;
	String ownerName;
	String ownerNickName;
	String ownerPhone;
	String ownerAddress;
	String ownerMemo;
	boolean canMessage;
	ImageDraftImpl icon;
	String lat;
	String lng;
	String shopHoursBegin;
	String shopHoursEnd;
	List<ImageDraftImpl> pics;
	OrderItemMeta meta;

	/**
	 * Maps an existing shop: tagName is passed as null, and the icon is built only when the image
	 * id is not blank. The null pics argument is replaced right after.
	 */
	public OrderShopInfo(OrderItemMeta meta) {
		this(meta.getItemId(), meta.getTitle(), meta.getMemo(), meta.getCreateTime(), meta.getUpdateTime(),
				meta.getClipName(), null, meta.getOwnerUserId(), meta.getOwnerName(), meta.getOwnerUserName(),
				meta.getOwnerTel(), meta.getOwnerAddress(), meta.getOwnerMemo(), meta.canMessage(),
				StringUtils.isBlank(meta.getImageId()) ? null : new ImageDraftImpl(meta.getImageId(), false),
				meta.getLat(), meta.getLng(), meta.getOpenTime(), meta.getCloseTime(), null);
		// A fresh list is built each time, so on this path getPics is never null, even when the
		// meta has no pictures.
		this.pics = new ArrayList<ImageDraftImpl>();
		if (meta.getPics() != null) {
			for (ImageInfo pic : meta.getPics()) {
				// Each picture gets its own ImageDraftImpl, in source order.
				pics.add(new ImageDraftImpl(pic));
			}
		}
		// meta is set only here; objects made with the full constructor return null from getMeta.
		this.meta = meta;
	}

	/**
	 * Stores each argument as given, with no copies and no null checks, so pics may stay null;
	 * meta is not set.
	 */
	public OrderShopInfo(String orderId, String orderTitle, String orderMemo, long createTime, long updateTime,
			String clipName, String tagName, String ownerId, String ownerName, String ownerNickName, String ownerPhone,
			String ownerAddress, String ownerMemo, boolean canMessage, ImageDraftImpl icon, String lat, String lng,
			String shopHoursBegin, String shopHoursEnd, List<ImageDraftImpl> pics) {
		this.orderId = orderId;
		this.orderTitle = orderTitle;
		this.orderMemo = orderMemo;
		this.createTime = createTime;
		this.updateTime = updateTime;
		this.clipName = clipName;
		this.tagName = tagName;
		this.ownerId = ownerId;
		this.ownerName = ownerName;
		this.ownerNickName = ownerNickName;
		this.ownerPhone = ownerPhone;
		this.ownerAddress = ownerAddress;
		this.ownerMemo = ownerMemo;
		this.canMessage = canMessage;
		this.icon = icon;
		this.lat = lat;
		this.lng = lng;
		this.shopHoursBegin = shopHoursBegin;
		this.shopHoursEnd = shopHoursEnd;
		this.pics = pics;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getOrderTitle() {
		return orderTitle;
	}

	public String getOrderMemo() {
		return orderMemo;
	}

	public long getCreateTime() {
		return createTime;
	}

	public long getUpdateTime() {
		return updateTime;
	}

	public String getOwnerId() {
		return ownerId;
	}

	public String getOwnerName() {
		return ownerName;
	}

	public String getOwnerNickName() {
		return ownerNickName;
	}

	public String getOwnerPhone() {
		return ownerPhone;
	}

	public String getOwnerAddress() {
		return ownerAddress;
	}

	public boolean isCanMessage() {
		return canMessage;
	}

	public ImageDraftImpl getIcon() {
		return icon;
	}

	public String getLat() {
		return lat;
	}

	public String getLng() {
		return lng;
	}

	public String getShopHoursBegin() {
		return shopHoursBegin;
	}

	public String getShopHoursEnd() {
		return shopHoursEnd;
	}

	public List<ImageDraftImpl> getPics() {
		return pics;
	}

	public OrderItemMeta getMeta() {
		return meta;
	}
}
