/*
 * Three placements for a list row's title image; the constants carry no extra data.
 */
package com.dormevio.zhiyue.android.view.activity.main.list;

/**
 * 列表中标题图片的位置：左图、右图、大图
 */
public enum MainListPicStyle {
	PIC_LEFT, PIC_RIGHT, PIC_TOPIC
}
