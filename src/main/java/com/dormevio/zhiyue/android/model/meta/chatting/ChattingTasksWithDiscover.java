/*
 * Holds conversations, user discover types and group discover types, each starting as an empty
 * list, not null. Getters return the lists themselves, so callers fill them in place.
 */
package com.dormevio.zhiyue.android.model.meta.chatting;

import java.util.ArrayList;
import java.util.List;

/**
 * 会话列表，以及发现中的用户类和群类
 */
public class ChattingTasksWithDiscover {
	List<ChattingTask> tasks = new ArrayList<ChattingTask>();
	List<DiscoverType> pepoleDiscoverTypes = new ArrayList<DiscoverType>();
	List<DiscoverType> groupDiscoverTypes = new ArrayList<DiscoverType>();

	public List<ChattingTask> getTasks() {
		return tasks;
	}

	public List<DiscoverType> getPepoleDiscoverTypes() {
		return pepoleDiscoverTypes;
	}

	public List<DiscoverType> getGroupDiscoverTypes() {
		return groupDiscoverTypes;
	}
}
