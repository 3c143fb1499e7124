/*
 * Holds one user's conversation list and one ChattingMessageManager per task id, created on first
 * request and reused afterwards. The list is read from local storage the first time it is needed
 * and replaced by loadChattingTasks from the server. updateLastMessage and megerChattingTask patch
 * it in place. Each change sorts the tasks newest first and writes the whole list back through the
 * API. The list and the map are used under the instance monitor.
 */
package com.dormevio.zhiyue.android.model.manager;

import com.dormevio.zhiyue.android.api.ZhiyueApi;
import com.dormevio.zhiyue.android.api.io.exception.DataParserException;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingMessage;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.Log;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.json.JsonWriter;

import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.apache.http.HttpException;

/**
 * 一个用户的会话列表，以及每个会话的消息管理器；会话列表存在本地
 */
public class ChattingMessageManagers {

	private static final String TAG = "ChattingMessageManagers";

	final ZhiyueApi api;
	final QiniuUploadManager qiniuUploadManager;
	final String audioDir;
	final String imgDir;
	final String userId;

	ChattingTasksWithDiscover chattingTasks;
	/**
	 * One manager per task id, never removed, so each conversation keeps its loaded messages for
	 * the life of this object.
	 */
	final Map<String, ChattingMessageManager> messageManagers = new HashMap<String, ChattingMessageManager>();

	public ChattingMessageManagers(ZhiyueApi api, QiniuUploadManager qiniuUploadManager, String audioDir,
			String imgDir, String userId) {
		this.api = api;
		this.qiniuUploadManager = qiniuUploadManager;
		this.audioDir = audioDir;
		this.imgDir = imgDir;
		this.userId = userId;
	}

	public synchronized ChattingMessageManager grabMessageManager(String taskId) {
		ChattingMessageManager manager = messageManagers.get(taskId);
		if (manager == null) {
			manager = new ChattingMessageManager(api, qiniuUploadManager, audioDir, imgDir, userId, taskId);
			messageManagers.put(taskId, manager);
		}
		return manager;
	}

	/**
	 * 会话列表，第一次取时从本地读
	 */
	public synchronized ChattingTasksWithDiscover getChattingTasks() {
		// A failed local read is logged and replaced by an empty object, so later calls do not try
		// the read again.
		if (chattingTasks == null) {
			try {
				chattingTasks = api.readChattingList(userId);
			} catch (Exception e) {
				Log.d(TAG, "read chatting list failed: " + e.getMessage());
				chattingTasks = new ChattingTasksWithDiscover();
			}
		}
		return chattingTasks;
	}

	/**
	 * 从服务器取会话列表和发现的类别，替换本地的
	 */
	public ChattingTasksWithDiscover loadChattingTasks() throws HttpException, DataParserException {
		ChattingTasksWithDiscover result = api.getMpLast();
		synchronized (this) {
			// A null server reply keeps the current list. getChattingTasks then reads the local
			// copy if no list was ever loaded.
			if (result != null) {
				chattingTasks = result;
				sortAndStore();
			}
			return getChattingTasks();
		}
	}

	public synchronized ChattingTask findChattingTask(String taskId) {
		for (ChattingTask task : getChattingTasks().getTasks()) {
			if (StringUtils.equals(task.getId(), taskId))
				return task;
		}
		return null;
	}

	/**
	 * 发出一条消息后，更新会话列表里显示的最后一条消息
	 */
	public synchronized void updateLastMessage(String taskId, ChattingMessage message) {
		ChattingTask task = findChattingTask(taskId);
		// An unknown task id or a null message changes nothing and stores nothing.
		if (task == null || message == null)
			return;
		task.setMessage(message.getTextMessage());
		task.setTime(message.getPostTime());
		sortAndStore();
	}

	/**
	 * 合并服务器告知有变化的会话：已有的替换，新的加入，按时间从新到旧
	 */
	public synchronized void megerChattingTask(List<ChattingTask> changes) {
		List<ChattingTask> tasks = getChattingTasks().getTasks();
		// Every existing task with the change's id is removed before the change is appended, so
		// duplicates collapse to one entry. The sort afterwards puts the appended tasks in time
		// order.
		for (ChattingTask change : changes) {
			Iterator<ChattingTask> it = tasks.iterator();
			while (it.hasNext()) {
				if (StringUtils.equals(it.next().getId(), change.getId()))
					it.remove();
			}
			tasks.add(change);
		}
		sortAndStore();
	}

	/**
	 * Runs with the lock held and chattingTasks set. It sorts by time descending, so times 5, 9, 7
	 * become 9, 7, 5. A failed store is only logged, which can leave the stored copy behind the
	 * list in memory.
	 */
	private void sortAndStore() {
		Collections.sort(chattingTasks.getTasks(), new Comparator<ChattingTask>() {
			@Override
			public int compare(ChattingTask a, ChattingTask b) {
				return a.getTime() == b.getTime() ? 0 : (a.getTime() > b.getTime() ? -1 : 1);
			}
		});
		try {
			api.storeChattingList(userId, JsonWriter.writeValue(chattingTasks));
		} catch (Exception e) {
			Log.e(TAG, "store chatting list failed", e);
		}
	}
}
