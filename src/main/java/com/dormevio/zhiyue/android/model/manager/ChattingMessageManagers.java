package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.api.io.exception.JsonFormaterException;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

import org.apache.http.HttpException;

/**
 * 一个用户的对话列表（带发现的类别）和每个对话的消息管理器
 */
public class ChattingMessageManagers {

	static final String TAG = "ChattingMessageManagers";

	final ZhiyueApi api;
	final QiniuUploadManager qiniuUploadManager;
	final String imgDir;
	final String userId;
	final HashMap<String, ChattingMessageManager> messageManagers = new HashMap<String, ChattingMessageManager>();

	ChattingTasksWithDiscover chattingTasks;

	public ChattingMessageManagers(ZhiyueApi api, QiniuUploadManager qiniuUploadManager, String audioDir,
			String imgDir, String userId) {
		this.api = api;
		this.qiniuUploadManager = qiniuUploadManager;
		this.imgDir = imgDir;
		this.userId = userId;
	}

	public synchronized ChattingMessageManager grabMessageManager(String taskId) {
		ChattingMessageManager manager = messageManagers.get(taskId);
		if (manager == null) {
			manager = new ChattingMessageManager(api, qiniuUploadManager, imgDir, userId, taskId);
			messageManagers.put(taskId, manager);
		}
		return manager;
	}

	/** 对话列表：先用内存里的，没有时读本地存的 */
	public synchronized ChattingTasksWithDiscover getChattingTasks() {
		if (chattingTasks == null) {
			try {
				chattingTasks = api.readChattingList(userId);
			} catch (Exception e) {
				Log.e(TAG, "read chatting list failed", e);
				chattingTasks = new ChattingTasksWithDiscover();
			}
		}
		return chattingTasks;
	}

	/** 从服务器取对话列表和发现的类别 */
	public ChattingTasksWithDiscover loadChattingTasks() throws HttpException, DataParserException {
		ChattingTasksWithDiscover result = api.getMpLast();
		if (result != null) {
			synchronized (this) {
				chattingTasks = result;
			}
		}
		return getChattingTasks();
	}

	public synchronized ChattingTask findChattingTask(String taskId) {
		for (ChattingTask task : getChattingTasks().getTasks()) {
			if (StringUtils.equals(task.getId(), taskId))
				return task;
		}
		return null;
	}

	/** 新消息检查带回的有变化的对话，替换或加到列表里 */
	public synchronized void megerChattingTask(List<ChattingTask> changes) {
		List<ChattingTask> tasks = getChattingTasks().getTasks();
		for (ChattingTask change : changes) {
			ChattingTask old = findChattingTask(change.getId());
			if (old != null)
				tasks.remove(old);
			tasks.add(change);
		}
		sort(tasks);
	}

	/** 发出或收到消息后更新对话显示的最后一条 */
	public synchronized void updateLastMessage(String taskId, ChattingMessage message) {
		ChattingTask task = findChattingTask(taskId);
		if (task != null) {
			task.setMessage(message.getTextMessage());
			task.setTime(message.getPostTime());
			sort(getChattingTasks().getTasks());
		}
	}

	public synchronized void onChattingRead(String taskId) {
		ChattingTask task = findChattingTask(taskId);
		if (task != null)
			task.setCount(0);
	}

	public synchronized void removeChattingTask(String taskId) {
		Iterator<ChattingTask> it = getChattingTasks().getTasks().iterator();
		while (it.hasNext()) {
			if (StringUtils.equals(it.next().getId(), taskId))
				it.remove();
		}
	}

	public void storeChattingList() throws IOException, JsonFormaterException {
		String json;
		synchronized (this) {
			json = JsonWriter.writeValue(getChattingTasks());
		}
		api.storeChattingList(userId, json);
	}

	private static void sort(List<ChattingTask> tasks) {
		Collections.sort(tasks, new Comparator<ChattingTask>() {
			@Override
			public int compare(ChattingTask a, ChattingTask b) {
				return a.getTime() < b.getTime() ? 1 : a.getTime() > b.getTime() ? -1 : 0;
			}
		});
	}
}
