/*
 * Holds server counters, per-column times, chat changes, user message counts and contribution
 * feedback. clipModified compares this object's time map with an earlier AppCounts and lists the
 * columns whose time has changed. getCount turns string entries of the count map into ints, with a
 * fallback value.
 */
package com.dormevio.zhiyue.android.api.model.meta;

import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.personal.UserMessageCount;
import com.dormevio.zhiyue.android.utils.StringUtils;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AppCounts {
	private static final String mpNew_att = "mpNew";
	ChattingInfo mp;
	Map<String, Integer> tasks;
	Map<String, String> time;
	Map<String, String> count;
	UserMessageCount user;
	MyFeedback contrib;

	/**
	 * compare must not be null. Returns null when compare is this object or either time map is
	 * null; otherwise it returns a map, possibly empty, from column id to this object's newer
	 * time. Only keys present in compare's map are checked, so a column that is new in this map is
	 * not reported. A column is skipped when its new time is missing or "0", or when the
	 * three-argument StringUtils.equals judges it equal to the old value.
	 */
	public Map<String, String> clipModified(AppCounts compare) {
		if (compare == this)
			return null;
		Map<String, String> compareTime = compare.getTime();
		if (compareTime == null || time == null)
			return null;

		Map<String, String> result = null;
		result = new HashMap<String, String>(time.size());
		for (Map.Entry<String, String> entry : compareTime.entrySet()) {
			String columnId = entry.getKey();
			String lastTime = entry.getValue();
			String newTime = time.get(columnId);
			if (newTime == null || StringUtils.equals(newTime, "0")
					|| StringUtils.equals(lastTime, newTime, 3))
				continue;
			result.put(columnId, newTime);
		}
		return result;
	}

	public ChattingInfo getMp() {
		return mp;
	}

	public void setMp(ChattingInfo mp) {
		this.mp = mp;
	}

	public Map<String, Integer> getTasks() {
		return tasks;
	}

	public void setTasks(Map<String, Integer> tasks) {
		this.tasks = tasks;
	}

	public Map<String, String> getTime() {
		return time;
	}

	public void setTime(Map<String, String> time) {
		this.time = time;
	}

	public Map<String, String> getCount() {
		return count;
	}

	public void setCount(Map<String, String> count) {
		this.count = count;
	}

	public void setContrib(MyFeedback contrib) {
		this.contrib = contrib;
	}

	public int getMpNewCount() {
		return getCount(mpNew_att, 0);
	}

	/**
	 * Example: count {"mpNew":"12"} gives 12. A missing map, a missing or blank entry, or text
	 * such as "abc" that Integer.parseInt rejects gives defaultValue.
	 */
	private int getCount(String name, int defaultValue) {
		int result = defaultValue;
		if (count != null) {
			String key = count.get(name);
			if (StringUtils.isNotBlank(key)) {
				try {
					result = Integer.parseInt(key);
				} catch (Exception e) {
				}
			}
		}
		return result;
	}

	public MyFeedback getContrib() {
		return contrib;
	}

	public int getContribNewCount() {
		// Zero when no contrib has been set.
		return contrib == null ? 0 : contrib.getContribCount();
	}

	public UserMessageCount getUser() {
		return user;
	}

	public void setUser(UserMessageCount user) {
		this.user = user;
	}

	/**
	 * Value type of mp: a long time and a list of chat task changes.
	 */
	public static class ChattingInfo {
		long time;
		List<ChattingTask> changes;

		public long getTime() {
			return time;
		}

		public void setTime(long time) {
			this.time = time;
		}

		public List<ChattingTask> getChanges() {
			return changes;
		}

		public void setChanges(List<ChattingTask> changes) {
			this.changes = changes;
		}
	}
}
