/*
 * One message-center entry. Its type number is mapped to MessageType, and any number outside the
 * known range goes to max_invalid. The other fields hold the sender, text, semicolon-separated
 * image ids and whichever related article, contrib, comment, audio comment, coupon or order the
 * message carries.
 */
package com.dormevio.zhiyue.android.model.meta.message;

import com.dormevio.zhiyue.android.api.model.meta.CommentBvo;
import com.dormevio.zhiyue.android.api.model.meta.ContribBvo;
import com.dormevio.zhiyue.android.api.model.meta.UserInfo;
import com.dormevio.zhiyue.android.model.meta.coupon.CouponItemMeta;
import com.dormevio.zhiyue.android.model.meta.order.OrderMessageMeta;

/**
 * 消息中心的一条消息：评论、赞、关注、系统消息、订单和团购通知
 */
public class Message {

	/**
	 * 消息类型，服务端以序号下发（type）；不认识的类型为 max_invalid
	 */
	public enum MessageType {
		/**
		 * Matched by position to the server number, so max_invalid must stay last and any new type
		 * has to be inserted before it.
		 */
		comment, like, follow, system, placed_order, confirmed_order, group_product_notice, max_invalid
	}

	/**
	 * 消息所关于的文章
	 */
	public static class MessageArticle {
		String id;
		String name;

		public String getId() {
			return id;
		}

		public String getName() {
			return name;
		}
	}

	String id;
	int type;
	long time;
	UserInfo user;
	String msg;
	/**
	 * 图片 id，以 ; 分隔
	 */
	String images;
	/**
	 * 团购通知的商品 id
	 */
	String itemId;
	MessageArticle article;
	ContribBvo contrib;
	CommentBvo comment;
	CommentBvo audio;
	CouponItemMeta coupon;
	OrderMessageMeta order;

	public int getType() {
		return type;
	}

	public MessageType getEnumType() {
		// Bounding by max_invalid's ordinal means the server can never produce max_invalid as a
		// real type; for example, 6 gives group_product_notice, while 7 or -1 give max_invalid.
		if (type >= 0 && type < MessageType.max_invalid.ordinal()) {
			return MessageType.values()[type];
		}
		return MessageType.max_invalid;
	}

	public String getId() {
		return id;
	}

	public long getTime() {
		return time;
	}

	public UserInfo getUser() {
		return user;
	}

	public String getMsg() {
		return msg;
	}

	public String getImages() {
		return images;
	}

	public String getItemId() {
		return itemId;
	}

	public MessageArticle getArticle() {
		return article;
	}

	public ContribBvo getContrib() {
		return contrib;
	}

	public CommentBvo getComment() {
		return comment;
	}

	public CommentBvo getAudio() {
		return audio;
	}

	public CouponItemMeta getCoupon() {
		return coupon;
	}

	public OrderMessageMeta getOrder() {
		return order;
	}
}
