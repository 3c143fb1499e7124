/*
 * Stores non-negative counts per badge type and id, and sums them into the totals the badge views
 * read. Every method is synchronized on the tree. The compound totals and the read-then-write
 * increase therefore each see one consistent state; nested calls re-enter the same lock.
 */
package com.dormevio.zhiyue.android.view.badge;

import java.util.HashMap;
import java.util.Map;

/**
 * 各角标的数量：每种角标下按 id（栏目、会话）分开计数，上层（个人中心、菜单首页）取下层的和
 */
public class BadgeTypeTree {

	final Map<BadgeType, Map<String, Integer>> counts = new HashMap<BadgeType, Map<String, Integer>>();

	public synchronized int get(BadgeType type, String id) {
		Map<String, Integer> ids = counts.get(type);
		if (ids == null) {
			return 0;
		}
		// A null id is read and written under the same key as the empty id, so the two share one
		// count.
		Integer count = ids.get(id == null ? "" : id);
		return count == null ? 0 : count;
	}

	public synchronized void set(BadgeType type, String id, int count) {
		Map<String, Integer> ids = counts.get(type);
		if (ids == null) {
			ids = new HashMap<String, Integer>();
			counts.put(type, ids);
		}
		// Negative counts are stored as zero, so set with -3 stores 0.
		ids.put(id == null ? "" : id, Math.max(count, 0));
	}

	/**
	 * Adds to the current value, and a decrease past zero stops at zero: 2 plus -5 stores 0.
	 */
	public synchronized void increase(BadgeType type, String id, int count) {
		set(type, id, get(type, id) + count);
	}

	/**
	 * The id stays in the map with a zero count; zero entries add nothing to totals.
	 */
	public synchronized void clear(BadgeType type, String id) {
		set(type, id, 0);
	}

	public synchronized void resetAll() {
		counts.clear();
	}

	/**
	 * Sums every id of one type; a type never set totals 0.
	 */
	public synchronized int total(BadgeType type) {
		Map<String, Integer> ids = counts.get(type);
		int total = 0;
		if (ids != null) {
			for (Integer count : ids.values()) {
				total += count;
			}
		}
		return total;
	}

	/**
	 * 个人中心的未读：消息、评论回复、通知和订单
	 */
	public synchronized int userCenterMessages() {
		return total(BadgeType.user_center_message) + total(BadgeType.user_center_comment)
				+ total(BadgeType.user_center_msg);
	}

	/**
	 * Message unreads plus the orders and shops counts.
	 */
	public synchronized int userCenterTotal() {
		return userCenterMessages() + total(BadgeType.user_center_orders) + total(BadgeType.user_center_shops);
	}

	/**
	 * 菜单首页的提示：有栏目更新、新私信、社区消息或个人中心未读
	 */
	public synchronized int homeTotal() {
		// Includes the whole user-centre total, so any user-centre count also lights the home cue.
		return total(BadgeType.clip) + total(BadgeType.chatting) + total(BadgeType.contrib_lable)
				+ userCenterTotal();
	}
}
