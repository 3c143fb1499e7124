/*
 * Holds an app's id, name, icon and description plus a changeable marked flag. It can be built
 * empty or copied from a BuildParam.
 */
package com.dormevio.zhiyue.android.model.meta.app;

import com.dormevio.zhiyue.android.api.model.meta.BuildParam;

/**
 * 应用广场中的一个应用
 */
public class AppInfo {
	String id;
	String name;
	String icon;
	String desc;
	/**
	 * 已收藏
	 */
	boolean marked;

	public AppInfo() {
	}

	public AppInfo(BuildParam buildParam) {
		// The id is turned into its string form by concatenation, so 42 becomes "42". marked is
		// not copied and starts false.
		this.id = "" + buildParam.getId();
		this.name = buildParam.getName();
		this.icon = buildParam.getIcon();
		this.desc = buildParam.getIntro();
	}

	public String getId() {
		return id;
	}

	public String getName() {
		return name;
	}

	public String getIcon() {
		return icon;
	}

	public String getDesc() {
		return desc;
	}

	public boolean isMarked() {
		return marked;
	}

	public void setMarked(boolean marked) {
		this.marked = marked;
	}
}
