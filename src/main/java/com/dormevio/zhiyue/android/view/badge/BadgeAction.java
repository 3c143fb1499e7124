/*
 * Kinds of change a badge broadcast can carry; BadgeBroadcast sends the chosen constant's name as
 * a string extra.
 */
package com.dormevio.zhiyue.android.view.badge;

/**
 * 对角标数的操作
 */
public enum BadgeAction {
	SET, INCREASE, CLEAR, RESET
}
