/*
 * Plain holder of startup resources: a navigation title image, a splash image with its display
 * time, height and width, a list of HeadLineBvo and an AdBvo. It has no logic beyond accessors.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

public class AppResourceBvo {

	String naviTitleImg;
	String splash;
	/**
	 * The three splash ints are 0 until set, and the string and object fields are null.
	 */
	int splashTime;
	int splashHeight;
	int splashWidth;
	List<HeadLineBvo> hl;
	AdBvo ad;

	public AppResourceBvo() {
	}

	public String getNaviTitleImg() {
		return naviTitleImg;
	}

	public void setNaviTitleImg(String naviTitleImg) {
		this.naviTitleImg = naviTitleImg;
	}

	public String getSplash() {
		return splash;
	}

	public void setSplash(String splash) {
		this.splash = splash;
	}

	public int getSplashTime() {
		return splashTime;
	}

	public void setSplashTime(int splashTime) {
		this.splashTime = splashTime;
	}

	public int getSplashHeight() {
		return splashHeight;
	}

	public void setSplashHeight(int splashHeight) {
		this.splashHeight = splashHeight;
	}

	public int getSplashWidth() {
		return splashWidth;
	}

	public void setSplashWidth(int splashWidth) {
		this.splashWidth = splashWidth;
	}

	public List<HeadLineBvo> getHl() {
		return hl;
	}

	public void setHl(List<HeadLineBvo> hl) {
		this.hl = hl;
	}

	public AdBvo getAd() {
		return ad;
	}

	public void setAd(AdBvo ad) {
		this.ad = ad;
	}

}
