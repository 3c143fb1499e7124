/*
 * Records when a column was last refreshed, in epoch milliseconds, and formats that time as a
 * month-day hour:minute label.
 */
package com.dormevio.zhiyue.android.model.meta.clip;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 栏目最后刷新的时间，显示在下拉刷新的提示中
 */
public class LastUpdateTime {
	String clipId;
	long time;

	public LastUpdateTime(String clipId, long time) {
		this.clipId = clipId;
		this.time = time;
	}

	public String getClipId() {
		return clipId;
	}

	public long getTime() {
		return time;
	}

	public void setTime(long time) {
		this.time = time;
	}

	@Override
	public String toString() {
		// A zero or negative time yields an empty label instead of a 1970 date.
		if (time <= 0) {
			return "";
		}
		return "最后更新：" + new SimpleDateFormat("MM-dd HH:mm").format(new Date(time));
	}
}
