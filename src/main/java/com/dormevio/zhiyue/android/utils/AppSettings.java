package com.dormevio.zhiyue.android.utils;

/**
 * 应用内固定的设置
 */
public class AppSettings {

	/** 社区发帖时拍照、选图存放的目录名 */
	public static final String CONTRIB_GALLERY_DIR = "gallery";
}
