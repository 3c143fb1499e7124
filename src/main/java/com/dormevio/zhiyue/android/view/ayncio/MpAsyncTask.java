/*
 * Starts chat and group requests against ZhiyueModel and its managers, each as a one-shot
 * background Step. A Step runs run() off the UI thread and passes the result or the caught
 * exception to done() on the UI thread. Action narrows Step to ActionMessage results and forwards
 * them to a Callback. Each public method builds an anonymous Step or Action and executes it at
 * once, calling the callback's onBegin first. The exception is loadChattingTasks, whose
 * TasksCallback has no onBegin.
 */
package com.dormevio.zhiyue.android.view.ayncio;

import android.os.AsyncTask;

import com.dormevio.zhiyue.android.api.model.meta.ActionMessage;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManager;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.model.meta.chatting.DiscoverUsers;
import com.dormevio.zhiyue.android.model.meta.chatting.GroupMeta;

/**
 * 私信和群组的后台操作：删除消息、清空对话、推送开关、退群、申请入群、群信息、群成员、更早的消息、对话列表
 */
public class MpAsyncTask {

	/**
	 * Kept as a string because the members manager's load receives the page size in that form.
	 */
	static final String MEMBERS_PAGE_SIZE = "20";
	static final int MESSAGE_PAGE_SIZE = 20;

	final ZhiyueModel zhiyueModel;

	public MpAsyncTask(ZhiyueModel zhiyueModel) {
		this.zhiyueModel = zhiyueModel;
	}

	public static interface Callback {
		public void onBegin();

		public void handle(Exception e, ActionMessage result);
	}

	/** 取群信息的回调，只需要处理取到的 GroupMeta */
	public static abstract class MpGroupCallback implements Callback {
		/**
		 * This ActionMessage form is left empty because loadGroupMeta only calls the GroupMeta
		 * overload; onBegin still comes from Callback.
		 */
		@Override
		public void handle(Exception e, ActionMessage result) {
		}

		public abstract void handle(Exception e, GroupMeta meta);
	}

	public static interface MessageCallback {
		public void onBegin();

		public void handle(Exception e, int count);
	}

	public static interface MpMembersCallback {
		public void onBegin();

		public void handle(Exception e, DiscoverUsers discoverUsers);
	}

	public static interface TasksCallback {
		public void handle(Exception e, ChattingTasksWithDiscover tasks);
	}

	/** 在后台执行一步，在主线程交回结果或异常 */
	abstract static class Step<T> extends AsyncTask<Void, Void, T> {
		/**
		 * Written in doInBackground and read in onPostExecute; AsyncTask orders those two steps,
		 * so done() sees the value.
		 */
		Exception e;

		abstract T run() throws Exception;

		abstract void done(Exception e, T result);

		@Override
		protected T doInBackground(Void... params) {
			try {
				return run();
			} catch (Exception e) {
				this.e = e;
				// done() receives both the exception and the result and must check e, because
				// run() may also return null on success.
				return null;
			}
		}

		@Override
		protected void onPostExecute(T result) {
			done(e, result);
		}
	}

	abstract class Action extends Step<ActionMessage> {
		final Callback callback;

		Action(Callback callback) {
			this.callback = callback;
			// onBegin runs here, on the thread that constructs the Action, before execute() is
			// called. The callback is used without a check, so it must not be null.
			callback.onBegin();
		}

		@Override
		void done(Exception e, ActionMessage result) {
			callback.handle(e, result);
		}
	}

	public void remove(final String msgId, Callback callback) {
		new Action(callback) {
			@Override
			ActionMessage run() throws Exception {
				return zhiyueModel.mpRemove(msgId);
			}
		}.execute();
	}

	public void clear(final String taskId, Callback callback) {
		new Action(callback) {
			@Override
			ActionMessage run() throws Exception {
				return zhiyueModel.mpClear(taskId);
			}
		}.execute();
	}

	public void mpSetPush(final String taskId, final String on, Callback callback) {
		new Action(callback) {
			@Override
			ActionMessage run() throws Exception {
				return zhiyueModel.mpSetPushUrl(taskId, on);
			}
		}.execute();
	}

	/** type "2" 为退出群组 */
	public void delete(final String taskId, final String type, Callback callback) {
		new Action(callback) {
			@Override
			ActionMessage run() throws Exception {
				return zhiyueModel.mpDelete(taskId, type);
			}
		}.execute();
	}

	public void apply(final String groupId, Callback callback) {
		new Action(callback) {
			@Override
			ActionMessage run() throws Exception {
				return zhiyueModel.mpApply(groupId);
			}
		}.execute();
	}

	public void loadGroupMeta(final String groupId, final MpGroupCallback callback) {
		// The method calls onBegin itself, because Step, unlike Action, does not.
		callback.onBegin();
		new Step<GroupMeta>() {
			@Override
			GroupMeta run() throws Exception {
				return zhiyueModel.mpGroup(groupId);
			}

			@Override
			void done(Exception e, GroupMeta meta) {
				callback.handle(e, meta);
			}
		}.execute();
	}

	/** 取 end 之前更早的消息，放到对话的前面 */
	public void getChatingMessages(final ChattingMessageManager manager, String userId, final String end,
			String start, final MessageCallback callback) {
		callback.onBegin();
		new Step<Integer>() {
			@Override
			Integer run() throws Exception {
				return manager.loadOld(end, MESSAGE_PAGE_SIZE);
			}

			@Override
			void done(Exception e, Integer count) {
				// A failed step yields a null Integer, which becomes 0 so that the callback's int
				// parameter is never unboxed from null.
				callback.handle(e, count == null ? 0 : count);
			}
		}.execute();
	}

	/** 接着 current 取下一页群成员 */
	public void loadMoreGroupMembers(final String groupId, final DiscoverUsers current,
			final MpMembersCallback callback) {
		callback.onBegin();
		new Step<DiscoverUsers>() {
			@Override
			DiscoverUsers run() throws Exception {
				// The members manager is fetched from the model on each call, and current and the
				// page size go to its load unchanged.
				return zhiyueModel.getMpMembersManager().load(groupId, current, MEMBERS_PAGE_SIZE);
			}

			@Override
			void done(Exception e, DiscoverUsers users) {
				callback.handle(e, users);
			}
		}.execute();
	}

	/** 从服务器取对话列表 */
	public void loadChattingTasks(final ChattingMessageManagers managers, final TasksCallback callback) {
		// There is no onBegin here, because TasksCallback declares only handle; callers show their
		// own loading state.
		new Step<ChattingTasksWithDiscover>() {
			@Override
			ChattingTasksWithDiscover run() throws Exception {
				return managers.loadChattingTasks();
			}

			@Override
			void done(Exception e, ChattingTasksWithDiscover tasks) {
				callback.handle(e, tasks);
			}
		}.execute();
	}
}
