/*
 * Immutable bundle of eight drawable ids, one per system column, read back through plain getters.
 * All eight constructor parameters are ints, so callers such as VerticalImgGetter must keep the
 * parameter order; a swapped pair still compiles and silently shows the wrong icon.
 */
package com.dormevio.zhiyue.android.view.navigation.model.pojo;

/**
 * 系统栏目（订阅、收藏、讨论、私信、投稿、扫码、订单、分享应用）的默认图标
 */
public class ItemImgResIds {
	final int userFeed;
	final int myLiked;
	final int discuss;
	final int chatting;
	final int postnew;
	final int qr;
	final int order;
	final int shareApp;

	public ItemImgResIds(int userFeed, int myLiked, int discuss, int chatting,
			int postnew, int qr, int order, int shareApp) {
		this.userFeed = userFeed;
		this.myLiked = myLiked;
		this.discuss = discuss;
		this.chatting = chatting;
		this.postnew = postnew;
		this.qr = qr;
		this.order = order;
		this.shareApp = shareApp;
	}

	public int getUserFeed() {
		return userFeed;
	}

	public int getMyLiked() {
		return myLiked;
	}

	public int getDiscuss() {
		return discuss;
	}

	public int getChatting() {
		return chatting;
	}

	public int getPostnew() {
		return postnew;
	}

	public int getQr() {
		return qr;
	}

	public int getOrder() {
		return order;
	}

	public int getShareApp() {
		return shareApp;
	}
}
