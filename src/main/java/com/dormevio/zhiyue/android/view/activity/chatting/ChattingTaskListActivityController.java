/*
 * Drives the list of private and group chats. onCreate resolves the user's
 * ChattingMessageManagers, wires the header, discover button and list, and registers a change
 * listener on the application. The rows are rebuilt by resetTasks, which copies the managers'
 * tasks into TaskAdapter. reload, that listener, onResume and onActivityResult all end up in
 * resetTasks. Opening a chat records its id, zeroes its unread count and badge, and starts it for
 * a result that later updates the task's last message and time.
 */
package com.dormevio.zhiyue.android.view.activity.chatting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dormevio.zhiyue.android.R;
import com.dormevio.zhiyue.android.ZhiyueApplication;
import com.dormevio.zhiyue.android.model.ZhiyueModel;
import com.dormevio.zhiyue.android.model.manager.ChattingMessageManagers;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTask;
import com.dormevio.zhiyue.android.model.meta.chatting.ChattingTasksWithDiscover;
import com.dormevio.zhiyue.android.utils.DateUtils;
import com.dormevio.zhiyue.android.utils.Notice;
import com.dormevio.zhiyue.android.utils.StringUtils;
import com.dormevio.zhiyue.android.utils.bitmap.ZhiyueScopedImageFetcher;
import com.dormevio.zhiyue.android.view.activity.utils.ActivityController;
import com.dormevio.zhiyue.android.view.activity.utils.MenuSetter;
import com.dormevio.zhiyue.android.view.ayncio.MpAsyncTask;
import com.dormevio.zhiyue.android.view.badge.BadgeBroadcast;

import java.util.ArrayList;
import java.util.List;

/**
 * 私信和群聊的对话列表：最后一条消息、时间和未读数，点开进入聊天，也可以去“发现”
 */
public class ChattingTaskListActivityController extends ActivityController {

	/**
	 * Set on the application in onCreate and cleared in onDestroy; each call rebuilds the rows
	 * from the managers.
	 */
	public static interface TaskListChangedListener {
		public void onTaskListChanged();
	}

	/**
	 * Request codes default to 1 and 2; an embedded controller uses base plus 1 and 2, e.g. base
	 * 10 gives 11 and 12, keeping them apart from the host's codes.
	 */
	int REQUEST_CHATTING_FLAG = 1;
	int REQUEST_DISCOVER_FLAG = 2;

	ZhiyueApplication application;
	ChattingMessageManagers chattingMessageManagers;
	TaskAdapter adapter;
	/**
	 * Remembered in openChatting so onActivityResult can still find the task when the chat returns
	 * no TASK_ID extra.
	 */
	String openedTaskId;
	/**
	 * Set only at the end of a successful onCreate; hosts check it before forwarding resume and
	 * destroy.
	 */
	boolean created = false;

	public ChattingTaskListActivityController(Activity activity) {
		super(activity, null);
	}

	public ChattingTaskListActivityController(Activity activity, ViewGroup root, int requestCodeBase) {
		super(activity, root);
		REQUEST_CHATTING_FLAG = requestCodeBase + 1;
		REQUEST_DISCOVER_FLAG = requestCodeBase + 2;
	}

