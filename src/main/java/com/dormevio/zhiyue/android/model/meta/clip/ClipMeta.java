/*
 * Describes one column as the server sends it, with its type and sub-type kept as integer
 * ordinals. getColumnType and toSubType turn those ordinals back into enums. The shop, product and
 * coupon checks all go through toSubType, so an out-of-range sub falls back to NO_SUB and each
 * check returns false. Tags reuse the order product tag shape and are serializable.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import com.dormevio.zhiyue.android.model.meta.order.OrderProductMeta;

import java.io.Serializable;
import java.util.List;
import java.util.Map;

/**
 * 栏目
 */
public class ClipMeta {

	/**
	 * 栏目类型，服务端以序号下发（type）
	 */
	public enum ColumnType {
		/**
		 * Constants are matched by position against the server's type number, so new values must
		 * go at the end; reordering would change what every stored number means.
		 */
		normal, article, search, privated, square, qr, splitter, publish, plugin, contrib, chatting, usercenter, user, sp, shareApp, setting, post, order, street, feed
	}

	/**
	 * 栏目子类型，服务端以序号下发（sub）
	 */
	public enum SubType {
		/**
		 * Matched by position like ColumnType; for example, sub 3 maps to COUPON.
		 */
		NO_SUB, ORDER, SP, COUPON, PRODUCT, NEW_PRODUCT
	}

	/**
	 * 栏目下的子栏目（标签）
	 */
	public static class Tag extends OrderProductMeta.Tag implements Serializable {

		public Tag() {
		}

		public Tag(String id, String name) {
			super(id, name);
		}
	}

	String id;
	String itemId;
	String name;
	String desc;
	String image;
	String icon;
	String url;
	/**
	 * 栏目类型：ColumnType 的序号
	 */
	int type;
	/**
	 * 列表模板：CardLink.ShowType 的序号
	 */
	int template;
	/**
	 * 菜单图标样式
	 */
	int showType;
	/**
	 * 子类型：SubType 的序号
	 */
	int sub;
	/**
	 * 1 允许投稿
	 */
	int contrib;
	/**
	 * 1 允许发布文章
	 */
	int editable;
	/**
	 * 栏目可见性，1 代表登陆用户，2 标识所有用户
	 */
	int role;
	/**
	 * 底部导航中的位置，大于 0 时显示在底部导航
	 */
	int hpos;
	/**
	 * 底部导航中的文字
	 */
	String htext;
	boolean lbs;
	/**
	 * 子栏目中没有“全部”
	 */
	boolean noneAll;
	List<Tag> tags;
	Map<String, String> params;

	/**
	 * A number that is negative, or at least the number of constants, becomes NO_SUB instead of
	 * throwing, so a constant is always returned.
	 */
	public static SubType toSubType(int sub) {
		if (sub >= 0 && sub < SubType.values().length) {
			return SubType.values()[sub];
		}
		return SubType.NO_SUB;
	}

	/**
	 * 内容栏目的图片由用户定义，其它栏目有系统默认图片
	 */
	public static boolean userDefinedType(ColumnType columnType) {
		return columnType == ColumnType.normal || columnType == ColumnType.privated || columnType == ColumnType.plugin;
	}

	/**
	 * Unlike toSubType, an unknown type number yields null, so comparing the result against any
	 * constant gives false.
	 */
	public ColumnType getColumnType() {
		if (type >= 0 && type < ColumnType.values().length) {
			return ColumnType.values()[type];
		}
		return null;
	}

	/**
	 * Returns the first tag's id only when noneAll is set and there is at least one tag; otherwise
	 * it returns null.
	 */
	public String getFirstTag() {
		if (tags == null || tags.size() == 0 || !noneAll) {
			return null;
		}
		return tags.get(0).getId();
	}

	public boolean isShop() {
		return toSubType(sub) == SubType.ORDER;
	}

	public boolean isProduct() {
		SubType subType = toSubType(sub);
		// Both the older and the newer product sub-types count as product columns.
		return subType == SubType.PRODUCT || subType == SubType.NEW_PRODUCT;
	}

	public boolean isCoupon() {
		return toSubType(sub) == SubType.COUPON;
	}

	public String getId() {
		return id;
	}

	public void setId(String id) {
		this.id = id;
	}

	public String getItemId() {
		return itemId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getDesc() {
		return desc;
	}

	public String getImage() {
		return image;
	}

	public String getIcon() {
		return icon;
	}

	public String getUrl() {
		return url;
	}

	public int getType() {
		return type;
	}

	public void setType(int type) {
		this.type = type;
	}

	public int getTemplate() {
		return template;
	}

	public int getShowType() {
		return showType;
	}

	public int getSub() {
		return sub;
	}

	public int getContrib() {
		return contrib;
	}

	public int getEditable() {
		return editable;
	}

	public int getRole() {
		return role;
	}

	public int getHpos() {
		return hpos;
	}

	public String getHtext() {
		return htext;
	}

	public boolean isLbs() {
		return lbs;
	}

	public boolean isNoneAll() {
		return noneAll;
	}

	public List<Tag> getTags() {
		return tags;
	}

	public Map<String, String> getParams() {
		return params;
	}
}
