/*
 * getHaveFlag needs all bits of flag: value 6 has flag 2 but not flag 3. parseInt turns null or
 * non-numeric text into 0.
 */
package com.dormevio.zhiyue.android.utils;

public class NumberUtils {

	/** value 是否带有 flag 的所有位 */
	public static boolean getHaveFlag(int value, int flag) {
		return (value & flag) == flag;
	}

	/** 不是数字时为 0 */
	public static int parseInt(String value) {
		try {
			return Integer.parseInt(value.trim());
		} catch (Exception e) {
			return 0;
		}
	}
}