	@Override
	public boolean onCreate(Bundle savedInstanceState, Object context) {
		application = (ZhiyueApplication) getApplication();
		ZhiyueModel model = application.getZhiyueModel();
		String userId = model.getUserId();
		// Without a user id there are no managers to read; the hosting activity finishes on false.
		if (userId == null)
			return false;
		chattingMessageManagers = model.getChattingMessageManagers().getManagers(userId);

		if (isNeedSlideMenu())
			new MenuSetter(getActivity()).initSlidingMenu(0);

		// Only a ChattingTaskListActivity.Meta context supplies a title; a missing or blank one
		// falls back to the default string.
		String title = context instanceof ChattingTaskListActivity.Meta ? ((ChattingTaskListActivity.Meta) context).title : null;
		((TextView) findViewById(R.id.header_title)).setText(StringUtils.isNotBlank(title) ? title
				: getString(R.string.chatting_task_list_title));

		// The left header button closes the activity when isNeedFinish allows it and is hidden
		// otherwise.
		if (isNeedFinish()) {
			findViewById(R.id.btn_header_left).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					getActivity().finish();
				}
			});
		} else {
			findViewById(R.id.btn_header_left).setVisibility(View.GONE);
		}
		findViewById(R.id.btn_header_refresh).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				reload();
			}
		});
		findViewById(R.id.btn_discover).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				DiscoverListActivity.start(getActivity(), REQUEST_DISCOVER_FLAG);
			}
		});

		ListView listView = (ListView) findViewById(R.id.chatting_task_list);
		adapter = new TaskAdapter(getActivity().getLayoutInflater(), application.createScopedImageFetcher(),
				application.getSystemManager().getDimensionPixelSize(R.dimen.chatting_task_item_img_size));
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions map straight onto the adapter's copied list, so the clicked row is the
				// task shown.
				ChattingTask task = (ChattingTask) adapter.getItem(position);
				openChatting(task.getId(), task.getName(), task.getType());
			}
		});

		application.setChattingTaskListChangeListener(new TaskListChangedListener() {
			@Override
			public void onTaskListChanged() {
				resetTasks();
			}
		});

		// Show the tasks already held locally at once, then refresh them from the loader.
		resetTasks();
		reload();
		// Set last, so a controller that returned false early stays not created.
		created = true;
		return true;
	}

	private void reload() {
		// The spinner stays visible until the load callback runs.
		findViewById(R.id.header_progress).setVisibility(View.VISIBLE);
		new MpAsyncTask(application.getZhiyueModel()).loadChattingTasks(chattingMessageManagers,
				new MpAsyncTask.TasksCallback() {
					@Override
					public void handle(Exception e, ChattingTasksWithDiscover tasks) {
						// The spinner is hidden and the list rebuilt whether or not loading
						// failed, so an error still leaves the locally held tasks on screen.
						findViewById(R.id.header_progress).setVisibility(View.GONE);
						if (e != null)
							Notice.noticeException(getActivity(), e);
						resetTasks();
					}
				});
	}

	private void resetTasks() {
		List<ChattingTask> tasks = chattingMessageManagers.getChattingTasks().getTasks();
		// The adapter gets its own copy, never the managers' list; a null list becomes empty,
		// which shows the empty-state view.
		adapter.setTasks(tasks == null ? new ArrayList<ChattingTask>(0) : new ArrayList<ChattingTask>(tasks));
		findViewById(R.id.chatting_task_empty).setVisibility(adapter.getCount() == 0 ? View.VISIBLE : View.GONE);
	}

	private void openChatting(String taskId, String title, int type) {
		openedTaskId = taskId;
		// The unread count is zeroed before the chat opens, so the row shows no count on return
		// even if no result arrives.
		ChattingTask task = chattingMessageManagers.findChattingTask(taskId);
		if (task != null)
			task.setCount(0);
		BadgeBroadcast.clearChattingTask(getActivity(), taskId);
		ChattingActivityFactory.startChattingForResult(getActivity(), title, taskId, type, REQUEST_CHATTING_FLAG);
	}

	@Override
	public void onResume(Object context, boolean isBackFromNext) {
		if (context instanceof ChattingTaskListActivity.Meta) {
			ChattingTaskListActivity.Meta meta = (ChattingTaskListActivity.Meta) context;
			if (StringUtils.isNotBlank(meta.attachedTaskId)) {
				ChattingTask task = chattingMessageManagers.findChattingTask(meta.attachedTaskId);
				// A pushed task unknown to the managers falls back to the meta title and the
				// one-to-one USER type.
				openChatting(meta.attachedTaskId, task != null ? task.getName() : meta.title,
						task != null ? task.getType() : ChattingTask.TaskType.USER.ordinal());
			}
		}
		// Rebuild on each resume after creation to pick up counts and messages changed while away.
		if (created)
			resetTasks();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only OK results with data from chats this controller started are handled; discover
		// results and cancelled chats leave the list as is.
		if (requestCode != REQUEST_CHATTING_FLAG || resultCode != Activity.RESULT_OK || data == null)
			return;
		String taskId = data.getStringExtra(ChattingActivity.TASK_ID);
		// Prefer the id returned by the chat, else the one remembered when it was opened.
		ChattingTask task = chattingMessageManagers.findChattingTask(taskId != null ? taskId : openedTaskId);
		if (task != null) {
			if (data.hasExtra(ChattingActivity.TASK_MSG)) {
				task.setMessage(data.getStringExtra(ChattingActivity.TASK_MSG));
				// When MSG_TIME is missing the task keeps its current time.
				task.setTime(data.getLongExtra(ChattingActivity.MSG_TIME, task.getTime()));
			} else if (data.getBooleanExtra(ChattingActivity.TASK_DELETED, false)) {
				// A deleted chat keeps its row but shows no message text.
				task.setMessage("");
			}
			task.setCount(0);
		}
		// Rebuild even when no task matched, so the rows match the managers.
		resetTasks();
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onDestroy() {
		// Unregister so the application stops calling into a controller whose screen is gone.
		application.setChattingTaskListChangeListener(null);
	}

	@Override
	public void finish() {
	}

	@Override
	public boolean isCreated() {
		return created;
	}

	@Override
	public boolean checkin() {
		// Anonymous users fail the check-in.
		return !userAnonymous();
	}

	/**
	 * TaskAdapter turns a task list into rows; setTasks swaps in a new list whole and redraws.
	 */
	static class TaskAdapter extends BaseAdapter {

		final LayoutInflater inflater;
		final ZhiyueScopedImageFetcher imageFetcher;
		final int avatarSize;
		List<ChattingTask> tasks = new ArrayList<ChattingTask>(0);

		TaskAdapter(LayoutInflater inflater, ZhiyueScopedImageFetcher imageFetcher, int avatarSize) {
			this.inflater = inflater;
			this.imageFetcher = imageFetcher;
			this.avatarSize = avatarSize;
		}

		void setTasks(List<ChattingTask> tasks) {
			this.tasks = tasks;
			notifyDataSetChanged();
		}

		@Override
		public int getCount() {
			return tasks.size();
		}

		@Override
		public Object getItem(int position) {
			return tasks.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The position doubles as the id, so ids shift whenever the list is reset.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null)
				convertView = inflater.inflate(R.layout.chatting_task_item, null);
			// Every field below is set on each call so a recycled row keeps nothing from its last
			// task; a time of 0 or below shows empty text instead of a date.
			ChattingTask task = tasks.get(position);
			((TextView) convertView.findViewById(R.id.name)).setText(task.getName());
			((TextView) convertView.findViewById(R.id.text)).setText(task.getMessage());
			((TextView) convertView.findViewById(R.id.time)).setText(task.getTime() > 0 ? DateUtils
					.friendDate(task.getTime()) : "");
			TextView count = (TextView) convertView.findViewById(R.id.count);
			count.setText("" + task.getCount());
			// Unread count 3 shows "3"; 0 hides the badge.
			count.setVisibility(task.getCount() > 0 ? View.VISIBLE : View.GONE);
			ImageView avatar = (ImageView) convertView.findViewById(R.id.img);
			// A blank avatar id sets the placeholder texture, which also covers an avatar left on
			// a recycled row.
			if (StringUtils.isNotBlank(task.getAvatar()))
				imageFetcher.loadCroppedAvatar(task.getAvatar(), avatarSize, avatarSize, avatar);
			else
				avatar.setImageResource(R.drawable.texture_dark);
			return convertView;
		}
	}
}
