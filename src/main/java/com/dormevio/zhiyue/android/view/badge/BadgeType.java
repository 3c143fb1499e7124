/*
 * Badge categories, used as the top-level keys of the badge count tree.
 */
package com.dormevio.zhiyue.android.view.badge;

/**
 * 角标的种类：栏目有更新、私信会话、个人中心的各类消息、社区消息
 */
public enum BadgeType {
	clip, chatting, user_center_message, user_center_comment, user_center_msg, user_center_orders, user_center_shops, contrib_lable
}
