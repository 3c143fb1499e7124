/*
 * Pairs a notification id with the push content it shows, both fixed at construction.
 */
package com.dormevio.zhiyue.android.service;

import com.dormevio.zhiyue.android.model.meta.push.PushVO;

/**
 * 一条已发出的通知：通知 id 和它的推送内容
 */
public class NoticeMeta {

	final int noticeId;
	final PushVO push;

	public NoticeMeta(int noticeId, PushVO push) {
		this.noticeId = noticeId;
		this.push = push;
	}

	public int getNoticeId() {
		return noticeId;
	}

	public PushVO getPush() {
		return push;
	}
}
