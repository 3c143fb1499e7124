/*
 * Lists the notice categories and maps integer codes onto them. Codes 0 to 9 follow the
 * declaration order from ARTICLE to GROUP_PRODUCT_NOTICE, and 101 gives GROUP_CHATTING_MESSAGE.
 * Every other code returns null, and MAX has no code.
 */
package com.dormevio.zhiyue.android.service;

public enum NoticeType {
	ARTICLE, //评论 打赏
	CHATTING,// 私信
	SYSTEM_MESSAGE,//通知
	SYSTEM_COMMENT_REPLY, //评论回复
	CONTRIB, //求稿
	BAN,
	COUPON, //优惠券
	ORDER, //订单消息
	SHOPER, //圈子
	GROUP_PRODUCT_NOTICE, //分享 团购 优惠
	GROUP_CHATTING_MESSAGE, //新消息
	MAX;

	public static NoticeType getNoticeType(int type) {

		NoticeType noticeType = null;
		switch (type) {
		case 0:
			noticeType = ARTICLE;
			break;
		case 1:
			noticeType = CHATTING;
			break;
		case 2:
			noticeType = SYSTEM_MESSAGE;
			break;
		case 3:
			noticeType = SYSTEM_COMMENT_REPLY;
			break;
		case 4:
			noticeType = CONTRIB;
			break;
		case 5:
			noticeType = BAN;
			break;
		case 6:
			noticeType = COUPON;
			break;
		case 7:
			noticeType = ORDER;
			break;
		case 8:
			noticeType = SHOPER;
			break;
		case 9:
			noticeType = GROUP_PRODUCT_NOTICE;
			break;
		case 101:
			noticeType = GROUP_CHATTING_MESSAGE;
			break;
		}
		
		return noticeType;
	}
}
