/*
 * Holds an app's build settings: id, names, icons, covers, theme, intro, list and cover switches,
 * ad settings, splash, the umeng and umengAndroid strings, version and app type, push, four
 * Android-specific strings, contribution and store switches, a runtime map and a qr string. Every
 * member is a private field with a plain getter and setter and no validation, so values come out
 * exactly as stored.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.Map;

public class BuildParam {

	/**
	 * id is a long, unlike the int switches below, so it holds values beyond the int range.
	 */
	private long id;
	/**
	 * icon, icon2x and largeIcon are three independent strings; no accessor falls back from one to
	 * another when one is null.
	 */
	private String icon;
	private String icon2x;
	private String largeIcon;
	private String ename;
	private String name;
	/**
	 * cover5, coverSmall and cover are likewise kept apart, and getCover returns only cover.
	 */
	private String cover5;
	private String coverSmall;
	private String cover;
	private String theme;
	private String intro;

	/**
	 * These int fields start at 0, so a value that was never set reads the same as an explicit 0.
	 */
	private int listStyle;
	private int hideCover;
	private int userUpload;
	private int full;
	private int ad;
	/**
	 * adSlot and androidAdSlot are separate strings; getAdSlot never substitutes the Android one.
	 */
	private String adSlot;
	private String androidAdSlot;

	private String splash;

	/**
	 * umeng and umengAndroid are also two separate strings, with no fallback between them.
	 */
	private String umeng;
	private String umengAndroid;

	/**
	 * version is a String while appType is an int, so nothing here parses or compares version as a
	 * number.
	 */
	private String version;
	private int appType;
	private int push;
	/**
	 * The four Android strings are independent; none is derived from the others.
	 */
	private String androidHi;
	private String androidLow;
	private String androidMed;
	private String androidHi2;

	private int contrib;
	private int appStore;
	private int listTemplate;
	private int defaultShare;
	/**
	 * getRuntime returns this map itself, not a copy, so a caller's edits change this object. The
	 * map is null until set.
	 */
	private Map<String, String> runtime;
	private String qr;

	public String getQr() {
		return qr;
	}

	public void setQr(String qr) {
		this.qr = qr;
	}

	public Map<String, String> getRuntime() {
		return runtime;
	}

	public void setRuntime(Map<String, String> runtime) {
		this.runtime = runtime;
	}

	public int getUserUpload() {
		return userUpload;
	}

	public void setUserUpload(int userUpload) {
		this.userUpload = userUpload;
	}

	public int getFull() {
		return full;
	}

	public void setFull(int full) {
		this.full = full;
	}

	/**
	 * The no-argument constructor leaves every string and the map null and every number 0.
	 */
	public BuildParam() {
	}

	public long getId() {
		return id;
	}

	public void setId(long id) {
		this.id = id;
	}

	public String getEname() {
		return ename;
	}

	public void setEname(String ename) {
		this.ename = ename;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getIcon() {
		return icon;
	}

	public void setIcon(String icon) {
		this.icon = icon;
	}

	public String getIcon2x() {
		return icon2x;
	}

	public void setIcon2x(String icon2x) {
		this.icon2x = icon2x;
	}

	public String getLargeIcon() {
		return largeIcon;
	}

	public void setLargeIcon(String largeIcon) {
		this.largeIcon = largeIcon;
	}

	public String getCover() {
		return cover;
	}

	public void setCover(String cover) {
		this.cover = cover;
	}

	public String getCoverSmall() {
		return coverSmall;
	}

	public void setCoverSmall(String coverSmall) {
		this.coverSmall = coverSmall;
	}

	public String getCover5() {
		return cover5;
	}

	public void setCover5(String cover5) {
		this.cover5 = cover5;
	}

	public String getUmeng() {
		return umeng;
	}

	public void setUmeng(String umeng) {
		this.umeng = umeng;
	}

	public String getUmengAndroid() {
		return umengAndroid;
	}

	public void setUmengAndroid(String umengAndroid) {
		this.umengAndroid = umengAndroid;
	}

	public int getListStyle() {
		return listStyle;
	}

	public void setListStyle(int listStyle) {
		this.listStyle = listStyle;
	}

	public int getHideCover() {
		return hideCover;
	}

	public void setHideCover(int hideCover) {
		this.hideCover = hideCover;
	}

	public String getIntro() {
		return intro;
	}

	public void setIntro(String intro) {
		this.intro = intro;
	}

	public int getAd() {
		return ad;
	}

	public void setAd(int ad) {
		this.ad = ad;
	}

	public String getAdSlot() {
		return adSlot;
	}

	public void setAdSlot(String adSlot) {
		this.adSlot = adSlot;
	}

	public String getAndroidAdSlot() {
		return androidAdSlot;
	}

	public void setAndroidAdSlot(String androidAdSlot) {
		this.androidAdSlot = androidAdSlot;
	}

	public int getPush() {
		return push;
	}

	public void setPush(int push) {
		this.push = push;
	}

	public String getSplash() {
		return splash;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public String getAndroidHi() {
		return androidHi;
	}

	public void setAndroidHi(String androidHi) {
		this.androidHi = androidHi;
	}

	public String getAndroidMed() {
		return androidMed;
	}

	public void setAndroidMed(String androidMed) {
		this.androidMed = androidMed;
	}

	public String getAndroidLow() {
		return androidLow;
	}

	public void setAndroidLow(String androidLow) {
		this.androidLow = androidLow;
	}

	public String getAndroidHi2() {
		return androidHi2;
	}

	public void setAndroidHi2(String androidHi2) {
		this.androidHi2 = androidHi2;
	}

	public String getVersion() {
		return version;
	}

	public void setVersion(String version) {
		this.version = version;
	}

	public String getTheme() {
		return theme;
	}

	public void setTheme(String theme) {
		this.theme = theme;
	}

	public int getAppType() {
		return appType;
	}

	public void setAppType(int appType) {
		this.appType = appType;
	}

	public int getContrib() {
		return contrib;
	}

	public void setContrib(int contrib) {
		this.contrib = contrib;
	}

	public int getAppStore() {
		return appStore;
	}

	public void setAppStore(int appStore) {
		this.appStore = appStore;
	}

	public int getListTemplate() {
		return listTemplate;
	}

	public void setListTemplate(int listTemplate) {
		this.listTemplate = listTemplate;
	}

	public int getDefaultShare() {
		return defaultShare;
	}

	public void setDefaultShare(int defaultShare) {
		this.defaultShare = defaultShare;
	}

}
