/*
 * Extends vendor data with a sharing flag and with tags for known account types. The data is
 * copied field by field from a base VoVendor. The static checks compare an id against fixed tags.
 */
package com.dormevio.zhiyue.android.model.meta.user;

import com.dormevio.zhiyue.android.api.model.meta.VoVendor;

/**
 * 用户的一个第三方账号及绑定状态
 */
public class Vender extends VoVendor {
	public static final String SINA_WEIBO_TAG = "sina";
	public static final String TENGXUN_WEIBO_TAG = "tqq";
	public static final String QQ_TAG = "qq";
	public static final String RENREN_TAG = "renren";
	public static final String WEIXIN_TAG = "weixin";

	/**
	 * 不能分享到该账号的空间
	 */
	boolean snsSpaceForbade;

	/**
	 * Copies six fields through the setters; snsSpaceForbade starts false.
	 */
	public Vender(VoVendor voVendor) {
		setId(voVendor.getId());
		setName(voVendor.getName());
		setUrl(voVendor.getUrl());
		setBinded(voVendor.isBinded());
		setExpired(voVendor.isExpired());
		setKey(voVendor.getKey());
	}

	/**
	 * 网页绑定时要保留登录的 cookie
	 */
	public static boolean needCookie(String id) {
		// Matching is exact and case-sensitive; a null id gives false.
		return SINA_WEIBO_TAG.equals(id) || TENGXUN_WEIBO_TAG.equals(id);
	}

	/**
	 * 发帖时可同步到的账号
	 */
	public static boolean supportedVender(String id) {
		// Only the sina, tqq and renren tags match; qq and weixin do not.
		return SINA_WEIBO_TAG.equals(id) || TENGXUN_WEIBO_TAG.equals(id) || RENREN_TAG.equals(id);
	}

	public boolean needCookie() {
		return needCookie(getId());
	}

	/**
	 * 已绑定且未过期
	 */
	@Override
	public boolean isBinded() {
		// A bound but expired account reads as unbound. isOriginalBinded returns the raw flag, so
		// for a bound, expired account this gives false and that gives true.
		return super.isBinded() && !isExpired();
	}

	public boolean isOriginalBinded() {
		return super.isBinded();
	}

	public boolean expired() {
		return isExpired();
	}

	public boolean isSnsSpaceForbade() {
		return snsSpaceForbade;
	}

	public void setSnsSpaceForbade(boolean snsSpaceForbade) {
		this.snsSpaceForbade = snsSpaceForbade;
	}
}
