/*
 * Describes a discover category by id, name, show type number and entity number.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

/**
 * 发现中的一类用户或群
 */
public class DiscoverType {

	/**
	 * CONCAT 下一批接在后面，SWAP 换一批
	 */
	public enum ShowType {
		CONCAT, SWAP
	}

	int id;
	String name;
	/**
	 * ShowType 的序号
	 */
	int showType;
	/**
	 * 用户或群，见 DiscoverActivityFactory
	 */
	int entity;

	public DiscoverType() {
	}

	public DiscoverType(int id, String name, int showType, int entity) {
		this.id = id;
		this.name = name;
		this.showType = showType;
		this.entity = entity;
	}

	public static boolean isConcat(ShowType type) {
		// Any value other than SWAP, including null, counts as CONCAT.
		return type != ShowType.SWAP;
	}

	public ShowType showType() {
		// 0 gives CONCAT, 1 gives SWAP, and out-of-range values such as 5 fall back to CONCAT.
		// getShowType returns the raw number unchecked.
		if (showType >= 0 && showType < ShowType.values().length) {
			return ShowType.values()[showType];
		}
		return ShowType.CONCAT;
	}

	public int getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public int getShowType() {
		return showType;
	}

	public int getEntity() {
		return entity;
	}
}
