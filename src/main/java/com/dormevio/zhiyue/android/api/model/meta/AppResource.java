/*
 * Resource bean built from an AppResourceBvo: the constructor copies seven fields through the
 * inherited setters and adds the prepared headline list.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import java.util.List;

/**
 * 由 AppResourceBvo 构建的应用资源，headLines 为已构建的头条
 */
public class AppResource extends AppResourceBvo {

	List<HeadLine> headLines;

	public AppResource() {
	}

	/**
	 * bvo must be non-null, since its getters are called directly; headLines is kept as given, not
	 * copied.
	 */
	public AppResource(AppResourceBvo bvo, List<HeadLine> headLines) {
		setNaviTitleImg(bvo.getNaviTitleImg());
		setSplash(bvo.getSplash());
		setSplashTime(bvo.getSplashTime());
		setSplashWidth(bvo.getSplashWidth());
		setSplashHeight(bvo.getSplashHeight());
		setHl(bvo.getHl());
		setAd(bvo.getAd());
		this.headLines = headLines;
	}

	public List<HeadLine> getHeadLines() {
		return headLines;
	}

	public void setHeadLines(List<HeadLine> headLines) {
		this.headLines = headLines;
	}
}
