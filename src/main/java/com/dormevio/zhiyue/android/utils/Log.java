/*
 * Forwards to android.util.Log, passing each message through String.valueOf so a null message
 * arrives as the text "null". The throwable overloads also hand the exception to the platform so
 * its stack trace is logged.
 */
package com.dormevio.zhiyue.android.utils;

/**
 * 应用自己的日志，转给 android.util.Log
 */
public class Log {

	public static void d(String tag, String msg) {
		android.util.Log.d(tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(tag, String.valueOf(msg));
	}

	public static void e(String tag, Throwable t) {
		android.util.Log.e(tag, String.valueOf(t), t);
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(tag, String.valueOf(msg), t);
	}

	/** 发布版本也要留下的日志 */
	public static void p(String tag, String msg) {
		// Goes through println at INFO priority.
		android.util.Log.println(android.util.Log.INFO, tag, String.valueOf(msg));
	}
}
