/*
 * Routes incoming pushes into per-category Notice batches. A push's integer type is mapped to a
 * NoticeType, then to a Notice.ShowType, which is the map key. add creates a batch the first time
 * a category appears, while get only looks one up. clear empties every batch before dropping them
 * from the map.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

import java.util.Collection;
import java.util.HashMap;

public class NoticeManager {

	/**
	 * The initial capacity is the ordinal of MAX, which is 6.
	 */
	HashMap<Notice.ShowType, Notice> noticeHashMap = new HashMap<Notice.ShowType, Notice>(Notice.ShowType.MAX.ordinal());

	public  Notice get(PushVO push){

		int type = push.getType();
		NoticeType noticeType = NoticeType.getNoticeType(type);
		Notice.ShowType showType = getNoticeShowType(noticeType);
		assert showType != null;

		return  noticeHashMap.get(showType);
	}
	
	/**
	 * For example, a push of type 1 maps to CHATTING, then to NEW_MESSAGE. It is appended to that
	 * batch, and the batch is returned so the caller can merge or format it.
	 */
	public Notice add(PushVO push, int noticeId) {
		
		int type = push.getType();
		NoticeType noticeType = NoticeType.getNoticeType(type);
		Notice.ShowType showType = getNoticeShowType(noticeType);
		assert showType != null;
		Notice notice = noticeHashMap.get(showType);
		if(notice == null) {
			notice = new Notice(showType);
			noticeHashMap.put(showType, notice);
		}
		notice.add(new NoticeMeta(noticeId, push));
		return notice;
	}

	public void clear(){
		Collection<Notice> notices =  noticeHashMap.values();
		for (Notice notice : notices)
			notice.clear();
		noticeHashMap.clear();
	}

	/**
	 * Several notice types share one display category. BAN, GROUP_CHATTING_MESSAGE and MAX reach
	 * the default branch and yield null.
	 */
	public static  Notice.ShowType getNoticeShowType(NoticeType type) {

		Notice.ShowType showType;

		switch (type) {
			case ARTICLE:
				showType = Notice.ShowType.ARTICLE;
				break;
			case CHATTING:
				showType = Notice.ShowType.NEW_MESSAGE;
				break;
			case SYSTEM_COMMENT_REPLY:
			case CONTRIB:
				showType = Notice.ShowType.COMMENT_REPLY;
				break;
			case COUPON:
				showType = Notice.ShowType.COUPON;
				break;
			case ORDER:
			case SHOPER:
			case GROUP_PRODUCT_NOTICE:
				showType =  Notice.ShowType.ORDER;
				break;
			case SYSTEM_MESSAGE :
				showType = Notice.ShowType.SYSTEM_MESSAGE;
				break;
			default:
				showType = null;
				break;
		}

		return  showType;
	}
	
}
